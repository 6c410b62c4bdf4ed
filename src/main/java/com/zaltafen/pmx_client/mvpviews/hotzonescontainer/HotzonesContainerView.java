/*
 * Lists what the presenter needs from the hotzone container: translations for hit-testing taps,
 * offsets and transforms for placement, and methods for hotzone, video and icon views, addressed
 * by widget id.
 */
package com.zaltafen.pmx_client.mvpviews.hotzonescontainer;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.zaltafen.pmx_client.models.edition.Hotzone;

import java.util.List;

public interface HotzonesContainerView extends MvpView {

    /**
     * When negative, the presenter treats these as zero before mapping a tap.
     */
    float getTranslationX();
    float getTranslationY();
    void transformHotzonesContainer(float scale, float translationX, float translationY);
    void setLeftOffset(int left);
    void setTopOffset(int top);
    void addHotzones(List<Hotzone> hotzones);
    void changePauseWidgetIconsToPlay();
    boolean isVisibleToUser();
    boolean isVideoViewVisible();
    void removeAllVideoViews();
    void tryShowVideoView(long widgetId, String videoPath);
    void trySetWidgetIcon(long widgetId, int iconResId);
    void handleShowHotzones();
    void trySetWidgetIconInProgress(long widgetId);
    void animateWidgetIconSonarsWithDelay(int delay);
    void animateSearchHotzone(long widgetId);

}
