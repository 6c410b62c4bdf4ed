package com.zaltafen.pmx_client.mvpviews.basepage;

import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.base.MvpPmxBasePresenter;
import com.zaltafen.pmx_client.utils.io.FileHelper;

/**
 * Holds the page(s) a page fragment shows; none for an error page.
 */
public abstract class BasePagePresenter extends MvpPmxBasePresenter<BasePageView> {

    private final Page[] mPages;

    /**
     * The varargs array is kept as given. A call with no arguments, as in ErrorPagePresenter,
     * gives an empty array, not null.
     */
    protected BasePagePresenter(Page... pages) {
        mPages = pages;
    }

    public Page[] getPages() {
        return mPages;
    }

    protected String[] getPathsToPages(boolean isPdf) {
        // One path per page, in the same order as mPages.
        final String[] paths = new String[mPages.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = FileHelper.getPathToPage(mPages[i], isPdf);
        }
        return paths;
    }

    /**
     * Called whenever the page becomes the one shown to the user, and again when its content is
     * added while it is shown.
     */
    public void onPageShown() {
        // intentionally left blank
    }

}
