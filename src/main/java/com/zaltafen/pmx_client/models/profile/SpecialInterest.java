/*
 * A special interest as JSON gives it: id and title.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;

public class SpecialInterest
{
	@SerializedName("id")
	public long mId;

	@SerializedName("title")
	public String mTitle;
}
