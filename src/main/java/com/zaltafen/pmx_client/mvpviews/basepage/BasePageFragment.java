/*
 * Builds a reader page in code: a frame with a grey placeholder and a centred progress bar, to
 * which subclasses add the page content before calling hideDownloadProgressView. Once the view
 * exists, it posts the creation of a hotzone layer covering one page, or two pages side by side.
 * Visibility changes zoom out a page that leaves view, pass the state on to the hotzones and tell
 * the presenter a page is shown, either at once or when its content arrives later.
 */
package com.zaltafen.pmx_client.mvpviews.basepage;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.base.MvpPmxBaseFragment;
import com.zaltafen.pmx_client.mvpviews.hotzonescontainer.HotzonesContainerLayout;
import com.zaltafen.pmx_client.mvpviews.hotzonescontainer.HotzonesContainerPresenter;
import com.zaltafen.pmx_client.utils.Dimension;

/**
 * A reader page: placeholder and download progress until the page content is shown, with the
 * hotzones of its page(s) on top.
 */
public abstract class BasePageFragment
        extends MvpPmxBaseFragment<BasePageView, BasePagePresenter>
        implements BasePageView {

    protected FrameLayout mLayout;
    private View mPlaceholderView;
    private ProgressBar mDownloadProgressView;
    /**
     * Null until the posted task runs, and it stays null when there are no pages; each later use
     * checks for null.
     */
    private HotzonesContainerLayout mHotzonesContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = new FrameLayout(mContext);
        // Runs after mLayout exists because it adds to it. An override that skips super leaves the
        // placeholder and progress fields null, and the hide methods then dereference them.
        initViews();
        return mLayout;
    }

    protected void initViews() {
        mPlaceholderView = new View(mContext);
        mPlaceholderView.setBackgroundColor(Color.LTGRAY);
        // Added without layout params, the placeholder fills the frame, which is FrameLayout's
        // default, and the bar added after it draws on top.
        mLayout.addView(mPlaceholderView);
        mDownloadProgressView = new ProgressBar(mContext);
        mLayout.addView(mDownloadProgressView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter, and with it the page(s), exists after this call.
        super.onViewCreated(view, savedInstanceState);
        final Page[] pages = getPresenter().getPages();
        if (pages.length > 0) {
            // Posted, so the hotzones are laid out for the measured page size.
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    addHotzonesContainer(pages);
                }
            });
        }
    }

    private void addHotzonesContainer(Page[] pages) {
        mHotzonesContainer = new HotzonesContainerLayout(mContext);
        final HotzonesContainerPresenter presenter = mHotzonesContainer.getPresenter();
        // Only the first two pages are read. The widths add and the height is the taller one, so
        // pages of 800x1200 and 820x1180 give 1620x1200.
        int pageWidth = pages[0].mWidth;
        int pageHeight = pages[0].mHeight;
        if (pages.length == 1) {
            presenter.setSinglePageId(pages[0].mId);
        } else {
            presenter.setDoublePageIds(pages[0].mId, pages[1].mId);
            pageWidth += pages[1].mWidth;
            pageHeight = Math.max(pageHeight, pages[1].mHeight);
        }
        presenter.setDimensions(getScreenDimension(), new Dimension(0, 0, pageWidth, pageHeight));
        // Copies the current visibility, because a setUserVisibleHint call made before this task
        // ran found no layer to update.
        mHotzonesContainer.setIsVisibleToUser(getUserVisibleHint());
        // Added last, so it draws above the placeholder and the progress bar.
        mLayout.addView(mHotzonesContainer);
    }

    private Dimension getScreenDimension() {
        // Before the first layout both sizes are 0, so the display's pixel size is used instead.
        if (mLayout.getWidth() > 0 && mLayout.getHeight() > 0) {
            return new Dimension(0, 0, mLayout.getWidth(), mLayout.getHeight());
        }
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return new Dimension(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            // Zoomed out first, while the hotzones still follow this page's transformation.
            zoomOutReaderView();
        }
        // The base fragment stores the hint here, and hideDownloadProgressView reads it back
        // through getUserVisibleHint.
        super.setUserVisibleHint(isVisibleToUser);
        if (mHotzonesContainer != null) {
            mHotzonesContainer.setIsVisibleToUser(isVisibleToUser);
        }
        if (isVisibleToUser) {
            notifyPageShown();
        }
    }

    private void notifyPageShown() {
        // Null before onViewCreated; hideDownloadProgressView notifies such a page later.
        if (getPresenter() != null) {
            getPresenter().onPageShown();
        }
    }

    protected void hidePlaceholderViews() {
        mPlaceholderView.setVisibility(View.GONE);
        mDownloadProgressView.setVisibility(View.GONE);
    }

    /**
     * Called once the page content is added; keeps the hotzones on top of it.
     */
    protected void hideDownloadProgressView() {
        mDownloadProgressView.setVisibility(View.GONE);
        if (mHotzonesContainer != null) {
            mHotzonesContainer.bringToFront();
        }
        // Content added while off screen sends nothing now, and setUserVisibleHint notifies the
        // presenter when the page is shown.
        if (getUserVisibleHint()) {
            notifyPageShown();
        }
    }

    @Override
    public void showErrorText(int messageResId) {
        // Hiding both leaves the centred message as the visible content; each call adds another
        // text view.
        hidePlaceholderViews();
        final TextView errorView = new TextView(mContext);
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(messageResId);
        mLayout.addView(errorView);
    }

}
