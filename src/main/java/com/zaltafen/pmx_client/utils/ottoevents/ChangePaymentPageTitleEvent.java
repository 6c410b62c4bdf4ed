/*
 * Event on the app's bus carrying the int id of the payment page's title.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class ChangePaymentPageTitleEvent
{
	public final int mPageTitleId;

	public ChangePaymentPageTitleEvent(int pageTitleId)
	{
		mPageTitleId = pageTitleId;
	}
}
