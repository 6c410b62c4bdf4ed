/*
 * Carries one search hit, read from JSON and parceled between Android components. The parcel and
 * the JSON hold the same two fields, so a parceled result arrives whole.
 */
package com.zaltafen.pmx_client.models.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One hit of a full-text search inside a cover.
 */
public class SearchResult implements Parcelable
{
	@SerializedName("page_number")
	public int mPageNumber;

	@SerializedName("text")
	public String mText;

	public SearchResult()
	{
	}

	private SearchResult(Parcel in)
	{
		// Reads in the order writeToParcel writes, page number first, then text.
		mPageNumber = in.readInt();
		mText = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(mPageNumber);
		out.writeString(mText);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>()
	{
		@Override
		public SearchResult createFromParcel(Parcel in)
		{
			return new SearchResult(in);
		}

		@Override
		public SearchResult[] newArray(int size)
		{
			return new SearchResult[size];
		}
	};
}
