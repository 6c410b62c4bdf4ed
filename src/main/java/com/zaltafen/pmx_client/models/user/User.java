/*
 * The user from JSON: token, login flag and HAL links. initSubscriptionUrlsFromJsonHalLinks copies
 * the subscriptions href from those links into mSubscriptionsUrl.
 */
package com.zaltafen.pmx_client.models.user;

import com.google.gson.annotations.SerializedName;
import com.zaltafen.pmx_client.models.hal.links.HalLink;

import java.util.Map;

public class User
{
	@SerializedName("token")
	public String mToken;

	@SerializedName("logged_in")
	public boolean mIsLoggedIn;

	@SerializedName("_links")
	private Map<String, HalLink> mLinks;

	public String mSubscriptionsUrl;

	public void initSubscriptionUrlsFromJsonHalLinks()
	{
		HalLink subscriptions = (mLinks == null) ? null : mLinks.get("subscriptions");

		// Without that link the URL keeps its earlier value, which is null on a fresh object.
		if (subscriptions != null)
		{
			mSubscriptionsUrl = subscriptions.mHref;
		}
	}
}
