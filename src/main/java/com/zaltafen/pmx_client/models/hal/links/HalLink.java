/*
 * Shared by the link classes, where getHref returns the href and raises one exception naming the
 * relation for a null link or a null href alike.
 */
package com.zaltafen.pmx_client.models.hal.links;

import com.google.gson.annotations.SerializedName;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;

/**
 * One HAL link: {"rel":{"href":U}}.
 */
public class HalLink
{
	@SerializedName("href")
	public String mHref;

	public static String getHref(HalLink link, String rel) throws LinkNotInJsonException
	{
		if (link == null || link.mHref == null)
		{
			throw new LinkNotInJsonException(rel);
		}

		return link.mHref;
	}
}
