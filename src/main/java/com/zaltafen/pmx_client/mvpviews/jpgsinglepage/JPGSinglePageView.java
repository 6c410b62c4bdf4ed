/*
 * Marker interface for the single JPG page view; it adds nothing to JPGBasePageView.
 */
package com.zaltafen.pmx_client.mvpviews.jpgsinglepage;

import com.zaltafen.pmx_client.mvpviews.basejpgpage.JPGBasePageView;

public interface JPGSinglePageView extends JPGBasePageView {
}
