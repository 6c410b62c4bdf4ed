/*
 * Presenter for one JPG page: when a view attaches, it asks the view to load the page image in the
 * background from the paths given by getPathsToPages(false).
 */
package com.zaltafen.pmx_client.mvpviews.jpgsinglepage;

import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePageView;

public class JPGSinglePagePresenter extends BasePagePresenter {

    public JPGSinglePagePresenter(Page page) {
        super(page);
    }

    @Override
    public void attachView(BasePageView view) {
        // The base attach runs first. The cast requires the view to implement JPGSinglePageView,
        // or it throws ClassCastException.
        super.attachView(view);
        ((JPGSinglePageView) view).loadPageImageAsyncIfNeeded(getPathsToPages(false));
    }

}
