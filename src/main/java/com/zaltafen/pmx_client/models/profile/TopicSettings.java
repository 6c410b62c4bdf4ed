/*
 * Topic settings from JSON: an enabled flag and a title.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;

public class TopicSettings
{
	@SerializedName("enabled")
	public boolean mIsEnabled;

	@SerializedName("title")
	public String mTitle;
}
