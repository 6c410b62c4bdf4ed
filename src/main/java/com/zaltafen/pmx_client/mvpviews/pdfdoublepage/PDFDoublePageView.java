/*
 * Marker interface for the double PDF page view; it adds nothing to PDFBasePageView.
 */
package com.zaltafen.pmx_client.mvpviews.pdfdoublepage;

import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePageView;

public interface PDFDoublePageView extends PDFBasePageView {
}
