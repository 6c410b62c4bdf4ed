/*
 * View contract shared by page fragments, which can zoom out and show an error message.
 */
package com.zaltafen.pmx_client.mvpviews.basepage;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface BasePageView extends MvpView {

    void zoomOutReaderView();
    void showErrorText(int messageResId);

}
