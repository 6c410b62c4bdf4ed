package com.zaltafen.pmx_client.models.user;

import com.zaltafen.pmx_client.models.profile.SubscriptionType;

/**
 * A subscription type together with the price the store shows for it.
 */
public class SubscriptionInfo
{
	public final SubscriptionType mSubscriptionType;
	/**
	 * The price exactly as the store formats it. It is kept as text and not parsed here.
	 */
	public final String mPrice;

	public SubscriptionInfo(SubscriptionType subscriptionType, String price)
	{
		mSubscriptionType = subscriptionType;
		mPrice = price;
	}
}
