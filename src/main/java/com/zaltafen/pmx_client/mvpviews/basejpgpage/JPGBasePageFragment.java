/*
 * Shows a page as a zoomable PhotoView image that starts hidden and fades in once its decrypted
 * bitmap has loaded, then hides the placeholder views. initViews builds the image view and wires
 * its tap, scale and matrix listeners, so it must run before the load methods. Single taps are
 * mapped from view coordinates back to unscaled page coordinates and posted on the event bus. Each
 * matrix change posts the current scale and the image's top-left offset. The image view's alpha
 * doubles as the loaded flag: it stays zero until the fade-in begins.
 */
package com.zaltafen.pmx_client.mvpviews.basejpgpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltafen.pmx_client.listener.BitmapTaskListener;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePageFragment;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.io.BitmapLoader;
import com.zaltafen.pmx_client.utils.ottoevents.ReaderPageClickedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.TransformPageEvent;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class JPGBasePageFragment
        extends BasePageFragment
        implements JPGBasePageView, BitmapTaskListener {

    /**
     * Created in initViews; null before that, which zoomOutReaderView guards against.
     */
    protected PhotoView mPageImageView;

    @Override
    protected void initViews() {
        super.initViews();
        addPageImageViewToLayout();
        setOnDoubleTapListener();
        setOnScaleChangeListener();
        setOnMatrixChangeListener();
    }

    @SuppressWarnings("deprecation")
    private void addPageImageViewToLayout() {
        mPageImageView = new PhotoView(mContext);
        mPageImageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPageImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Alpha 0 marks the page as not yet loaded; loadPageImageAsyncIfNeeded checks it to avoid
        // loading the bitmap again.
        mPageImageView.setAlpha(0.0f);
        mPageImageView.setVisibility(View.GONE);
        mLayout.addView(mPageImageView);
    }

    private void setOnDoubleTapListener() {
        mPageImageView.setOnDoubleTapListener(
                new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                        handleSingleTap(motionEvent);
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent motionEvent) {
                        handleDoubleTap(motionEvent);
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                        return false;
                    }
                });
    }

    private void handleSingleTap(MotionEvent motionEvent) {
        float scale = mPageImageView.getScale();
        // A graphics Matrix holds nine values; only the two translation entries are read, since
        // the scale comes from getScale.
        float[] matrixValues = new float[9];
        mPageImageView.getImageMatrix().getValues(matrixValues);
        EventBusProvider.getInstance().post(new ReaderPageClickedEvent(
                getTransformedX(motionEvent.getX(), matrixValues[Matrix.MTRANS_X], scale),
                getTransformedY(motionEvent.getY(), matrixValues[Matrix.MTRANS_Y], scale)));
    }

    /**
     * Example: a tap at x 300 with translation 50 and scale 2 gives (300 - 50) / 2 + 50 = 175.
     * With translation -100 the image is panned past the edge, so nothing is added back: (300 +
     * 100) / 2 + 0 = 200.
     */
    private int getTransformedX(float clickedX, float translationX, float scale) {
        // A positive translation means the image is inset within the view; it is added back
        // unscaled, as the hotzones container subtracts it unscaled (see PDFReaderView).
        return (int) ((clickedX - translationX) / scale + Math.max(translationX, 0));
    }

    private int getTransformedY(float clickedY, float translationY, float scale) {
        return (int) ((clickedY - translationY) / scale + Math.max(translationY, 0));
    }

    protected void handleDoubleTap(MotionEvent motionEvent) {
        // Toggles the zoom: any scale above 1 returns to 1, otherwise the image zooms to 2,
        // animated around the tapped point.
        mPageImageView.setScale(mPageImageView.getScale() > 1f ? 1f : 2f,
                motionEvent.getX(), motionEvent.getY(), true);
    }

    private void setOnScaleChangeListener() {
        mPageImageView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // Any scale change, zooming in or out, turns horizontal dragging back on in the
                // image view.
                mPageImageView.setHorizontalDragEnabled(true);
            }
        });
    }

    private void setOnMatrixChangeListener() {
        mPageImageView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                // rect is the displayed image's bounds, so left and top are its offset in view
                // coordinates; they are posted together with the current scale.
                EventBusProvider.getInstance().post(new TransformPageEvent(
                        mPageImageView.getScale(), rect.left, rect.top));
            }
        });
    }

    @Override
    public void loadPageImageAsyncIfNeeded(String... pathsToFiles) {
        // The exact comparison holds because alpha is set to exactly 0.0f at creation; once the
        // fade-in raises it, later calls skip the reload.
        if (mPageImageView.getAlpha() == 0.0f) {
            loadPageImageAsync(pathsToFiles);
        }
    }

    private void loadPageImageAsync(String[] pathsToFiles) {
        // Passes this fragment as the BitmapTaskListener, so the outcome arrives in onBitmapLoaded
        // or onBitmapLoadingFailed.
        BitmapLoader.loadDecryptedPageBitmap(
                mPageImageView, null, this, pathsToFiles);
    }

    @Override
    public void onBitmapLoadingFailed() {
        // intentionally left blank
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The bitmap argument itself is not used here; only the fade-in is started.
        animatePageImageViewIn();
    }

    private void animatePageImageViewIn() {
        // Visibility must be restored first because the view was added as GONE; the placeholders
        // are hidden only when the 200 ms fade ends.
        mPageImageView.setVisibility(View.VISIBLE);
        mPageImageView.animate()
                .alpha(1.0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hidePlaceholderViews();
                    }
                });
    }

    @Override
    public void zoomOutReaderView() {
        // Returns to scale 1 without animation, and does nothing if initViews has not yet created
        // the view.
        if (mPageImageView != null) {
            mPageImageView.setScale(1.0f, false);
        }
    }

}
