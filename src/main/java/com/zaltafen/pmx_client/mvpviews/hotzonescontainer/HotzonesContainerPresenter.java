/*
 * Turns the widgets of one page, or of a left and right page pair, into tappable hotzones scaled
 * to fit the screen, and passes them to the view. The page ids and dimensions must be set before
 * attachView, which registers on the event bus, centres the container with offsets and then starts
 * loading. Loading reads widgets from the database, builds hotzones on a background task into the
 * shared list, and hands that list to the view only if it is still attached. Bus handlers forward
 * zoom and pan, taps, video toggling and icon changes to the view, most of them only while the
 * view is visible to the user.
 */
package com.zaltafen.pmx_client.mvpviews.hotzonescontainer;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.database.AsyncDatabaseHelper;
import com.zaltafen.pmx_client.enums.WidgetType;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.models.edition.Hotzone;
import com.zaltafen.pmx_client.models.edition.Widget;
import com.zaltafen.pmx_client.models.edition.WidgetControl;
import com.zaltafen.pmx_client.mvpviews.base.MvpPmxBasePresenter;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.Dimension;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.Utils;
import com.zaltafen.pmx_client.utils.ottoevents.AnimateSearchHotzoneEvent;
import com.zaltafen.pmx_client.utils.ottoevents.HotzoneClickedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.HotzonesMissedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.PageSelectedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.ReaderPageClickedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.SetWidgetIconEvent;
import com.zaltafen.pmx_client.utils.ottoevents.SetWidgetIconInProgressEvent;
import com.zaltafen.pmx_client.utils.ottoevents.ToggleVideoViewEvent;
import com.zaltafen.pmx_client.utils.ottoevents.TransformPageEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotzonesContainerPresenter extends MvpPmxBasePresenter<HotzonesContainerView> {

    /**
     * Both are read by every offset, scale and hotzone calculation, so they must be set before
     * attachView.
     */
    private Dimension mScreenDimension;
    private Dimension mPageDimension;

    /**
     * A zero id means unset: single-page loading is chosen only when this id is positive and both
     * double-page ids are zero.
     */
    private long mSinglePageId;
    private long mLeftPageId;
    private long mRightPageId;

    /**
     * Filled on a background thread and then handed to the view. Later loads append, so hotzones
     * from earlier loads stay in the list. Synchronized, as taps read it on the UI thread meanwhile.
     */
    private List<Hotzone> mHotzones = Collections.synchronizedList(new ArrayList<>());

    public void setSinglePageId(long singlePageId) {
        mSinglePageId = singlePageId;
    }

    public void setDoublePageIds(long leftPageId, long rightPageId) {
        mLeftPageId = leftPageId;
        mRightPageId = rightPageId;
    }

    public void setDimensions(Dimension screenDimension, Dimension pageDimension) {
        mScreenDimension = screenDimension;
        mPageDimension = pageDimension;
    }

    @Override
    public void attachView(HotzonesContainerView view) {
        super.attachView(view);

        tryRegisterEventBus();

        // Runs before loading starts, so the container is positioned before any hotzones are added
        // to it.
        setInitialOffsetsIfAllowed();

        loadHotzonesAsync();
    }

    private void setInitialOffsetsIfAllowed() {
        if (isViewAttached()) {
            setInitialOffsets();
        }
    }

    /**
     * Example: for a 1080x1920 screen and an 800x1000 page the scale is 1.35, so the left offset
     * is (1080 - 1080) / 2 = 0 and the top offset is (1920 - 1350) / 2 = 285.
     */
    private void setInitialOffsets() {
        final float scaleFactor = getScaleFactor();
        final HotzonesContainerView view = getView();
        view.setLeftOffset(calcInitialLeftOffset(scaleFactor));
        view.setTopOffset(calcInitialTopOffset(scaleFactor));
    }

    private int calcInitialLeftOffset(float scaleFactor) {
        return (int) ((mScreenDimension.mWidth - (mPageDimension.mWidth * scaleFactor)) / 2);
    }

    private int calcInitialTopOffset(float scaleFactor) {
        return (int) ((mScreenDimension.mHeight - (mPageDimension.mHeight * scaleFactor)) / 2);
    }

    /**
     * Takes the smaller of the width and height ratios so the whole page fits on screen, leaving
     * an empty band on the other axis that the initial offsets split evenly.
     */
    private float getScaleFactor() {
        final float scaleX = (float) mScreenDimension.mWidth / mPageDimension.mWidth;
        final float scaleY = (float) mScreenDimension.mHeight / mPageDimension.mHeight;
        return scaleX > scaleY ? scaleY : scaleX;
    }

    private void loadHotzonesAsync() {
        // With ids 5, 0, 0 single-page loading is used, while ids 0, 3, 4 or 5, 3, 4 both take the
        // double-page path.
        if (isSinglePageHotzone()) {
            loadSinglePageHotzonesAsync(mSinglePageId);
        } else {
            loadDoublePageHotzonesAsync(mLeftPageId, mRightPageId);
        }
    }

    private boolean isSinglePageHotzone() {
        return mSinglePageId > 0 && mLeftPageId == 0 && mRightPageId == 0;
    }

    private void loadSinglePageHotzonesAsync(long pageId) {
        AsyncDatabaseHelper.getAllWidgetsOfPage(pageId, new AutomaticInvokerTaskListener<List<Widget>>() {
            @Override
            public void onTaskFinished(final List<Widget> widgets) {
                initHotzonesAsync(widgets);
            }
        });
    }

    /**
     * Runs in two stages: the database helper delivers the widgets, then a background task builds
     * the hotzones, and its listener hands the list to the view.
     */
    private void initHotzonesAsync(final List<Widget> widgets) {
        Utils.executeBackgroundTask(new AutomaticInvokerTask<Void>(createInitHotzonesTaskListener()) {
            @Override
            protected Void doInBackground() throws Exception {
                initHotzones(widgets);
                return null;
            }
        });
    }

    private AutomaticInvokerTaskListener<Void> createInitHotzonesTaskListener() {
        return new AutomaticInvokerTaskListener<Void>() {
            @Override
            public void onTaskFinished(Void aVoid) {
                addHotzonesIfAllowed();
            }
        };
    }

    private void initHotzones(final List<Widget> widgets) {
        initHotzones(widgets, 0);
    }

    /**
     * An offset of zero marks a single or left page, whose widget coordinates are only scaled.
     */
    private void initHotzones(final List<Widget> widgets, final int offsetRightPage) {
        for (final Widget widget : widgets) {
            initVideoHotzoneIfNeeded(widget, offsetRightPage);
            initWidgetControlHotzones(widget, offsetRightPage);
        }
    }

    /**
     * Only video widgets get a hotzone for their own rectangle, while every widget, of any type,
     * gets one hotzone for each of its controls.
     */
    private void initVideoHotzoneIfNeeded(Widget widget, int screenOffset) {
        if (widget.getType() == WidgetType.VIDEO) {
            Hotzone hotzone = createHotzone(createDimension(widget), screenOffset);
            hotzone.setWidget(widget);
            mHotzones.add(hotzone);
        }
    }

    private Dimension createDimension(Widget widget) {
        return new Dimension(widget.mX, widget.mY, widget.mWidth, widget.mHeight);
    }

    /**
     * Scales the page-space rectangle into screen space, truncating each value to an int.
     */
    private Hotzone createHotzone(Dimension dim, final int offsetRightPage) {
        final float scaleFactor = getScaleFactor();
        Hotzone hotzone = new Hotzone();
        hotzone.mX = calcHotzoneXPosition(scaleFactor, dim.mX, offsetRightPage);
        hotzone.mY = (int) (dim.mY * scaleFactor);
        hotzone.mWidth = (int) (dim.mWidth * scaleFactor);
        hotzone.mHeight = (int) (dim.mHeight * scaleFactor);
        return hotzone;
    }

    /**
     * The right page is moved by half the screen width, minus the container's left offset.
     * Example: screen 2000x1200 and page 800x1000 give a scale of 1.2 and a left offset of 520, so
     * a control at x = 100 ends up at 120 + 1000 - 520 = 600.
     */
    private int calcHotzoneXPosition(float scaleFactor, final int x, final int offsetRightPage) {
        return offsetRightPage == 0 ?
            (int) (x * scaleFactor) :
            (int) (x * scaleFactor) + offsetRightPage - calcInitialLeftOffset(scaleFactor);
    }

    private void initWidgetControlHotzones(Widget widget, int screenOffset) {
        for (final WidgetControl widgetControl : widget.getWidgetControls()) {
            Hotzone hotzone = createHotzone(createDimension(widgetControl), screenOffset);
            hotzone.setWidget(widget);
            hotzone.setWidgetControl(widgetControl);
            mHotzones.add(hotzone);
        }
    }

    private Dimension createDimension(WidgetControl widgetControl) {
        return new Dimension(widgetControl.mX, widgetControl.mY, widgetControl.mWidth, widgetControl.mHeight);
    }

    private void addHotzonesIfAllowed() {
        if (isViewAttached()) {
            addHotzones();
        }
    }

    /**
     * Passes the shared synchronized list itself, which is what the presenter later searches on
     * taps.
     */
    private void addHotzones() {
        getView().addHotzones(mHotzones);
    }

    private void loadDoublePageHotzonesAsync(long leftPageId, long rightPageId) {
        AsyncDatabaseHelper.getAllWidgetsOfDoublePage(
            leftPageId,
            rightPageId,
            new AutomaticInvokerTaskListener<List<List<Widget>>>() {
                @Override
                public void onTaskFinished(List<List<Widget>> doublePageWidgets) {
                    initDoublePageHotzonesAsync(doublePageWidgets);
                }
            });
    }

    private void initDoublePageHotzonesAsync(final List<List<Widget>> widgets) {
        Utils.executeBackgroundTask(new AutomaticInvokerTask<Void>(createInitHotzonesTaskListener()) {
            @Override
            protected Void doInBackground() throws Exception {
                initDoublePageHotzones(widgets);
                return null;
            }
        });
    }

    /**
     * Expects the outer list to hold the left page at index 0 and the right page at index 1, and
     * fails with an IndexOutOfBoundsException if there are fewer than two.
     */
    private void initDoublePageHotzones(final List<List<Widget>> widgets) {
        final List<Widget> leftPageWidgets = widgets.get(0);
        initHotzones(leftPageWidgets);

        int offsetRightPage = mScreenDimension.mWidth / 2;

        final List<Widget> rightPageWidgets = widgets.get(1);
        initHotzones(rightPageWidgets, offsetRightPage);
    }

    @Override
    public void tryRegisterEventBus() {
        super.tryRegisterEventBus();
    }

    @Override
    public void tryUnregisterEventBus() {
        super.tryUnregisterEventBus();
    }

    @Subscribe
    public void onTransformPage(final TransformPageEvent event) {
        transformHotzonesIfAllowed(event.mScale, event.mTranslationX, event.mTranslationY);
    }

    private void transformHotzonesIfAllowed(float scale, float translationX, float translationY) {
        // Every attached presenter gets each bus event, so the visibility check limits transforms
        // to the container the user is looking at.
        if (isViewAttached() && getView().isVisibleToUser()) {
            getView().transformHotzonesContainer(scale, translationX, translationY);
        }
    }

    @Subscribe
    public void onReaderPageClicked(final ReaderPageClickedEvent event) {
        if (isViewAttached() && getView().isVisibleToUser()) {
            handleReaderPageClicked(event.mX, event.mY);
        }
    }

    /*
     * The translation of the hotzone container can be negative
     * when reaching the top/left border and moving further.
     * To adapt this we clip the translation to values of 0 and higher.
     */
    private void handleReaderPageClicked(int x, int y) {
        final HotzonesContainerView view = getView();
        // Example: with translations of -40 and 100, a tap at (500, 300) is tested at (500, 200).
        final float posX = getAdaptedTranslation(view.getTranslationX());
        final float posY = getAdaptedTranslation(view.getTranslationY());

        boolean foundHotspot = false;

        // Reverse iteration so that lastly added hotzones are checked first.
        for (int i = mHotzones.size() - 1; i >= 0; i--) {
            final Hotzone hotzone = mHotzones.get(i);
            // The tap is converted from screen coordinates to container coordinates by subtracting
            // the clipped translation.
            if (hotzone.contains((int) (x - posX), (int) (y - posY))) {
                // A video hotzone that has no icon is skipped while a video is showing, so the
                // search carries on to earlier hotzones beneath it.
                if (!isVisibleVideoHotzone(hotzone, view)) {
                    EventBusProvider.getInstance().post(new HotzoneClickedEvent(hotzone));
                    foundHotspot = true;
                    break;
                }
            }
        }

        // Highlighting happens only on a miss, and only when both the user preference and the
        // branding flag allow it; the missed event is posted together with it.
        if (shouldShowHotzones(foundHotspot)) {
            view.handleShowHotzones();
            EventBusProvider.getInstance().post(new HotzonesMissedEvent());
        }
    }

    private float getAdaptedTranslation(final float translation) {
        return translation < 0 ? 0 : translation;
    }

    /**
     * True only for a video hotzone without an icon, and only while the view reports a video as
     * visible.
     */
    private boolean isVisibleVideoHotzone(final Hotzone hotzone, final HotzonesContainerView view) {
        return hotzone.getType() == WidgetType.VIDEO &&
               !hotzone.hasIcon() &&
               view.isVideoViewVisible();
    }

    private boolean shouldShowHotzones(final boolean foundHotspot) {
        return !foundHotspot &&
                PreferencesHelper.isHotzonesHighlightedEnabled() &&
                Branding.getBoolean("reader_hotzone_highlighting_enabled");
    }

    @Subscribe
    public void onToggleVideoView(final ToggleVideoViewEvent event) {
        if (isViewAttached() && getView().isVisibleToUser()) {
            toggleVideoView(event.mWidgetId, event.mVideoPath);
        }
    }

    /**
     * While any video is showing, every video view is removed and all pause icons revert to play,
     * whatever the widget id; otherwise the requested video is shown and its icon becomes pause.
     */
    private void toggleVideoView(final long widgetId, final String videoPath) {
        final HotzonesContainerView view = getView();
        if (view.isVideoViewVisible()) {
            view.removeAllVideoViews();
            view.changePauseWidgetIconsToPlay();
        } else {
            view.tryShowVideoView(widgetId, videoPath);
            view.trySetWidgetIcon(widgetId, R.string.icon_widget_pause);
        }
    }

    @Subscribe
    public void onSetWidgetIcon(final SetWidgetIconEvent event) {
        if (isViewAttached() && getView().isVisibleToUser()) {
            getView().trySetWidgetIcon(event.mWidgetId, event.mIconResId);
        }
    }

    @Subscribe
    public void onSetWidgetIconInProgress(final SetWidgetIconInProgressEvent event) {
        if (isViewAttached() && getView().isVisibleToUser()) {
            getView().trySetWidgetIconInProgress(event.mWidgetId);
        }
    }

    @Subscribe
    public void onPageSelected(final PageSelectedEvent event) {
        // Unlike the other handlers, this one and the search animation need only an attached view,
        // not one that is visible to the user.
        if (isViewAttached()) {
            getView().animateWidgetIconSonarsWithDelay(300);
        }
    }

    @Subscribe
    public void onAnimateHotzone(final AnimateSearchHotzoneEvent event) {
        if (isViewAttached()) {
            getView().animateSearchHotzone(event.mWidgetId);
        }
    }
}
