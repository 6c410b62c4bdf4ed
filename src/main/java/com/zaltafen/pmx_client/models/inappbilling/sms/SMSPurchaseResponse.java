/*
 * Outcome of an SMS purchase as JSON gives it: a success flag and a message.
 */
package com.zaltafen.pmx_client.models.inappbilling.sms;

import com.google.gson.annotations.SerializedName;

public class SMSPurchaseResponse
{
	@SerializedName("success")
	public boolean mIsSuccessful;

	@SerializedName("message")
	public String mMessage;
}
