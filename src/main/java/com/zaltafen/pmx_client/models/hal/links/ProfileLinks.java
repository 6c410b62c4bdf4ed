/*
 * Reads the HAL links of a profile. Each getter passes one link and its relation name to
 * HalLink.getHref, so a missing link surfaces as LinkNotInJsonException naming that relation
 * rather than as a null URL.
 */
package com.zaltafen.pmx_client.models.hal.links;

import com.google.gson.annotations.SerializedName;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;

public class ProfileLinks
{
	@SerializedName("icon")
	private HalLink mIcon;

	@SerializedName("covers")
	private HalLink mCovers;

	@SerializedName("vouchers")
	private HalLink mVouchers;

	@SerializedName("push_tokens")
	private HalLink mPushTokens;

	@SerializedName("search")
	private HalLink mSearch;

	@SerializedName("promotion")
	private HalLink mPromotion;

	public String getIconUrl() throws LinkNotInJsonException
	{
		return HalLink.getHref(mIcon, "icon");
	}

	public String getCoversUrl() throws LinkNotInJsonException
	{
		return HalLink.getHref(mCovers, "covers");
	}

	public String getVouchersUrl() throws LinkNotInJsonException
	{
		return HalLink.getHref(mVouchers, "vouchers");
	}

	/**
	 * Reads the push_tokens relation, and the exception names that key, not the method.
	 */
	public String getGCMRegisterIdUrl() throws LinkNotInJsonException
	{
		return HalLink.getHref(mPushTokens, "push_tokens");
	}

	public String getSearchUrl() throws LinkNotInJsonException
	{
		return HalLink.getHref(mSearch, "search");
	}

	public String getPromotionUrl() throws LinkNotInJsonException
	{
		return HalLink.getHref(mPromotion, "promotion");
	}
}
