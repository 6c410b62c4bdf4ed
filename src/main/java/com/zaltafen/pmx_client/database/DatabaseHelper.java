/*
 * Each method fetches an ORMLite DAO from the DatabaseAdapter singleton and queries or writes
 * through it. Covers and editions are written with createOrUpdate, so storing the same ids again
 * updates rows instead of adding them, while subscription types are replaced wholesale. An edition
 * is stored as a tree: pages, then their widgets, then the widgets' controls, with each child
 * given its parent's id along the way. Widgets are read back with their controls attached.
 */
package com.zaltafen.pmx_client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.zaltafen.pmx_client.exceptions.json.DataNotInJsonException;
import com.zaltafen.pmx_client.models.edition.Edition;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.models.edition.Widget;
import com.zaltafen.pmx_client.models.edition.WidgetControl;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.models.profile.Shop;
import com.zaltafen.pmx_client.models.profile.SubscriptionType;
import com.zaltafen.pmx_client.models.promotion.PromotionElement;

import java.sql.SQLException;
import java.util.List;

/**
 * Blocking reads and writes of the stored models; call off the UI thread.
 */
public class DatabaseHelper
{
	private static <T> Dao<T, Long> getDao(Class<T> clazz) throws SQLException
	{
		return DatabaseAdapter.getInstance().getDao(clazz);
	}

	public static List<SubscriptionType> getSubscriptionTypes() throws SQLException
	{
		return getDao(SubscriptionType.class).queryForAll();
	}

	/**
	 * Replaces all stored subscription types.
	 */
	public static void saveSubscriptionTypes(List<SubscriptionType> subscriptionTypes) throws SQLException
	{
		// An empty list leaves the table empty.
		TableUtils.clearTable(DatabaseAdapter.getInstance().getConnectionSource(), SubscriptionType.class);
		Dao<SubscriptionType, Long> dao = getDao(SubscriptionType.class);

		for (SubscriptionType subscriptionType : subscriptionTypes)
		{
			dao.create(subscriptionType);
		}
	}

	/**
	 * The shop and promotion rows are written first, so the covers' foreign keys point at them.
	 */
	public static void saveCovers(List<Cover> covers) throws SQLException
	{
		Dao<Cover, Long> coverDao = getDao(Cover.class);
		Dao<Shop, Long> shopDao = getDao(Shop.class);
		Dao<PromotionElement, Long> promotionDao = getDao(PromotionElement.class);

		for (Cover cover : covers)
		{
			trySaveShop(shopDao, cover);

			if (cover.mPromotionElement != null)
			{
				promotionDao.createOrUpdate(cover.mPromotionElement);
			}

			// Nothing is deleted here, so covers the server no longer lists stay stored.
			coverDao.createOrUpdate(cover);
		}
	}

	private static void trySaveShop(Dao<Shop, Long> shopDao, Cover cover) throws SQLException
	{
		try
		{
			// getShop reports a missing shop by throwing; only that exception is caught, and a
			// SQLException still propagates.
			shopDao.createOrUpdate(cover.getShop());
		}
		catch (DataNotInJsonException e)
		{
			// cover without a shop
		}
	}

	public static List<Cover> getCovers() throws SQLException
	{
		// false means descending order.
		return getDao(Cover.class).queryBuilder().orderBy(Cover.DB_COLUMN_PUBLISHED_AT, false).query();
	}

	public static Cover getCover(long editionId) throws SQLException
	{
		// The cover's id column holds the edition id; ORMLite returns null when no row matches.
		return getDao(Cover.class).queryForId(editionId);
	}

	public static void saveEdition(Edition edition) throws SQLException
	{
		Dao<Page, Long> pageDao = getDao(Page.class);
		Dao<Widget, Long> widgetDao = getDao(Widget.class);
		Dao<WidgetControl, Long> controlDao = getDao(WidgetControl.class);

		for (Page page : edition.mPages)
		{
			// Set before each write so the foreign-key column matches the parent; page.mId and
			// widget.mId must already hold their JSON ids when their children are written.
			page.mEditionId = edition.mId;
			pageDao.createOrUpdate(page);

			for (Widget widget : page.getWidgets())
			{
				widget.mPageId = page.mId;
				widgetDao.createOrUpdate(widget);

				for (WidgetControl control : widget.getWidgetControls())
				{
					control.mWidgetId = widget.mId;
					controlDao.createOrUpdate(control);
				}
			}
		}
	}

	public static List<Page> getPagesOfEdition(long editionId) throws SQLException
	{
		// Ascending by page number, so the list index follows reading order.
		return getDao(Page.class).queryBuilder()
				.orderBy(Page.DB_COLUMN_NUMBER, true)
				.where().eq(Page.DB_COLUMN_EDITION_ID, editionId)
				.query();
	}

	public static List<Widget> getWidgetsOfPage(long pageId) throws SQLException
	{
		Dao<WidgetControl, Long> controlDao = getDao(WidgetControl.class);
		List<Widget> widgets = getDao(Widget.class).queryForEq(Widget.DB_COLUMN_PAGE_ID, pageId);

		for (Widget widget : widgets)
		{
			// Controls are read per widget and appended, so getWidgetControls must return a
			// modifiable list.
			widget.getWidgetControls().addAll(controlDao.queryForEq(WidgetControl.DB_COLUMN_WIDGET_ID, widget.mId));
		}

		return widgets;
	}
}
