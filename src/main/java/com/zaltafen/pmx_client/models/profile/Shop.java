/*
 * A shop read from JSON and stored in the shops table under its JSON id, with the text for its
 * button.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "shops")
public class Shop
{
	@SerializedName("id")
	@DatabaseField(id = true, columnName = "id")
	public long mId;

	@SerializedName("button_text")
	@DatabaseField(columnName = "button_text")
	public String mButtonText;
}
