/*
 * Presenter with no pages that shows the page-not-available error as soon as a view attaches.
 */
package com.zaltafen.pmx_client.mvpviews.basepage;

import com.zaltafen.pmx_client.R;

public class ErrorPagePresenter extends BasePagePresenter {

    @Override
    public void attachView(BasePageView view) {
        super.attachView(view);
        view.showErrorText(R.string.error_page_not_available);
    }

}
