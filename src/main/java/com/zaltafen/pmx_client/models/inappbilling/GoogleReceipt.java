/*
 * One purchase receipt: product id, order id and purchase token under their JSON keys.
 */
package com.zaltafen.pmx_client.models.inappbilling;

import com.google.gson.annotations.SerializedName;

public class GoogleReceipt
{
	@SerializedName("product_id")
	public String mProductId;

	@SerializedName("order_id")
	public String mOrderId;

	@SerializedName("purchase_token")
	public String mPurchaseToken;
}
