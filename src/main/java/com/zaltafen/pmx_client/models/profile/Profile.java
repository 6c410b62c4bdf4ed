/*
 * Profile is the publisher profile parsed from a HAL-style JSON response. Only id, title and
 * earliest publish date are stored in the ORMLite "profile" table, while links, embedded lists and
 * settings exist only on the parsed object. The getters for embedded data and links throw an
 * exception that names the missing key when the whole section is absent. The embedded categories
 * and promoted covers have their HAL links turned into URL fields before they are returned.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.exceptions.json.DataNotInJsonException;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;
import com.zaltafen.pmx_client.models.hal.embedded.ProfileEmbedded;
import com.zaltafen.pmx_client.models.hal.links.ProfileLinks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = Profile.DB_TABLE_NAME)
public class Profile
{
    /**
     * Returns a new empty list when there is no _embedded section. Otherwise it first copies each
     * category's HAL links into its URL fields, then returns the embedded list itself rather than
     * a copy.
     */
    public List<Category> getCategoriesFromJson()
    {
        List<Category> categories = new ArrayList<>();

        if (mEmbedded != null)
        {
            initUrlsFromJsonHalLinksOfCategories();
            categories = mEmbedded.mCategories;
        }

        return categories;
    }

    private void initUrlsFromJsonHalLinksOfCategories()
    {
        for (Category category : mEmbedded.mCategories)
        {
            category.initUrlsFromJsonHalLinks();
        }
    }

    /**
     * Throws only when _embedded as a whole is missing; with _embedded present, the returned list
     * is whatever the embedded object holds.
     */
    public List<SubscriptionType> getSubscriptionTypesFromJson() throws DataNotInJsonException
    {
        if (mEmbedded == null)
        {
            throw new DataNotInJsonException("subscription_types");
        }

        return mEmbedded.mSubscriptionTypes;
    }

    public List<SpecialInterest> getSpecialInterestsFromJson() throws DataNotInJsonException
    {
        if (mEmbedded == null)
        {
            throw new DataNotInJsonException("special_interests");
        }

        return mEmbedded.mSpecialInterests;
    }

    public List<ExternalLink> getExternalLinksFromJson() throws DataNotInJsonException
    {
        if (mEmbedded == null)
        {
            throw new DataNotInJsonException("external_links");
        }

        return mEmbedded.mExternalLinks;
    }

    /**
     * Each link getter throws when _links is absent and otherwise delegates to ProfileLinks, which
     * may throw for its own missing link.
     */
    public String getIconUrl() throws LinkNotInJsonException
    {
        if (mLinks == null)
        {
            throw new LinkNotInJsonException("icon");
        }

        return mLinks.getIconUrl();
    }

    public String getCoversUrl() throws LinkNotInJsonException
    {
        if (mLinks == null)
        {
            throw new LinkNotInJsonException("covers");
        }

        return mLinks.getCoversUrl();
    }

    public String getVouchersUrl() throws LinkNotInJsonException
    {
        if (mLinks == null)
        {
            throw new LinkNotInJsonException("vouchers");
        }

        return mLinks.getVouchersUrl();
    }

    public String getGCMRegisterIdUrl() throws LinkNotInJsonException
    {
        if (mLinks == null)
        {
            throw new LinkNotInJsonException("push_tokens");
        }

        return mLinks.getGCMRegisterIdUrl();
    }

    public String getSearchUrl() throws LinkNotInJsonException
    {
        if (mLinks == null)
        {
            throw new LinkNotInJsonException("search");
        }

        return mLinks.getSearchUrl();
    }

    public String getPromotionUrl() throws LinkNotInJsonException
    {
        if (mLinks == null)
        {
            throw new LinkNotInJsonException("promotion");
        }

        return mLinks.getPromotionUrl();
    }

    /**
     * Never throws: any exception, including a NullPointerException from a missing _embedded
     * section or a DataNotInJsonException from the embedded object, yields an empty list.
     */
    public List<Cover> getPromotedCovers()
    {
        List<Cover> promotedCovers;

        try
        {
            promotedCovers = getInitializedPromotedCovers();
        }
        catch (Exception e)
        {
            promotedCovers = new ArrayList<>();
        }

        return promotedCovers;
    }

    /**
     * Requires mEmbedded to be non-null; getPromotedCovers depends on catching the exception when
     * it is null.
     */
    private List<Cover> getInitializedPromotedCovers() throws DataNotInJsonException
    {
        List<Cover> promotedCovers = mEmbedded.getPromotedCovers();
        initUrlsFromJsonHalLinksOfCovers(promotedCovers);
        return promotedCovers;
    }

    /**
     * Turns each promoted cover's _links into its URL fields, so callers receive covers whose
     * image and self URLs are already set.
     */
    private void initUrlsFromJsonHalLinksOfCovers(List<Cover> covers) throws LinkNotInJsonException
    {
        for (Cover cover : covers)
        {
            cover.initUrlsFromJsonHalLinks();
        }
    }

    /**
     * Throws when topics_setting is missing from the JSON, since this field is never stored in the
     * database.
     */
    public TopicSettings getTopicSettings() throws DataNotInJsonException
    {
        if (mTopicSettings == null)
        {
            throw new DataNotInJsonException("topic settings");
        }

        return mTopicSettings;
    }

    /**
     * ORMLite table name definition.
     */
    public static final String DB_TABLE_NAME = "profile";
    /**
     * Value of mWidgetIconShowMode meaning "all"
     */
    public static final String WIDGET_ICON_SHOW_MODE_ALL = "all";
    /**
     * Definition of database columns (= fields)
     */
    public static final String DB_COLUMN_ID = "id";
    public static final String DB_COLUMN_TITLE = "title";
    public static final String DB_COLUMN_EARLIEST_PUBLISH_DATE = "earliest_publish_date";

    /**
     * Transient HAL section holding categories, subscription types, special interests, external
     * links and promoted covers; it has no column, so it is lost once the profile is loaded from
     * the database.
     */
    @SerializedName("_embedded")
    private ProfileEmbedded mEmbedded;

    @SerializedName("_links")
    private ProfileLinks mLinks;

    /**
     * The JSON "id" is the primary key, so saving the profile again with the same id replaces its
     * row.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = DB_COLUMN_ID)
    public long mId;

    @SerializedName("title")
    @DatabaseField(columnName = DB_COLUMN_TITLE)
    public String mTitle;

    @SerializedName("earliest_published_at")
    @DatabaseField(columnName = DB_COLUMN_EARLIEST_PUBLISH_DATE)
    public Date mEarliestPublishDate;

    /**
     * Compared against WIDGET_ICON_SHOW_MODE_ALL; it is not persisted.
     */
    @SerializedName("hotzones_icon")
    public String mWidgetIconShowMode;

    /**
     * This flag and the fields below come only from the JSON and are lost once the profile is
     * reloaded from the database.
     */
    @SerializedName("use_category_subscriptions")
    public boolean mUseCategorizedSubscriptions;

    @SerializedName("topics_setting")
    private TopicSettings mTopicSettings;

    @SerializedName("cdn")
    public String mCdnUrl;

    @SerializedName("pdf_enabled")
    public boolean mIsPdfEnabled;

    @SerializedName("online_search_enabled")
    public boolean mIsOnlineSearchEnabled;
}
