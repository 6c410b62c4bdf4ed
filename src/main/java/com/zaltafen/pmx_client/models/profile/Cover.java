/*
 * Cover holds one edition as parsed from a HAL-style JSON response by Gson, stored in the ORMLite
 * "covers" table keyed by edition id, and passed between Android components as a Parcelable. After
 * parsing, initUrlsFromJsonHalLinks must be called to copy the URLs from the transient _links
 * object into persisted fields and to build the formatted publish date. The image URL is also the
 * source of the on-disk file name that hasResourceOnDisk checks and deleteResources removes. The
 * download flag is kept only in memory and in the parcel, and updateDownloadStatus refreshes it.
 */
package com.zaltafen.pmx_client.models.profile;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.exceptions.FileNameExtractionException;
import com.zaltafen.pmx_client.exceptions.json.DataNotInJsonException;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;
import com.zaltafen.pmx_client.interfaces.HasResource;
import com.zaltafen.pmx_client.interfaces.JsonHalCompatible;
import com.zaltafen.pmx_client.models.AbstractDataObject;
import com.zaltafen.pmx_client.models.hal.links.CoverLinks;
import com.zaltafen.pmx_client.models.promotion.PromotionElement;
import com.zaltafen.pmx_client.models.search.SearchResult;
import com.zaltafen.pmx_client.utils.Utils;
import com.zaltafen.pmx_client.utils.io.FileHelper;

import java.io.File;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = Cover.DB_TABLE_NAME)
public class Cover extends AbstractDataObject implements JsonHalCompatible, HasResource, Parcelable
{
    /**
     * Works only on a freshly parsed object: mLinks has no database column and is not parcelled,
     * so on a cover loaded from the database or rebuilt from a parcel this does nothing and the
     * stored URLs are kept.
     */
    @Override
    public void initUrlsFromJsonHalLinks()
    {
        if (mLinks != null)
        {
            // Each lookup runs on its own, so a link missing from the JSON only logs a warning and
            // leaves its field unchanged while the remaining steps still run.
            trySetImageUrl();
            trySetSelfUrl();
            trySetEditionRequestUrl();
            trySetPublishedDateAsString();
        }
    }

    /**
     * Keeps the cover_url value from the JSON when _links has no cover link, because mImageUrl is
     * also mapped from cover_url.
     */
    private void trySetImageUrl()
    {
        try
        {
            mImageUrl = mLinks.getCoverUrl();
        }
        catch (LinkNotInJsonException e)
        {
            Log.w(LOG_TAG, ":: trySetImageUrl ::", e);
        }
    }

    private void trySetSelfUrl()
    {
        try
        {
            mSelfUrl = mLinks.getSelfUrl();
        }
        catch (LinkNotInJsonException e)
        {
            Log.w(LOG_TAG, ":: trySetSelfUrl ::", e);
        }
    }

    /**
     * mEditionRequestUrl has no JSON mapping of its own, so it stays null if the links lack it.
     */
    private void trySetEditionRequestUrl()
    {
        try
        {
            mEditionRequestUrl = mLinks.getEditionRequestUrl();
        }
        catch (LinkNotInJsonException e)
        {
            Log.w(LOG_TAG, ":: trySetEditionRequestUrl ::", e);
        }
    }

    /**
     * Runs alongside the link lookups but does not need them; it only needs mPublishedAt from the
     * JSON. If formatting fails, an error is logged and the previous string is kept.
     */
    private void trySetPublishedDateAsString()
    {
        try
        {
            mPublishedAtAsString = Utils.formatDate(mPublishedAt);
        }
        catch (InvalidObjectException e)
        {
            Log.e(LOG_TAG, ":: trySetPublishedDateAsString ::", e);
        }
    }

    /**
     * The edition id doubles as the database primary key, so the generic id and the table key
     * always match.
     */
    @Override
    public long getId()
    {
        return mEditionId;
    }

    /**
     * Works out the file from the image URL's file name in the app's private files directory. It
     * throws when no file name can be extracted from mImageUrl, for example when it is null.
     */
    @Override
    public void deleteResources() throws FileNameExtractionException
    {
        File imageFile = getImageFile();
        imageFile.delete();
    }

