/*
 * A subscription type read from JSON and stored in the subscription_types table, with a product id
 * for each of two stores.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "subscription_types")
public class SubscriptionType
{
	@SerializedName("id")
	@DatabaseField(id = true, columnName = "id")
	public long mId;

	@SerializedName("title")
	@DatabaseField(columnName = "title")
	public String mTitle;

	@SerializedName("google_product_id")
	@DatabaseField(columnName = "google_product_id")
	public String mGoogleProductId;

	/**
	 * The JSON key and the column name differ here, so queries must use the column name.
	 */
	@SerializedName("amazon_sku")
	@DatabaseField(columnName = "amazon_product_id")
	public String mAmazonProductId;
}
