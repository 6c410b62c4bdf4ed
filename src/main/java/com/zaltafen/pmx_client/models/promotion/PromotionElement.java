/*
 * One promotion read from JSON and stored in the promotion_elements table, with the id of an
 * edition and an image URL.
 */
package com.zaltafen.pmx_client.models.promotion;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "promotion_elements")
public class PromotionElement
{
	@SerializedName("id")
	@DatabaseField(id = true, columnName = "id")
	public long mId;

	@SerializedName("edition_id")
	@DatabaseField(columnName = "edition_id")
	public long mEditionId;

	@SerializedName("image_url")
	@DatabaseField(columnName = "image_url")
	public String mImageUrl;
}
