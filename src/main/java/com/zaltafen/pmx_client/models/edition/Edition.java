/*
 * Gson target for an edition's JSON: its id and its pages.
 */
package com.zaltafen.pmx_client.models.edition;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Edition
{
	@SerializedName("id")
	public long mId;

	@SerializedName("pages")
	public List<Page> mPages;
}
