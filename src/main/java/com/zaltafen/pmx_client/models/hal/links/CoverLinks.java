/*
 * Reads the HAL links of a cover, where each getter returns one href or throws
 * LinkNotInJsonException naming that relation when the link or its href is absent.
 */
package com.zaltafen.pmx_client.models.hal.links;

import com.google.gson.annotations.SerializedName;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;

public class CoverLinks
{
	@SerializedName("image")
	private HalLink mImage;

	@SerializedName("self")
	private HalLink mSelf;

	@SerializedName("edition_request")
	private HalLink mEditionRequest;

	public String getCoverUrl() throws LinkNotInJsonException
	{
		return HalLink.getHref(mImage, "image");
	}

	public String getSelfUrl() throws LinkNotInJsonException
	{
		return HalLink.getHref(mSelf, "self");
	}

	public String getEditionRequestUrl() throws LinkNotInJsonException
	{
		return HalLink.getHref(mEditionRequest, "edition_request");
	}
}
