/*
 * Hosts one page view from an Adapter and zooms it only through the view's scale and translation
 * about a top-left pivot. A ScaleGestureDetector drives pinch zoom; a GestureDetector drives
 * double-tap zoom, panning and single taps. Each zoom or pan ends in translateTo, which clamps the
 * translation and posts a TransformPageEvent. Confirmed single taps post a ReaderPageClickedEvent.
 * setAdapter must be called before setDisplayedViewIndex.
 */
package com.zaltafen.pmx_client.views.pdf;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.ottoevents.ReaderPageClickedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.TransformPageEvent;

/**
 * Shows one view of its adapter, zoomable by pinch and double tap and pannable while zoomed.
 * Taps and transformations are posted on the event bus like the JPG pages do.
 */
public class PDFReaderView extends FrameLayout {

    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ProgressBar mProgressBar;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final GestureDetector mGestureDetector;
    private Adapter mAdapter;
    private View mPageView;
    private boolean mIsZoomEnabled;
    private boolean mIsProgressIndicatorEnabled;
    /**
     * This is the upper bound in zoomTo; a value above DOUBLE_TAP_SCALE lets pinches go further
     * than a double tap.
     */
    private float mMaxScale = DOUBLE_TAP_SCALE;
    private float mScale = 1;

    public PDFReaderView(Context context) {
        super(context);
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updateProgressIndicator();
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply: at 1.5x, a pinch factor of 2 asks for 3x, which zoomTo clamps
                // to mMaxScale.
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                postPageClicked(event.getX(), event.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (mIsZoomEnabled) {
                    // Toggles: any scale above 1 goes back to 1, and otherwise the view zooms to
                    // 2x around the tap.
                    zoomTo(mScale > 1 ? 1 : DOUBLE_TAP_SCALE, event.getX(), event.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 the clamp range in translateTo is 0..0, so there is nothing to pan.
                if (mPageView == null || mScale <= 1) {
                    return false;
                }
                // distanceX is the previous position minus the current one, so subtracting it
                // makes the page follow the finger.
                translateTo(mPageView.getTranslationX() - distanceX, mPageView.getTranslationY() - distanceY);
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    public void setDisplayedViewIndex(int index) {
        if (mPageView != null) {
            removeView(mPageView);
        }
        // A new, untransformed view.
        mPageView = mAdapter.getView(index, null, this);
        // With a top-left pivot, translation alone places the scaled view, which the focus math in
        // zoomTo and the clamp in translateTo assume.
        mPageView.setPivotX(0);
        mPageView.setPivotY(0);
        mScale = 1;
        addView(mPageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateProgressIndicator();
    }

    public void setIsZoomEnabled(boolean isZoomEnabled) {
        mIsZoomEnabled = isZoomEnabled;
    }

    public void setIsProgressIndicatorEnabled(boolean isProgressIndicatorEnabled) {
        mIsProgressIndicatorEnabled = isProgressIndicatorEnabled;
        updateProgressIndicator();
    }

    private void updateProgressIndicator() {
        // Shown while no page view is there.
        mProgressBar.setVisibility(mIsProgressIndicatorEnabled && mPageView == null ? VISIBLE : GONE);
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void zoomOut() {
        // Posts only when zoomed: the event reaches the hotzones of whichever page is shown.
        if (mPageView != null && mScale > 1) {
            // Focus (0,0) yields translation tx * factor, which is then clamped to 0 at scale 1,
            // so the view returns to its original place.
            zoomTo(1, 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsZoomEnabled) {
            mScaleGestureDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Lets a pager swipe only once the zoomed page is panned to its edge.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mPageView == null || mScale <= 1) {
            return false;
        }
        final float translationX = mPageView.getTranslationX();
        // A negative direction means content remains to the left while translationX < 0; a
        // positive direction means content remains to the right until translationX reaches width *
        // (1 - scale). For example, width 1000 at 2x gives the range -1000..0.
        return direction < 0 ? translationX < 0 : translationX > getWidth() * (1 - mScale);
    }

    // The focus point keeps its place.
    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(1, Math.min(scale, mMaxScale));
        final float factor = scale / mScale;
        mScale = scale;
        mPageView.setScaleX(scale);
        mPageView.setScaleY(scale);
        // With the top-left pivot, a content point c shows at t + c * s; keeping the focus f fixed
        // gives t' = f - (f - t) * factor. For example, f = 300, t = -100, going from 1.5x to 3x
        // (factor 2): t' = 300 - 400 * 2 = -500.
        translateTo(focusX - (focusX - mPageView.getTranslationX()) * factor,
                focusY - (focusY - mPageView.getTranslationY()) * factor);
    }

    private void translateTo(float translationX, float translationY) {
        // The limits keep the scaled view over the whole frame: at width * (1 - scale) its right
        // edge meets the frame's right, and at 0 its left edge meets the frame's left.
        mPageView.setTranslationX(Math.max(getWidth() * (1 - mScale), Math.min(translationX, 0)));
        mPageView.setTranslationY(Math.max(getHeight() * (1 - mScale), Math.min(translationY, 0)));
        final RectF pageRect = getPageRect();
        EventBusProvider.getInstance().post(new TransformPageEvent(mScale, pageRect.left, pageRect.top));
    }

    private RectF getPageRect() {
        final RectF rect = new RectF(0, 0, mPageView.getWidth(), mPageView.getHeight());
        final Drawable drawable = mPageView instanceof ImageView ? ((ImageView) mPageView).getDrawable() : null;
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ((ImageView) mPageView).getImageMatrix().mapRect(rect);
        }
        // Scaling about the top-left multiplies each coordinate by mScale, and adding the
        // translation gives frame coordinates: top 50 at 2x with translationY -300 ends at 100 -
        // 300 = -200.
        rect.set(rect.left * mScale, rect.top * mScale, rect.right * mScale, rect.bottom * mScale);
        rect.offset(mPageView.getTranslationX(), mPageView.getTranslationY());
        return rect;
    }

    /**
     * Unscaled page coordinates, plus the page's left/top while positive: the hotzones presenter
     * subtracts its translation clipped to 0.
     */
    private void postPageClicked(float x, float y) {
        if (mPageView == null) {
            return;
        }
        final RectF pageRect = getPageRect();
        // For example, left 40 at 1x with a tap at x 140 gives (140 - 40) / 1 + 40 = 140; left
        // -200 at 2x with a tap at x 100 gives (100 + 200) / 2 + 0 = 150. The int cast truncates
        // toward zero.
        EventBusProvider.getInstance().post(new ReaderPageClickedEvent(
                (int) ((x - pageRect.left) / mScale + Math.max(pageRect.left, 0)),
                (int) ((y - pageRect.top) / mScale + Math.max(pageRect.top, 0))));
    }

}
