/*
 * onCreate reads the tapped Cover and the profile's PDF flag. A background task then returns the
 * edition's stored pages, or first downloads the edition JSON and every page file when the cover
 * is purchased and rows or files are missing. A progress dialog stays up for the whole task. The
 * finished list is cut into spreads that back a FragmentStatePagerAdapter, and page changes go out
 * as PageSelectedEvent on the shared bus. While resumed, the activity also takes hotzone taps from
 * that bus and routes them to a web view or back onto the bus as a video toggle.
 */
package com.zaltafen.pmx_client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.squareup.otto.Subscribe;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.activities.base.BaseActivity;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.fragments.payment.ReaderPaymentPageFragment;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.models.edition.Edition;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.models.edition.Widget;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.mvpviews.jpgsinglepage.JPGSinglePageFragment;
import com.zaltafen.pmx_client.mvpviews.pdfdoublepage.PDFDoublePageFragment;
import com.zaltafen.pmx_client.mvpviews.pdfsinglepage.PDFSinglePageFragment;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.ProgressDialogHelper;
import com.zaltafen.pmx_client.utils.ServerHelper;
import com.zaltafen.pmx_client.utils.Toaster;
import com.zaltafen.pmx_client.utils.Utils;
import com.zaltafen.pmx_client.utils.io.FileHelper;
import com.zaltafen.pmx_client.utils.ottoevents.HotzoneClickedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.PageSelectedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.ToggleVideoViewEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a purchased edition when its pages aren't stored, then pages through it. A cover that
 * isn't purchased ends with the payment page.
 */
public class ReaderActivity extends BaseActivity
{
	// ------
	// INTENT KEYS
	// ------
	public static final String INTENT_KEY_COVER = "intent_key_cover";

	private Cover mCover;
	/**
	 * Read once in onCreate, it picks which page files are checked and downloaded, the fragment
	 * type, and whether landscape shows two pages.
	 */
	private boolean mIsPdf;
	private ViewPager mViewPager;

	/**
	 * The pages of each pager item: two in landscape for PDF, the odd last page alone.
	 */
	private final List<List<Page>> mSpreads = new ArrayList<List<Page>>();

	// ------
	// LIFE CYCLE
	// ------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reader);

		mCover = getIntent().getParcelableExtra(INTENT_KEY_COVER);
		mIsPdf = PreferencesHelper.getProfile().mIsPdfEnabled;
		mViewPager = (ViewPager) findViewById(R.id.activity_reader_view_pager);

