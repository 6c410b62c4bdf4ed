/*
 * A profile category read from JSON. Its self URL is filled only once initUrlsFromJsonHalLinks is
 * called.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.zaltafen.pmx_client.interfaces.JsonHalCompatible;
import com.zaltafen.pmx_client.models.hal.links.HalLink;

import java.util.Map;

public class Category implements JsonHalCompatible
{
	@SerializedName("id")
	public long mId;

	@SerializedName("title")
	public String mTitle;

	@SerializedName("_links")
	private Map<String, HalLink> mLinks;

	public String mSelfUrl;

	@Override
	public void initUrlsFromJsonHalLinks()
	{
		HalLink self = (mLinks == null) ? null : mLinks.get("self");

		// With no links map or no self link, mSelfUrl keeps its earlier value, which is null on a
		// fresh object.
		if (self != null)
		{
			mSelfUrl = self.mHref;
		}
	}
}
