/*
 * Maps one page of an edition three ways: Gson fills it from JSON, ORMLite keeps its numbers and
 * URLs in the pages table, and Android parcels carry those same fields between components. Only
 * the edition id column is indexed, and its name and the page number's are public constants for
 * code that queries the table.
 */
package com.zaltafen.pmx_client.models.edition;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of an edition. Its widgets come only from JSON; the parcel carries no widgets.
 */
@DatabaseTable(tableName = "pages")
public class Page implements Parcelable
{
	public static final String DB_COLUMN_EDITION_ID = "edition_id";
	public static final String DB_COLUMN_NUMBER = "number";

	@SerializedName("id")
	@DatabaseField(id = true, columnName = "id")
	public long mId;

	/**
	 * Not in JSON; set when the edition is saved.
	 */
	@DatabaseField(columnName = DB_COLUMN_EDITION_ID, index = true)
	public long mEditionId;

	@SerializedName("number")
	@DatabaseField(columnName = DB_COLUMN_NUMBER)
	public int mNumber;

	@SerializedName("width")
	@DatabaseField(columnName = "width")
	public int mWidth;

	@SerializedName("height")
	@DatabaseField(columnName = "height")
	public int mHeight;

	@SerializedName("jpg_url")
	@DatabaseField(columnName = "jpg_url")
	public String mJpgUrl;

	@SerializedName("pdf_url")
	@DatabaseField(columnName = "pdf_url")
	public String mPdfUrl;

	@SerializedName("widgets")
	private List<Widget> mWidgets;

	public Page()
	{
	}

	public List<Widget> getWidgets()
	{
		// A missing widgets key leaves the field null, and the empty list returned then is not
		// kept, so adding to it leaves the page unchanged.
		return (mWidgets == null) ? new ArrayList<Widget>() : mWidgets;
	}

	private Page(Parcel in)
	{
		// Reads in exactly the order writeToParcel writes; changing one order without the other
		// shifts every later value.
		mId = in.readLong();
		mEditionId = in.readLong();
		mNumber = in.readInt();
		mWidth = in.readInt();
		mHeight = in.readInt();
		mJpgUrl = in.readString();
		mPdfUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeLong(mId);
		out.writeLong(mEditionId);
		out.writeInt(mNumber);
		out.writeInt(mWidth);
		out.writeInt(mHeight);
		out.writeString(mJpgUrl);
		out.writeString(mPdfUrl);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>()
	{
		@Override
		public Page createFromParcel(Parcel in)
		{
			return new Page(in);
		}

		@Override
		public Page[] newArray(int size)
		{
			return new Page[size];
		}
	};
}
