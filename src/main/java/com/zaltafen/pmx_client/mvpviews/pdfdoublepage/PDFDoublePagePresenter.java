/*
 * Presenter for a left and a right PDF page; it hands both pages to PDFBasePagePresenter and adds
 * no behaviour of its own.
 */
package com.zaltafen.pmx_client.mvpviews.pdfdoublepage;

import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePagePresenter;

public class PDFDoublePagePresenter extends PDFBasePagePresenter {

    public PDFDoublePagePresenter(Page leftPage, Page rightPage) {
        super(leftPage, rightPage);
    }

}
