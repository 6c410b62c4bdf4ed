/*
 * Shows a page with a PDFReaderView backed by a MuPDF page adapter that subclasses create
 * asynchronously. When the adapter arrives, the reader view is set up hidden with zoom off, added
 * to the layout, and the download progress view is hidden. showPDFReaderViewIfAllowed then fades
 * it in, enables zoom and hides the placeholders. Whether the reader view exists serves as the
 * added flag, and the adapter's resources are released when the fragment is destroyed.
 */
package com.zaltafen.pmx_client.mvpviews.basepdfpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zaltafen.pmx_client.adapters.pdf.MuPDFBasePageAdapter;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePageFragment;
import com.zaltafen.pmx_client.mvpviews.pdfsinglepage.PDFSinglePageFragment;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.views.pdf.PDFReaderView;

public abstract class PDFBasePageFragment
        extends BasePageFragment
        implements PDFBasePageView {

    private static final String LOG_TAG = PDFSinglePageFragment.class.getSimpleName();

    /**
     * Set only when the async creation finishes; it stays null if that never happens, which is why
     * releasePageAdapterResources checks it.
     */
    private MuPDFBasePageAdapter mPDFPageAdapter;
    private PDFReaderView mPdfReaderView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePageAdapterResources();
    }

    private void releasePageAdapterResources() {
        if (mPDFPageAdapter != null) {
            mPDFPageAdapter.releaseResources();
        }
    }

    /**
     * Subclasses build the adapter from the given files and pass it to the listener's
     * onTaskFinished, which performs the reader view setup in addPDFReaderViewAsync.
     */
    protected abstract void createMuPDFPageAdapterAsync(AutomaticInvokerTaskListener<MuPDFBasePageAdapter> invokeListener,
                                                        String... pathsToFiles) throws Exception;

    @Override
    public void addPDFReaderViewAsync(String[] pathsToFiles) throws Exception {
        createMuPDFPageAdapterAsync(new AutomaticInvokerTaskListener<MuPDFBasePageAdapter>() {
            @Override
            public void onTaskFinished(MuPDFBasePageAdapter adapter) {
                mPDFPageAdapter = adapter;
                mPdfReaderView = new PDFReaderView(mContext);
                mPdfReaderView.setAdapter(mPDFPageAdapter);
                mPdfReaderView.setDisplayedViewIndex(0);
                // Alpha 0 and disabled zoom keep the view invisible and inert until
                // showPDFReaderView fades it in.
                mPdfReaderView.setAlpha(0);
                mPdfReaderView.setIsZoomEnabled(false);
                mPdfReaderView.setIsProgressIndicatorEnabled(Branding.getBoolean("pdf_progress_indicator_enabled"));
                mPdfReaderView.setMaxScale(Branding.getReaderMaxZoomScale());
                mLayout.removeView(mPdfReaderView);
                mLayout.addView(mPdfReaderView);
                PDFBasePageFragment.this.hideDownloadProgressView();
            }
        }, pathsToFiles);
    }

    @Override
    public void showPDFReaderViewIfAllowed() {
        // Does nothing until the adapter callback has created the reader view, so an early call
        // has no effect and must be repeated later.
        if (mPdfReaderView != null) {
            showPDFReaderView();
        }
    }

    private void showPDFReaderView() {
        mPdfReaderView.animate().alpha(1)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Zoom is enabled only after the fade completes, so the view cannot be
                        // zoomed while still partly transparent.
                        mPdfReaderView.setIsZoomEnabled(true);
                        hidePlaceholderViews();
                    }
                });
    }

    @Override
    public boolean isPDFReaderViewAdded() {
        return (mPdfReaderView != null);
    }

    @Override
    public void zoomOutReaderView() {
        zoomOutPdfReaderView();
    }

    private void zoomOutPdfReaderView() {
        // Does nothing if the adapter callback has not yet created the reader view.
        if (mPdfReaderView != null) {
            mPdfReaderView.zoomOut();
        }
    }

}
