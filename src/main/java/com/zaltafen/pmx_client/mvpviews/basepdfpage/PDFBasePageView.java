/*
 * View contract of a PDF page: add the reader view from files, report whether it is added, and
 * show it.
 */
package com.zaltafen.pmx_client.mvpviews.basepdfpage;

import com.zaltafen.pmx_client.mvpviews.basepage.BasePageView;

public interface PDFBasePageView extends BasePageView {

    void addPDFReaderViewAsync(String[] pathsToFiles) throws Exception;
    void showPDFReaderViewIfAllowed();
    boolean isPDFReaderViewAdded();

}
