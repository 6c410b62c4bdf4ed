package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the profile's covers link: {"_embedded":{"covers":[...]}}.
 */
public class CoversContainer
{
	@SerializedName("_embedded")
	private Embedded mEmbedded;

	/**
	 * Empty when nothing is embedded; each cover has its HAL URLs set.
	 */
	public List<Cover> getCovers()
	{
		if (mEmbedded == null || mEmbedded.mCovers == null)
		{
			// A new list each time, so adding to it does not change this container.
			return new ArrayList<>();
		}

		// Runs on every call, so the URLs are set again each time. The returned list is the one
		// held here.
		for (Cover cover : mEmbedded.mCovers)
		{
			cover.initUrlsFromJsonHalLinks();
		}

		return mEmbedded.mCovers;
	}

	private static class Embedded
	{
		@SerializedName("covers")
		private List<Cover> mCovers;
	}
}
