/*
 * An external link as JSON gives it: id, title and URL.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;

public class ExternalLink
{
	@SerializedName("id")
	public long mId;

	@SerializedName("title")
	public String mTitle;

	@SerializedName("url")
	public String mUrl;
}
