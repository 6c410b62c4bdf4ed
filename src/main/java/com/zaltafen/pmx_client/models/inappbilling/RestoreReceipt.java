/*
 * Wraps receipts under the JSON key receipts and keeps the given list itself, not a copy.
 */
package com.zaltafen.pmx_client.models.inappbilling;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RestoreReceipt
{
	@SerializedName("receipts")
	private ArrayList<GoogleReceipt> mReceipts;

	public RestoreReceipt(ArrayList<GoogleReceipt> receipts)
	{
		mReceipts = receipts;
	}
}
