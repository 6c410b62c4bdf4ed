/*
 * Holds the lists embedded in a profile response. Gson fills each list from its key and leaves it
 * null when the key is absent. Only the promoted covers are guarded, by a getter that turns their
 * absence into an exception.
 */
package com.zaltafen.pmx_client.models.hal.embedded;

import com.google.gson.annotations.SerializedName;
import com.zaltafen.pmx_client.exceptions.json.DataNotInJsonException;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.models.profile.ExternalLink;
import com.zaltafen.pmx_client.models.profile.SpecialInterest;
import com.zaltafen.pmx_client.models.profile.SubscriptionType;

import java.util.List;

public class ProfileEmbedded
{
	@SerializedName("categories")
	public List<Category> mCategories;

	@SerializedName("subscription_types")
	public List<SubscriptionType> mSubscriptionTypes;

	@SerializedName("special_interests")
	public List<SpecialInterest> mSpecialInterests;

	@SerializedName("external_links")
	public List<ExternalLink> mExternalLinks;

	@SerializedName("promoted_covers")
	private List<Cover> mPromotedCovers;

	public List<Cover> getPromotedCovers() throws DataNotInJsonException
	{
		// An empty JSON array still passes; only a missing or null key throws, with the key's
		// name.
		if (mPromotedCovers == null)
		{
			throw new DataNotInJsonException("promoted_covers");
		}

		return mPromotedCovers;
	}
}
