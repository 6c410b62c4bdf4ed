package com.zaltafen.pmx_client.utils.inappbilling;

import com.android.vending.billing.InAppBillingService;
import com.zaltafen.pmx_client.models.profile.SubscriptionType;
import com.zaltafen.pmx_client.models.user.SubscriptionInfo;
import com.zaltafen.pmx_client.utils.Branding;

import java.util.ArrayList;
import java.util.List;

// Prices and subscriptions as the app store's billing service knows them. Blocking: call off the UI thread.
public class InAppBillingHelper
{
	private static InAppBillingHelper mInstance;

	/**
	 * Obtained once, when the helper is first created.
	 */
	private final InAppBillingService mBillingService = InAppBillingService.getInstance();

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized InAppBillingHelper getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new InAppBillingHelper();
		}

		return mInstance;
	}

	// The types whose product id of this build's store (Google or Amazon) the store prices.
	public List<SubscriptionInfo> getValidSubscriptionInfos(List<SubscriptionType> subscriptionTypes)
	{
		List<SubscriptionInfo> subscriptionInfos = new ArrayList<SubscriptionInfo>();

		for (SubscriptionType subscriptionType : subscriptionTypes)
		{
			// A type without an id for this build's store is passed as null and yields no price.
			String price = getPrice(Branding.isAmazonAppStore() ? subscriptionType.mAmazonProductId : subscriptionType.mGoogleProductId);

			// Unpriced types are dropped; input order is kept, and an empty input gives an empty
			// list.
			if (price != null)
			{
				subscriptionInfos.add(new SubscriptionInfo(subscriptionType, price));
			}
		}

		return subscriptionInfos;
	}

	// null when the store doesn't know the product (or there is no id for this store)
	public String getPrice(String productId)
	{
		return productId == null ? null : mBillingService.getPrice(productId);
	}
}
