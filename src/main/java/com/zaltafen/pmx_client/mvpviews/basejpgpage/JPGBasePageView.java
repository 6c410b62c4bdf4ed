/*
 * View contract of an image page, which loads its page images from the given files when needed.
 */
package com.zaltafen.pmx_client.mvpviews.basejpgpage;

import com.zaltafen.pmx_client.mvpviews.basepage.BasePageView;

public interface JPGBasePageView extends BasePageView {

    void loadPageImageAsyncIfNeeded(String... pathsToFiles);

}
