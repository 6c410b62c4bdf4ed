package com.zaltafen.pmx_client.mvpviews.pdfdoublepage;

import android.util.Log;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePageView;

public class PDFDoublePagePresenter extends BasePagePresenter {

    private static final String LOG_TAG = PDFDoublePagePresenter.class.getSimpleName();

    public PDFDoublePagePresenter(Page leftPage, Page rightPage) {
        super(leftPage, rightPage);
    }

    @Override
    public void attachView(BasePageView view) {
        super.attachView(view);
        try {
            ((PDFDoublePageView) view).addPDFReaderViewAsync(getPathsToPages(true));
        } catch (Exception ex) {
            Log.e(LOG_TAG, ":: attachView ::", ex);
            view.showErrorText(R.string.error_page_not_available);
        }
    }

    @Override
    public void onPageShown() {
        // The reader view fades in only once it is added and the page is shown.
        final PDFDoublePageView view = (PDFDoublePageView) getView();
        if (view != null && view.isPDFReaderViewAdded()) {
            view.showPDFReaderViewIfAllowed();
        }
    }

}
