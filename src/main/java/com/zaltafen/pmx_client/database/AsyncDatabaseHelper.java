package com.zaltafen.pmx_client.database;

import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.models.edition.Widget;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;
import com.zaltafen.pmx_client.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * DatabaseHelper reads off the UI thread; results reach the listener on the UI thread.
 */
public class AsyncDatabaseHelper
{
	/**
	 * The edition's first page as the server serves it as a plain image: its cover's image URL.
	 * Fails (NullPointerException) when the cover is not stored.
	 */
	public static void getFirstPageUrlOfEdition(final long editionId, AutomaticInvokerTaskListener<String> listener)
	{
		// The edition id doubles as the cover's id.
		Utils.executeBackgroundTask(new AutomaticInvokerTask<String>(listener)
		{
			@Override
			protected String doInBackground() throws Exception
			{
				return DatabaseHelper.getCover(editionId).mImageUrl;
			}
		});
	}

	/**
	 * Each widget comes with its controls attached.
	 */
	public static void getAllWidgetsOfPage(final long pageId, AutomaticInvokerTaskListener<List<Widget>> listener)
	{
		Utils.executeBackgroundTask(new AutomaticInvokerTask<List<Widget>>(listener)
		{
			@Override
			protected List<Widget> doInBackground() throws Exception
			{
				return DatabaseHelper.getWidgetsOfPage(pageId);
			}
		});
	}

	/**
	 * Two lists: the left page's widgets, then the right page's.
	 */
	public static void getAllWidgetsOfDoublePage(final long leftPageId, final long rightPageId,
			AutomaticInvokerTaskListener<List<List<Widget>>> listener)
	{
		Utils.executeBackgroundTask(new AutomaticInvokerTask<List<List<Widget>>>(listener)
		{
			@Override
			@SuppressWarnings("unchecked")
			protected List<List<Widget>> doInBackground() throws Exception
			{
				// Both queries run in this task, one after the other. The result list has a fixed
				// size.
				return Arrays.asList(DatabaseHelper.getWidgetsOfPage(leftPageId), DatabaseHelper.getWidgetsOfPage(rightPageId));
			}
		});
	}
}
