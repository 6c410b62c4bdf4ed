/*
 * Builds a fragment that shows one page from PDF data. The factory stores the Page in the argument
 * bundle, and createPresenter reads it back to pick a single-page presenter or an error presenter.
 * createMuPDFPageAdapterAsync opens the first path as a MuPDFCore and delivers a
 * MuPDFSinglePageAdapter to the given listener through an AutomaticInvokerTask.
 */
package com.zaltafen.pmx_client.mvpviews.pdfsinglepage;

import android.content.Context;
import android.os.Bundle;

import com.artifex.mupdfdemo.MuPDFCore;
import com.zaltafen.pmx_client.adapters.pdf.MuPDFBasePageAdapter;
import com.zaltafen.pmx_client.adapters.pdf.MuPDFSinglePageAdapter;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepage.ErrorPagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePageFragment;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;
import com.zaltafen.pmx_client.utils.io.DecryptedByteArrayOutputStream;

public class PDFSinglePageFragment extends PDFBasePageFragment implements PDFSinglePageView {

    private static final String BUNDLE_KEY_PAGE = "bundle_key_page";

    public static PDFSinglePageFragment instantiateWithArgs(Context context, Page page) {
        // The fragment is created through instantiate by class name, so the page reaches it only
        // through the arguments bundle set below.
        final PDFSinglePageFragment pdfSinglePageFragment =
            (PDFSinglePageFragment) PDFSinglePageFragment.instantiate(context, PDFSinglePageFragment.class.getName());
        final Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_PAGE, page);
        pdfSinglePageFragment.setArguments(args);

        return pdfSinglePageFragment;
    }

    @Override
    public BasePagePresenter createPresenter() {
        final Bundle args = getArguments();
        if (args != null) {
            final Page page = args.getParcelable(BUNDLE_KEY_PAGE);
            // A missing bundle or page falls back to ErrorPagePresenter instead of failing.
            if (page != null) {
                return new PDFSinglePagePresenter(page);
            }
        }
        return new ErrorPagePresenter();
    }

    @Override
    protected void createMuPDFPageAdapterAsync(AutomaticInvokerTaskListener<MuPDFBasePageAdapter> automaticInvokerTaskListener, final String... pagePaths) throws Exception {
        final AutomaticInvokerTask<MuPDFBasePageAdapter> taskExecutor = new AutomaticInvokerTask<MuPDFBasePageAdapter>(automaticInvokerTaskListener) {
            @Override
            protected MuPDFBasePageAdapter doInBackground() throws Exception {
                // Only pagePaths[0] is used, so any further paths are ignored, and an empty array
                // throws inside the task. The file's bytes pass through
                // DecryptedByteArrayOutputStream before MuPDFCore opens them.
                return new MuPDFSinglePageAdapter(mContext, new MuPDFCore(mContext, pagePaths[0],
                        new DecryptedByteArrayOutputStream(pagePaths[0]).toByteArray()));
            }
        };
        taskExecutor.execute();
    }
}