    public String getImagePath() throws FileNameExtractionException
    {
        return FileHelper.getPathToCover(mImageUrl);
    }

    /**
     * Only the last file name part of the URL matters: two covers whose URLs end in the same file
     * name resolve to the same local file.
     */
    private File getImageFile() throws FileNameExtractionException
    {
        String imageFileName = Utils.extractFileName(mImageUrl);
        return PMXApplication.getInstance().getFileStreamPath(imageFileName);
    }

    /**
     * Any failure, including a missing or unparseable image URL, is logged and reported as false
     * rather than passed on.
     */
    @Override
    public boolean hasResourceOnDisk()
    {
        boolean isExisting = false;

        try
        {
            isExisting = FileHelper.isExisting(getImageFile().getPath());
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, ":: hasResourceOnDisk ::" + e, e);
        }

        return isExisting;
    }

    /**
     * mIsDownloaded is not persisted, so after loading from the database it stays false until this
     * is called.
     */
    public void updateDownloadStatus()
    {
        mIsDownloaded = FileHelper.hasPagesOrWidgetsDownloaded(mEditionId);
    }

    public boolean isDownloaded()
    {
        return mIsDownloaded;
    }

    @Override
    public String toString()
    {
        return mTitle;
    }

    /**
     * Filled only by Gson and never stored in the database; see getCategoryIdsFromJson for the
     * single-id fallback.
     */
    @SerializedName("category_ids")
    private List<Long> mCategoryIdsFromJson;

    /**
     * Stored as a foreign key to the shop row and loaded with the cover through
     * foreignAutoRefresh, but it is not parcelled.
     */
    @SerializedName("shop")
    @DatabaseField(columnName = DB_COLUMN_SHOP_ID, foreign = true, foreignAutoRefresh = true)
    private Shop mShop;

    @SerializedName("category_id")
    @DatabaseField(columnName = Cover.DB_COLUMN_CATEGORY_ID_FROM_JSON)
    public long mCategoryIdFromJson;

    /**
     * last opened date is not in JSON
     */
    @DatabaseField(columnName = DB_COLUMN_LAST_OPENED_DATE)
    public Date mLastOpenedDate;

    /**
     * Derived, not parsed: set from mPublishedAt by initUrlsFromJsonHalLinks and stored so the
     * formatted date survives without reformatting.
     */
    @DatabaseField(columnName = DB_COLUMN_PUBLISHED_AT_AS_STRING)
    public String mPublishedAtAsString;

    /**
     * Set only by the two setters below, never by Gson; isPromoted depends on it being non-null.
     */
    @DatabaseField(columnName = DB_COLUMN_PROMOTION_ELEMENT_ID, foreign = true, foreignAutoRefresh = true)
    public PromotionElement mPromotionElement;

    @SerializedName("_links")
    private CoverLinks mLinks;

    /**
     * The JSON "id" is the edition id and the table's primary key, so saving a cover with an
     * existing id replaces that row.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = DB_COLUMN_EDITION_ID)
    public long mEditionId;

    @SerializedName("title")
    @DatabaseField(columnName = DB_COLUMN_TITLE)
    public String mTitle;

    @SerializedName("token")
    @DatabaseField(columnName = DB_COLUMN_TOKEN)
    public String mToken;

    @SerializedName("version")
    @DatabaseField(columnName = DB_COLUMN_VERSION)
    public String mVersion;

    @SerializedName("published_at")
    @DatabaseField(columnName = DB_COLUMN_PUBLISHED_AT)
    public Date mPublishedAt;

    @SerializedName("price")
    @DatabaseField(columnName = DB_COLUMN_PRICE)
    public String mPrice;

    @SerializedName("currency")
    @DatabaseField(columnName = DB_COLUMN_CURRENCY)
    public String mCurrency;

    @SerializedName("filesize")
    @DatabaseField(columnName = DB_COLUMN_FILE_SIZE)
    public long mFileSize;

    /**
     * The JSON "preview" text is stored under the description column.
     */
    @SerializedName("preview")
    @DatabaseField(columnName = DB_COLUMN_DESCRIPTION)
    public String mDescription;

    @SerializedName("amazon_sku")
    @DatabaseField(columnName = DB_COLUMN_AMAZON_PRODUCT_ID)
    public String mAmazonProductId;

    @SerializedName("google_product_id")
    @DatabaseField(columnName = DB_COLUMN_GOOGLE_PRODUCT_ID)
    public String mGoogleProductId;

    @SerializedName("cover_url")
    @DatabaseField(columnName = DB_COLUMN_COVER_URL)
    public String mImageUrl;

    @SerializedName("self_url")
    @DatabaseField(columnName = DB_COLUMN_SELF_URL)
    public String mSelfUrl;

    @SerializedName("is_purchased")
    @DatabaseField(columnName = DB_COLUMN_IS_PURCHASED)
    public boolean mIsPurchased;

    /**
     * 'is_new' is not in JSON
     */
    @DatabaseField(columnName = Cover.DB_COLUMN_IS_NEW_COVER)
    public boolean mIsNew;

    @DatabaseField(columnName = DB_COLUMN_EDITION_REQUEST_URL)
    public String mEditionRequestUrl;

    @DatabaseField(columnName = DB_COLUMN_EDITION_JSON_URL)
    public String mEditionJsonUrl;

    @SerializedName("single_purchase_required")
    @DatabaseField(columnName = Cover.DB_COLUMN_IS_SINGLE_PURCHASE_REQUIRED)
    public boolean mIsSinglePurchaseRequired;

    /**
     * Has no column, so it is kept only in memory and in the parcel; it defaults to false.
     */
    private boolean mIsDownloaded;

    @SerializedName("search_results")
    private List<SearchResult> mSearchResults;

    public Cover()
    {
    }

    /**
     * Copies only the promotion reference from another cover, typically an older stored copy of
     * the same edition.
     */
    public void setPromotionElement(Cover cover)
    {
        this.mPromotionElement = cover.mPromotionElement;
    }

    public void setPromotionElement(PromotionElement promotionElement)
    {
        this.mPromotionElement = promotionElement;
    }

    public boolean isPromoted()
    {
        return mPromotionElement != null;
    }

    public List<SearchResult> getSearchResults()
    {
        // A new empty list is returned on every call when none was parsed, and it is not stored,
        // so adding to it does not change the cover.
        return (mSearchResults == null) ? new ArrayList<SearchResult>() : mSearchResults;
    }

    public List<Long> getCategoryIdsFromJson()
    {
        // Falls back to the single category_id when category_ids was absent: JSON with only
        // "category_id": 7 yields [7], and the list is then cached. With neither key present the
        // result is [0].
        if (mCategoryIdsFromJson == null)
        {
            mCategoryIdsFromJson = new ArrayList<>();
            mCategoryIdsFromJson.add(mCategoryIdFromJson);
        }

        return mCategoryIdsFromJson;
    }

    /**
     * Throws rather than returning null when the JSON had no shop and none was loaded from the
     * database.
     */
    public Shop getShop() throws DataNotInJsonException
    {
        if (mShop == null)
        {
            throw new DataNotInJsonException("shop");
        }

        return mShop;
    }


    /**
     * ORMLite table name definition.
     */
    public static final String DB_TABLE_NAME = "covers";

    /**
     * Tag used for log output.
     */
    public static final String LOG_TAG = Cover.class.getSimpleName();

    /**
     * Definition of database columns (= fields)
     */
    public static final String DB_COLUMN_TITLE = "title";
    public static final String DB_COLUMN_TOKEN = "token";
    public static final String DB_COLUMN_VERSION = "version";
    public static final String DB_COLUMN_PUBLISHED_AT = "published_at";
    public static final String DB_COLUMN_PUBLISHED_AT_AS_STRING = "published_at_as_string";
    public static final String DB_COLUMN_PRICE = "price";
    public static final String DB_COLUMN_CURRENCY = "currency";
    public static final String DB_COLUMN_FILE_SIZE = "file_size";
    public static final String DB_COLUMN_DESCRIPTION = "description";
    public static final String DB_COLUMN_AMAZON_PRODUCT_ID = "amazon_product_id";
    public static final String DB_COLUMN_GOOGLE_PRODUCT_ID = "google_product_id";
    public static final String DB_COLUMN_COVER_URL = "cover_url";
    public static final String DB_COLUMN_SHOP_ID = "shop_id";
    public static final String DB_COLUMN_SELF_URL = "self_url";
    public static final String DB_COLUMN_CATEGORY_ID_FROM_JSON = "category_id";

    public static final String DB_COLUMN_PROMOTION_ELEMENT_ID = "promotion_element_id";
    public static final String DB_COLUMN_LAST_OPENED_DATE = "last_opened_date";
    public static final String DB_COLUMN_EDITION_REQUEST_URL = "edition_request_url";
    public static final String DB_COLUMN_EDITION_JSON_URL = "edition_json_url";
    public static final String DB_COLUMN_EDITION_ID = "edition_id";
    public static final String DB_COLUMN_IS_PURCHASED = "is_purchased";
    public static final String DB_COLUMN_IS_NEW_COVER = "is_new_cover";
    public static final String DB_COLUMN_IS_SINGLE_PURCHASE_REQUIRED = "is_single_purchase_required";

    /**
     * Android uses CREATOR to rebuild covers from a Parcel through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Cover> CREATOR = new Parcelable.Creator<Cover>()
    {
        @Override
        public Cover createFromParcel(Parcel in)
        {
            return new Cover(in);
        }

        @Override
        public Cover[] newArray(int size)
        {
            return new Cover[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order is the wire format and must match the read order in Cover(Parcel) exactly.
     * Shop, categories, links, promotion, last opened date and the formatted date are not written,
     * so those fields come back null or 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeLong(mEditionId);
        out.writeString(mTitle);
        out.writeString(mToken);
        out.writeString(mVersion);
        // A missing date goes as null.
        out.writeValue(mPublishedAt);
        out.writeString(mPrice);
        out.writeString(mCurrency);
        out.writeLong(mFileSize);
        out.writeString(mDescription);
        out.writeString(mAmazonProductId);
        out.writeString(mGoogleProductId);
        out.writeString(mImageUrl);
        out.writeString(mSelfUrl);
        // Booleans are sent as ints, 1 for true and 0 for false; the reader treats only 1 as true.
        out.writeInt(mIsPurchased ? 1 : 0);
        out.writeInt(mIsNew ? 1 : 0);
        out.writeString(mEditionRequestUrl);
        out.writeString(mEditionJsonUrl);
        out.writeInt(mIsSinglePurchaseRequired ? 1 : 0);
        out.writeInt(mIsDownloaded ? 1 : 0);
        // A null list is written as a length marker, and the reader turns it into an empty list.
        out.writeTypedList(mSearchResults);
    }

    /**
     * Constructor used for parcel
     *
     * @param in The parcel from which the object should be created
     */
    private Cover(Parcel in)
    {
        mEditionId = in.readLong();
        mTitle = in.readString();
        mToken = in.readString();
        mVersion = in.readString();
        // readValue pairs with writeValue, so a date written as null is read back as null.
        mPublishedAt = (Date) in.readValue(Date.class.getClassLoader());
        mPrice = in.readString();
        mCurrency = in.readString();
        mFileSize = in.readLong();
        mDescription = in.readString();
        mAmazonProductId = in.readString();
        mGoogleProductId = in.readString();
        mImageUrl = in.readString();
        mSelfUrl = in.readString();
        mIsPurchased = (in.readInt() == 1);
        mIsNew = (in.readInt() == 1);
        mEditionRequestUrl = in.readString();
        mEditionJsonUrl = in.readString();
        mIsSinglePurchaseRequired = (in.readInt() == 1);
        mIsDownloaded = (in.readInt() == 1);
        // The list must exist before readTypedList fills it, which also means an unparcelled cover
        // never has null search results.
        mSearchResults = new ArrayList<>();
        in.readTypedList(mSearchResults, SearchResult.CREATOR);
    }

}
