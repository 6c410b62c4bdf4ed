/*
 * On attach, asks the view to add a PDF reader for the pages' PDF file paths. Each later
 * page-shown call shows that reader once it is added. Views given to this presenter must implement
 * PDFBasePageView.
 */
package com.zaltafen.pmx_client.mvpviews.basepdfpage;

import android.util.Log;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePageView;

public abstract class PDFBasePagePresenter extends BasePagePresenter {

    private static final String LOG_TAG = PDFBasePagePresenter.class.getSimpleName();

    protected PDFBasePagePresenter(Page... pages) {
        super(pages);
    }

    @Override
    public void attachView(BasePageView view) {
        super.attachView(view);
        // A failed cast or any exception from adding the reader is logged and turned into the
        // page-not-available message, so the page shows an error instead.
        try {
            ((PDFBasePageView) view).addPDFReaderViewAsync(getPathsToPages(true));
        } catch (Exception ex) {
            Log.e(LOG_TAG, ":: attachView ::", ex);
            view.showErrorText(R.string.error_page_not_available);
        }
    }

    @Override
    public void onPageShown() {
        // The reader view fades in only once it is added and the page is shown.
        final PDFBasePageView view = (PDFBasePageView) getView();
        if (view != null && view.isPDFReaderViewAdded()) {
            view.showPDFReaderViewIfAllowed();
        }
    }

}
