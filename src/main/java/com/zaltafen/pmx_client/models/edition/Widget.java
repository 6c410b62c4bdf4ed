package com.zaltafen.pmx_client.models.edition;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.enums.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * Interactive area of a page, in page pixels. Its controls are read from JSON or added by the
 * database reads; they have their own table.
 */
@DatabaseTable(tableName = "widgets")
public class Widget
{
	public static final String DB_COLUMN_PAGE_ID = "page_id";

	@SerializedName("id")
	@DatabaseField(id = true, columnName = "id")
	public long mId;

	/**
	 * Not in JSON; set when the edition is saved.
	 */
	@DatabaseField(columnName = DB_COLUMN_PAGE_ID, index = true)
	public long mPageId;

	/**
	 * Kept as the raw string for both JSON and the database; getType converts it on each call.
	 */
	@SerializedName("type")
	@DatabaseField(columnName = "type")
	private String mType;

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

	@SerializedName("url")
	@DatabaseField(columnName = "url")
	public String mUrl;

	@SerializedName("html")
	@DatabaseField(columnName = "html")
	public String mHtml;

	@SerializedName("show_icon")
	@DatabaseField(columnName = "show_icon")
	public boolean mShowIcon;

	@SerializedName("widget_controls")
	private List<WidgetControl> mWidgetControls;

	public WidgetType getType()
	{
		return WidgetType.fromString(mType);
	}

	public List<WidgetControl> getWidgetControls()
	{
		// Created once and kept, unlike Page.getWidgets, so controls added through the returned
		// list stay on this widget.
		if (mWidgetControls == null)
		{
			mWidgetControls = new ArrayList<>();
		}

		return mWidgetControls;
	}
}
