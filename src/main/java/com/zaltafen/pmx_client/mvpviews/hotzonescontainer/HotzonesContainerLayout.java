/*
 * Draws a page's hotzones as child views at their page-pixel rectangles and moves the whole layer
 * with pan and zoom. Three lists track the children it owns: transparent highlight views, widget
 * icons and playing video views. Each hotzone view and icon carries its Hotzone as a tag, which is
 * how widget ids are matched. Its view methods flash or pulse hotzones, swap icon glyphs for
 * progress, play and pause, and show a video over a widget's own area until it completes.
 */
package com.zaltafen.pmx_client.mvpviews.hotzonescontainer;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.hannesdorfmann.mosby.mvp.layout.MvpFrameLayout;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.enums.WidgetType;
import com.zaltafen.pmx_client.models.edition.Hotzone;

import java.util.ArrayList;
import java.util.List;

/**
 * Over a page: a transparent view per hotzone, widget icons and video views, transformed with the
 * page.
 */
public class HotzonesContainerLayout
        extends MvpFrameLayout<HotzonesContainerView, HotzonesContainerPresenter>
        implements HotzonesContainerView {

    /**
     * Background of each hotzone view; the view starts at alpha 0, so the colour shows only while
     * an animation raises it.
     */
    private static final int HIGHLIGHT_COLOR = 0x6633B5E5;
    /**
     * Milliseconds, used for the flash delay, the fade and each pass of a pulse.
     */
    private static final int ANIMATION_DURATION = 300;

    // Hotzone views and icons are tagged with their hotzone.
    private final List<View> mHotzoneViews = new ArrayList<>();
    private final List<TextView> mWidgetIcons = new ArrayList<>();
    private final List<VideoView> mVideoViews = new ArrayList<>();
    private boolean mIsVisibleToUser;

    public HotzonesContainerLayout(Context context) {
        super(context);
        // Created now, so the page fragment can set pages and dimensions before attaching.
        setPresenter(createPresenter());
    }

    @Override
    public HotzonesContainerPresenter createPresenter() {
        return new HotzonesContainerPresenter();
    }

    public void setIsVisibleToUser(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
    }

    @Override
    public boolean isVisibleToUser() {
        return mIsVisibleToUser;
    }

    @Override
    public void setLeftOffset(int left) {
        setTranslationX(left);
    }

    @Override
    public void setTopOffset(int top) {
        setTranslationY(top);
    }

    /**
     * The translation is the shown page's top left corner, which equals the offsets at scale 1.
     */
    @Override
    public void transformHotzonesContainer(float scale, float translationX, float translationY) {
        // The pivot sits at the top left, so a page point x lands at x*scale + translationX; for
        // example x=100 at scale 2 with translation 50 lands at 250.
        setPivotX(0);
        setPivotY(0);
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(translationX);
        setTranslationY(translationY);
    }

    @Override
    public void addHotzones(List<Hotzone> hotzones) {
        // The list holds earlier hotzones too.
        removeChildren(mHotzoneViews);
        // Icons are removed as well, but video views are kept, so a playing video survives a new
        // list of hotzones.
        removeChildren(mWidgetIcons);
        for (final Hotzone hotzone : hotzones) {
            final View hotzoneView = new View(getContext());
            hotzoneView.setBackgroundColor(HIGHLIGHT_COLOR);
            // Starts invisible; handleShowHotzones and animateSearchHotzone raise the alpha only
            // for a while.
            hotzoneView.setAlpha(0);
            addHotzoneChild(hotzoneView, hotzone, mHotzoneViews);
            if (hotzone.hasIcon()) {
                addHotzoneChild(createWidgetIcon(hotzone), hotzone, mWidgetIcons);
            }
        }
    }

    /**
     * Removes from this layout only the views in the given list and then empties it, so the other
     * lists' children stay.
     */
    private void removeChildren(List<? extends View> children) {
        for (final View child : children) {
            removeView(child);
        }
        children.clear();
    }

    private TextView createWidgetIcon(Hotzone hotzone) {
        final TextView icon = new TextView(getContext());
        icon.setGravity(Gravity.CENTER);
        icon.setTextColor(Color.WHITE);
        icon.setShadowLayer(4, 0, 0, Color.BLACK);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        icon.setText(hotzone.getType() == WidgetType.VIDEO ? R.string.icon_widget_play
                : hotzone.getType() == WidgetType.HTML ? R.string.icon_widget_html : R.string.icon_widget_link);
        return icon;
    }

    private <T extends View> void addHotzoneChild(T child, Hotzone hotzone, List<T> children) {
        // isOfWidget and tryShowVideoView read this tag back, so every child in the hotzone and
        // icon lists must have one.
        child.setTag(hotzone);
        addView(child, createLayoutParams(hotzone));
        children.add(child);
    }

    private LayoutParams createLayoutParams(Hotzone hotzone) {
        // Margins place the child at the hotzone's x and y with its width and height. FrameLayout
        // honours margins under the default top-left gravity.
        final LayoutParams params = new LayoutParams(hotzone.mWidth, hotzone.mHeight);
        params.leftMargin = hotzone.mX;
        params.topMargin = hotzone.mY;
        return params;
    }

    private boolean isOfWidget(View child, long widgetId) {
        return ((Hotzone) child.getTag()).getWidget().mId == widgetId;
    }

    @Override
    public void handleShowHotzones() {
        for (final View hotzoneView : mHotzoneViews) {
            // Cancelling first restarts a flash cleanly when it is called mid-fade: full alpha at
            // once, then after 300 ms a 300 ms fade back to 0.
            hotzoneView.animate().cancel();
            hotzoneView.setAlpha(1);
            hotzoneView.animate().alpha(0).setStartDelay(ANIMATION_DURATION).setDuration(ANIMATION_DURATION);
        }
    }

    @Override
    public boolean isVideoViewVisible() {
        return !mVideoViews.isEmpty();
    }

    @Override
    public void removeAllVideoViews() {
        for (final VideoView videoView : mVideoViews) {
            videoView.stopPlayback();
        }
        removeChildren(mVideoViews);
    }

    @Override
    public void tryShowVideoView(long widgetId, String videoPath) {
        // The video covers the widget's own hotzone, not those of its controls.
        for (final View hotzoneView : mHotzoneViews) {
            final Hotzone hotzone = (Hotzone) hotzoneView.getTag();
            if (isOfWidget(hotzoneView, widgetId) && hotzone.getWidgetControl() == null) {
                showVideoView(hotzone, videoPath);
                // Only the first matching area gets a video; with no match nothing is shown.
                return;
            }
        }
    }

    private void showVideoView(Hotzone hotzone, String videoPath) {
        final VideoView videoView = new VideoView(getContext());
        // When the video ends, every video is removed and every pause icon turns back to play, not
        // just this widget's.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                removeAllVideoViews();
                changePauseWidgetIconsToPlay();
            }
        });
        videoView.setVideoPath(videoPath);
        // Below the hotzones and icons, so the pause icon stays visible.
        addView(videoView, 0, createLayoutParams(hotzone));
        mVideoViews.add(videoView);
        videoView.start();
    }

    @Override
    public void trySetWidgetIcon(long widgetId, int iconResId) {
        for (final TextView icon : mWidgetIcons) {
            if (isOfWidget(icon, widgetId)) {
                icon.setText(iconResId);
            }
        }
    }

    @Override
    public void trySetWidgetIconInProgress(long widgetId) {
        trySetWidgetIcon(widgetId, R.string.icon_widget_progress);
    }

    @Override
    public void changePauseWidgetIconsToPlay() {
        final String pause = getContext().getString(R.string.icon_widget_pause);
        for (final TextView icon : mWidgetIcons) {
            // Icons are matched by their current text, so every icon showing the pause glyph
            // switches to play, whichever widget it belongs to.
            if (pause.contentEquals(icon.getText())) {
                icon.setText(R.string.icon_widget_play);
            }
        }
    }

    @Override
    public void animateWidgetIconSonarsWithDelay(int delay) {
        for (final TextView icon : mWidgetIcons) {
            // Each icon goes from full alpha to 0.4 while growing to 1.3x, then reverses once, so
            // it ends unchanged 600 ms after the delay.
            pulse(icon, delay, 1, 0.4f, 1);
        }
    }

    @Override
    public void animateSearchHotzone(long widgetId) {
        for (final View hotzoneView : mHotzoneViews) {
            if (isOfWidget(hotzoneView, widgetId)) {
                // Alpha runs from 0 to 1 over four reversing passes of 300 ms, so the area is
                // invisible and at scale 1 again after 1200 ms.
                pulse(hotzoneView, 0, 0, 1, 3);
            }
        }
    }

    // An odd repeat count ends where it began.
    private void pulse(View view, long delay, float fromAlpha, float toAlpha, int repeatCount) {
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.3f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.3f),
                PropertyValuesHolder.ofFloat(View.ALPHA, fromAlpha, toAlpha));
        // The count is of passes after the first, so the animator runs repeatCount + 1 times.
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setStartDelay(delay);
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

}
