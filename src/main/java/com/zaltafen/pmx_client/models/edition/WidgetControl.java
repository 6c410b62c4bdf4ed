/*
 * Maps one control rectangle of a widget, read from JSON and kept in the widget_controls table
 * under its own id, next to the id of its widget.
 */
package com.zaltafen.pmx_client.models.edition;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "widget_controls")
public class WidgetControl
{
	/**
	 * The column name is public, so code outside can query controls by widget with the same name
	 * the indexed field uses.
	 */
	public static final String DB_COLUMN_WIDGET_ID = "widget_id";

	@SerializedName("id")
	@DatabaseField(id = true, columnName = "id")
	public long mId;

	/**
	 * Not in JSON; set when the edition is saved.
	 */
	@DatabaseField(columnName = DB_COLUMN_WIDGET_ID, index = true)
	public long mWidgetId;

	@SerializedName("x")
	@DatabaseField(columnName = "x")
	public int mX;

	@SerializedName("y")
	@DatabaseField(columnName = "y")
	public int mY;

	@SerializedName("width")
	@DatabaseField(columnName = "width")
	public int mWidth;

	@SerializedName("height")
	@DatabaseField(columnName = "height")
	public int mHeight;
}
