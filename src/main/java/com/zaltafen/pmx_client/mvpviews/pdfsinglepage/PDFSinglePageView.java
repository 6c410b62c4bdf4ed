/*
 * Marker interface for the single PDF page view; it adds nothing to PDFBasePageView.
 */
package com.zaltafen.pmx_client.mvpviews.pdfsinglepage;

import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePageView;

public interface PDFSinglePageView extends PDFBasePageView {
}
