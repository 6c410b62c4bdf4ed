/*
 * A single ORMLite open helper over one SQLite file, handed out by getInstance and rebuilt
 * whenever the application instance changes. On first open it creates the listed model tables; on
 * a version change it drops them all and creates them again.
 */
package com.zaltafen.pmx_client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.models.edition.Widget;
import com.zaltafen.pmx_client.models.edition.WidgetControl;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.models.profile.Shop;
import com.zaltafen.pmx_client.models.profile.SubscriptionType;
import com.zaltafen.pmx_client.models.promotion.PromotionElement;

import java.sql.SQLException;

public class DatabaseAdapter extends OrmLiteSqliteOpenHelper
{
	private static final String DB_NAME = "pmx.db";
	/**
	 * Raising this runs onUpgrade, which discards all stored data.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Tables are created and dropped in this order.
	 */
	private static final Class<?>[] TABLES = { Shop.class, PromotionElement.class, Cover.class,
			SubscriptionType.class, Page.class, Widget.class, WidgetControl.class };

	private static DatabaseAdapter mInstance;

	private final Context mContext;

	private DatabaseAdapter(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * synchronized, so concurrent first calls, e.g. from background tasks, all end up with the
	 * same helper.
	 */
	public static synchronized DatabaseAdapter getInstance()
	{
		// A new application instance (e.g. in the next test) gets a helper of its own.
		if (mInstance == null || mInstance.mContext != PMXApplication.getInstance())
		{
			mInstance = new DatabaseAdapter(PMXApplication.getInstance());
		}

		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{
		try
		{
			for (Class<?> table : TABLES)
			{
				// IfNotExists keeps a table that already exists instead of failing.
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		}
		catch (SQLException e)
		{
			// The overridden signature can't throw SQLException, so it is wrapped in an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		try
		{
			for (Class<?> table : TABLES)
			{
				// true ignores errors, so a missing table doesn't stop the others from being
				// dropped.
				TableUtils.dropTable(connectionSource, table, true);
			}
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}

		onCreate(database, connectionSource);
	}
}
