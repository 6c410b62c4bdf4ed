/*
 * Builds a fragment that shows two pages side by side from PDF data. The factory stores both Page
 * objects in the argument bundle, and createPresenter reads them back to pick the two-page
 * presenter or an error presenter. createMuPDFPageAdapterAsync opens one MuPDFCore per path and
 * hands a MuPDFDoublePageAdapter to the given listener through an AutomaticInvokerTask.
 */
package com.zaltafen.pmx_client.mvpviews.pdfdoublepage;

import android.content.Context;
import android.os.Bundle;

import com.artifex.mupdfdemo.MuPDFCore;
import com.zaltafen.pmx_client.adapters.pdf.MuPDFBasePageAdapter;
import com.zaltafen.pmx_client.adapters.pdf.MuPDFDoublePageAdapter;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepage.ErrorPagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePageFragment;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;
import com.zaltafen.pmx_client.utils.io.DecryptedByteArrayOutputStream;

public class PDFDoublePageFragment extends PDFBasePageFragment implements PDFDoublePageView {

    /**
     * The factory and createPresenter must use the same keys to store and read the left and right
     * pages.
     */
    private static final String BUNDLE_KEY_LEFT_PAGE = "bundle_key_left_page";
    private static final String BUNDLE_KEY_RIGHT_PAGE = "bundle_key_right_page";

    public static PDFDoublePageFragment instantiateWithArgs(Context context,
                                                            Page leftPage,
                                                            Page rightPage) {
        // The fragment is built through instantiate by class name, so the pages reach it only
        // through the arguments bundle.
        final PDFDoublePageFragment pdfDoublePageFragment =
            (PDFDoublePageFragment) PDFDoublePageFragment.instantiate(context, PDFDoublePageFragment.class.getName());
        final Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_LEFT_PAGE, leftPage);
        args.putParcelable(BUNDLE_KEY_RIGHT_PAGE, rightPage);
        pdfDoublePageFragment.setArguments(args);

        return pdfDoublePageFragment;
    }

    @Override
    public BasePagePresenter createPresenter() {
        final Bundle args = getArguments();
        if (args != null) {
            final Page leftPage = args.getParcelable(BUNDLE_KEY_LEFT_PAGE);
            final Page rightPage = args.getParcelable(BUNDLE_KEY_RIGHT_PAGE);
            // Both pages are required: a missing bundle or a single page gives an
            // ErrorPagePresenter instead.
            if (leftPage != null && rightPage != null) {
                return new PDFDoublePagePresenter(leftPage, rightPage);
            }
        }
        return new ErrorPagePresenter();
    }

    @Override
    protected void createMuPDFPageAdapterAsync(AutomaticInvokerTaskListener<MuPDFBasePageAdapter> automaticInvokerTaskListener, final String... pagePaths) throws Exception {
        final AutomaticInvokerTask<MuPDFBasePageAdapter> taskExecutor = new AutomaticInvokerTask<MuPDFBasePageAdapter>(automaticInvokerTaskListener) {
            @Override
            protected MuPDFBasePageAdapter doInBackground() throws Exception {
                // Expects at least two paths, left then right; with fewer, pagePaths[1] throws
                // inside the task. Each file is read whole into a byte array through
                // DecryptedByteArrayOutputStream, so both documents are held in memory at once.
                return new MuPDFDoublePageAdapter(mContext,
                        new MuPDFCore(mContext, pagePaths[0], new DecryptedByteArrayOutputStream(pagePaths[0]).toByteArray()),
                        new MuPDFCore(mContext, pagePaths[1], new DecryptedByteArrayOutputStream(pagePaths[1]).toByteArray()));
            }
        };
        // The adapter reaches the caller only through the listener passed to the task, never as a
        // return value.
        taskExecutor.execute();
    }
}
