/*
 * onCreate fills the screen in two stages. It first shows any push message in the launching
 * intent. A background task then refreshes the stored covers from the profile's covers URL and
 * reads them back from the database, and its listener swaps the adapter's contents when the task
 * finishes. onNewIntent sends later notification taps to the same message view without reloading
 * the list, and tapping a row hands that Cover to ReaderActivity.
 */
package com.zaltafen.pmx_client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.activities.base.BaseActivity;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.ServerHelper;
import com.zaltafen.pmx_client.utils.Utils;

import java.util.List;

/**
 * Lists the covers of the profile and shows the message of a tapped push notification.
 */
public class MainActivity extends BaseActivity
{
	private static final String LOG_TAG = MainActivity.class.getSimpleName();

	// ------
	// INTENT KEYS
	// ------
	public static final String INTENT_KEY_PUSH_MESSAGE = "intent_key_push_message";

	private TextView mPushMessageView;
	private ArrayAdapter<Cover> mCoversAdapter;

	// ------
	// LIFE CYCLE
	// ------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		mPushMessageView = (TextView) findViewById(R.id.activity_main_push_message);

		initCoversList();

		// The message is shown before the covers load, so it appears even while the list is still
		// empty.
		showPushMessageIfAny(getIntent());

		loadCoversAsync();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Without setIntent, getIntent would keep returning the intent that first started the
		// activity.
		setIntent(intent);
		showPushMessageIfAny(intent);
	}

	private void showPushMessageIfAny(Intent intent)
	{
		String message = intent.getStringExtra(INTENT_KEY_PUSH_MESSAGE);

		// A null or empty extra leaves the view as it was, so an earlier message stays visible.
		if ( !TextUtils.isEmpty(message) )
		{
			mPushMessageView.setText(message);
			mPushMessageView.setVisibility(View.VISIBLE);
		}
	}

	private void initCoversList()
	{
		// The adapter shows Cover.toString(), the title.
		mCoversAdapter = new ArrayAdapter<Cover>(this, android.R.layout.simple_list_item_1);

		ListView coversList = (ListView) findViewById(R.id.activity_main_covers_list);
		coversList.setAdapter(mCoversAdapter);
		coversList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				launchReaderActivity(mCoversAdapter.getItem(position));
			}
		});
	}

	private void launchReaderActivity(Cover cover)
	{
		Intent intent = new Intent(this, ReaderActivity.class);
		// ReaderActivity reads this back with getParcelableExtra under the same key.
		intent.putExtra(ReaderActivity.INTENT_KEY_COVER, cover);

		startActivity(intent);
	}

	private void loadCoversAsync()
	{
		Utils.executeBackgroundTask(new AutomaticInvokerTask<List<Cover>>(createCoversListener())
		{
			@Override
			protected List<Cover> doInBackground() throws Exception
			{
				// Saving first means the read below already includes whatever the server just
				// returned.
				trySaveCoversFromServer();

				// Sorted descending by the published-at column.
				return DatabaseHelper.getCovers();
			}
		});
	}

	/**
	 * Runs off the UI thread. On failure the covers stored before are shown.
	 */
	private void trySaveCoversFromServer()
	{
		try
		{
			// catch (Exception) also catches runtime exceptions, so any failure while fetching or
			// saving, not only a checked one, is logged and swallowed.
			DatabaseHelper.saveCovers( ServerHelper.getCovers( PreferencesHelper.getProfile().getCoversUrl() ).getCovers() );
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, ":: trySaveCoversFromServer ::", e);
		}
	}

	private AutomaticInvokerTaskListener<List<Cover>> createCoversListener()
	{
		return new AutomaticInvokerTaskListener<List<Cover>>()
		{
			@Override
			public void onTaskFinished(List<Cover> covers)
			{
				// Clear, then add: the adapter's rows are replaced, not appended to.
				mCoversAdapter.clear();
				mCoversAdapter.addAll(covers);
			}
		};
	}
}