		loadPagesAsync();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Registered only while resumed and paired with onPause, so each register has exactly one
		// unregister; hotzone taps outside that window go unhandled.
		EventBusProvider.getInstance().register(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		EventBusProvider.getInstance().unregister(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// A download still running when the activity goes (e.g. on rotation) must not leak the dialog.
		ProgressDialogHelper.dismiss();
	}

	// ------
	// PAGES
	// ------
	private void loadPagesAsync()
	{
		// Dismissed by either listener callback, or by onDestroy if the activity goes first.
		ProgressDialogHelper.show(this, false);

		Utils.executeBackgroundTask(new AutomaticInvokerTask<List<Page>>(createPagesListener())
		{
			@Override
			protected List<Page> doInBackground() throws Exception
			{
				return loadOrDownloadPages();
			}
		});
	}

	private List<Page> loadOrDownloadPages() throws Exception
	{
		List<Page> pages = DatabaseHelper.getPagesOfEdition(mCover.mEditionId);

		// An unpurchased cover never downloads: with no stored pages it gets no spreads, so the
		// pager holds only the payment page.
		if ( mCover.mIsPurchased && (pages.isEmpty() || isAnyPageFileMissing(pages)) )
		{
			pages = downloadEdition();
		}

		return pages;
	}

	/**
	 * A download that broke off, a deleted file or a change between PDF and JPG leaves files missing.
	 */
	private boolean isAnyPageFileMissing(List<Page> pages)
	{
		for (Page page : pages)
		{
			// One missing file is enough to download the whole edition again.
			if ( !FileHelper.isExisting(FileHelper.getPathToPage(page, mIsPdf)) )
			{
				return true;
			}
		}

		return false;
	}

	private List<Page> downloadEdition() throws Exception
	{
		// Two requests: the request URL answers with the URL of the edition JSON, which is then
		// fetched and parsed.
		Edition edition = ServerHelper.getEdition( ServerHelper.requestEdition(mCover.mEditionRequestUrl).mEditionJsonUrl );
		// Rows are stored before any file, so if a file download fails, the next open finds the
		// file missing and downloads again.
		DatabaseHelper.saveEdition(edition);

		// Read back from the database, sorted by number and with the edition id set.
		List<Page> pages = DatabaseHelper.getPagesOfEdition(edition.mId);

		for (Page page : pages)
		{
			// Files download one after another in page order; an exception from any of them leaves
			// doInBackground with the later files not fetched.
			ServerHelper.downloadFile(mIsPdf ? page.mPdfUrl : page.mJpgUrl, FileHelper.getPathToPage(page, mIsPdf));
		}

		return pages;
	}

	private AutomaticInvokerTaskListener<List<Page>> createPagesListener()
	{
		return new AutomaticInvokerTaskListener<List<Page>>()
		{
			@Override
			public void onTaskFinished(List<Page> pages)
			{
				if ( isAlive() )
				{
					ProgressDialogHelper.dismiss();

					initViewPager(pages);
				}
			}

			@Override
			public void onTaskFailed(Exception e)
			{
				// super only logs the exception.
				super.onTaskFailed(e);

				if ( isAlive() )
				{
					ProgressDialogHelper.dismiss();

					Toaster.toastLong(R.string.toast_edition_download_failed);
					// finish closes the reader, since there are no pages to show.
					finish();
				}
			}
		};
	}

	/**
	 * False once destroyed, e.g. by a rotation during the download: the new activity loads again.
	 */
	private boolean isAlive()
	{
		return !getSupportFragmentManager().isDestroyed();
	}

	private void initViewPager(List<Page> pages)
	{
		// E.g. five PDF pages in landscape give the spreads [1,2], [3,4] and [5]; in portrait, or
		// for JPG, each page is its own spread.
		int pagesPerItem = mIsPdf && !Utils.isDeviceInPortrait() ? 2 : 1;

		for (int i = 0; i < pages.size(); i += pagesPerItem)
		{
			// subList returns views backed by pages, so pages must not be structurally changed
			// afterwards.
			mSpreads.add( pages.subList(i, Math.min(i + pagesPerItem, pages.size())) );
		}

		mViewPager.setAdapter(new ReaderPagerAdapter());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				postPageSelected(position);
			}
		});

		// The first page is never "selected" by the pager, so it is announced once its fragment is shown.
		mViewPager.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Posting defers the call until after the pager's pending layout pass, and
				// getCurrentItem is read then, not now.
				postPageSelected(mViewPager.getCurrentItem());
			}
		});
	}

	private void postPageSelected(int position)
	{
		EventBusProvider.getInstance().post(new PageSelectedEvent(position));
	}

	private Fragment createPageFragment(List<Page> spread)
	{
		// Only PDF in landscape yields two-page spreads; an odd last page there falls through to
		// the single-page PDF fragment.
		if (spread.size() == 2)
		{
			return PDFDoublePageFragment.instantiateWithArgs(this, spread.get(0), spread.get(1));
		}

		return mIsPdf ? PDFSinglePageFragment.instantiateWithArgs(this, spread.get(0)) : JPGSinglePageFragment.instantiateWithArgs(this, spread.get(0));
	}

	private class ReaderPagerAdapter extends FragmentStatePagerAdapter
	{
		ReaderPagerAdapter()
		{
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position)
		{
			// An index equal to the spread count exists only when getCount adds the payment item.
			if (position == mSpreads.size())
			{
				return ReaderPaymentPageFragment.instantiateWithArgs(ReaderActivity.this, mCover);
			}

			return createPageFragment(mSpreads.get(position));
		}

		@Override
		public int getCount()
		{
			// E.g. three spreads give four items when the cover isn't purchased, and the last one,
			// index 3, is the payment page.
			return mSpreads.size() + (mCover.mIsPurchased ? 0 : 1);
		}
	}

	// ------
	// EVENTS
	// ------
	@Subscribe
	public void onHotzoneClicked(HotzoneClickedEvent event)
	{
		Widget widget = event.mHotzone.getWidget();

		switch (event.mHotzone.getType())
		{
			case LINK:
				launchWebViewActivity(WebViewActivity.INTENT_KEY_URL, widget.mUrl);
				break;
			case HTML:
				launchWebViewActivity(WebViewActivity.INTENT_KEY_HTML_CONTENT, widget.mHtml);
				break;
			case VIDEO:
				// The video isn't opened here; the event carries the widget id and URL to
				// whichever bus subscriber shows videos.
				EventBusProvider.getInstance().post(new ToggleVideoViewEvent(widget.mId, widget.mUrl));
				break;
		}
	}

	private void launchWebViewActivity(String intentKey, String content)
	{
		Intent intent = new Intent(this, WebViewActivity.class);
		// Only the chosen key is set, and it carries either the URL or the HTML.
		intent.putExtra(intentKey, content);

		startActivity(intent);
	}
}
