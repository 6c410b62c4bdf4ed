/*
 * Presenter for one PDF page; it hands the page to PDFBasePagePresenter and adds nothing of its
 * own.
 */
package com.zaltafen.pmx_client.mvpviews.pdfsinglepage;

import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePagePresenter;

public class PDFSinglePagePresenter extends PDFBasePagePresenter {

    public PDFSinglePagePresenter(Page page) {
        super(page);
    }

}
