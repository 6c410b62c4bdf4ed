// Stand-in for the project's fork of PhotoView's attacher: pinch zoom (1 to 3) and drag of an
// ImageView's content through its image matrix.
package uk.co.senab.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnScaleChangeListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    // base = the fit given by mScaleType, supp = the user's zoom and pan on top of it
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private boolean mHorizontalDragEnabled = true;
    private OnScaleChangeListener mOnScaleChangeListener;
    private OnMatrixChangedListener mOnMatrixChangedListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);
        // Only scrolls reach this detector, so a fast swipe ends where the finger stops. The
        // public PhotoView attacher also flings the content onward with a scroller. It also
        // installs a default double-tap listener that zooms in and out, while here a double tap
        // does nothing until setOnDoubleTapListener is called.
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        return drag(dx, dy);
                    }
                });
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = Math.max(MIN_SCALE,
                                Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                        scaleBy(scale / getScale(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
    }

    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale, boolean animate) {
        setScale(scale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f, animate);
    }

    public void setScale(float scale, final float focalX, final float focalY, boolean animate) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        if (!animate) {
            scaleBy(scale / getScale(), focalX, focalY);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleBy((Float) animation.getAnimatedValue() / getScale(), focalX, focalY);
            }
        });
        animator.start();
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mGestureDetector.setOnDoubleTapListener(listener);
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        mOnScaleChangeListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mOnMatrixChangedListener = listener;
    }

    public void setHorizontalDragEnabled(boolean enabled) {
        mHorizontalDragEnabled = enabled;
    }

    public void setScaleType(ScaleType scaleType) {
        // MATRIX is silently ignored in this stub, whereas the public PhotoView throws when asked
        // for the MATRIX scale type.
        if (scaleType != ScaleType.MATRIX) {
            mScaleType = scaleType;
            update();
        }
    }

    public Matrix getDrawMatrix() {
        return mDrawMatrix;
    }

    // Lets a pager take the swipe only once the image can't move further that way.
    public boolean canScrollHorizontally(int direction) {
        if (!mHorizontalDragEnabled || getScale() <= MIN_SCALE || !updateDisplayRect()) {
            return false;
        }
        return direction < 0 ? mDisplayRect.left < -0.5f
                : mDisplayRect.right > mImageView.getWidth() + 0.5f;
    }

    // Fits the (new) drawable to the view again and drops the zoom.
    public void update() {
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable d = mImageView.getDrawable();
        float viewW = mImageView.getWidth();
        float viewH = mImageView.getHeight();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewW > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewW, viewH);
            switch (mScaleType) {
                case FIT_XY:
                    mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                    break;
                case FIT_START:
                    mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                    break;
                case FIT_END:
                    mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                    break;
                case FIT_CENTER:
                    mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                    break;
                default:
                    float scale = Math.min(viewW / src.width(), viewH / src.height());
                    if (mScaleType == ScaleType.CENTER_CROP) {
                        scale = Math.max(viewW / src.width(), viewH / src.height());
                    } else if (mScaleType == ScaleType.CENTER || scale > 1f) {
                        scale = 1f;
                    }
                    mBaseMatrix.postScale(scale, scale);
                    mBaseMatrix.postTranslate((viewW - src.width() * scale) / 2,
                            (viewH - src.height() * scale) / 2);
            }
        }
        applyMatrix();
    }

    private boolean drag(float dx, float dy) {
        if (mScaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
            return false;
        }
        mSuppMatrix.postTranslate(mHorizontalDragEnabled ? -dx : 0, -dy);
        checkBoundsAndApply();
        return true;
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkBoundsAndApply();
        if (mOnScaleChangeListener != null) {
            mOnScaleChangeListener.onScaleChange(factor, focusX, focusY);
        }
    }

    // Centres content smaller than the view and keeps larger content from leaving an edge free.
    private void checkBoundsAndApply() {
        if (updateDisplayRect()) {
            mSuppMatrix.postTranslate(
                    getBoundsDelta(mDisplayRect.left, mDisplayRect.right, mImageView.getWidth()),
                    getBoundsDelta(mDisplayRect.top, mDisplayRect.bottom, mImageView.getHeight()));
        }
        applyMatrix();
    }

    private float getBoundsDelta(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < viewSize ? viewSize - end : 0;
    }

    private void applyMatrix() {
        boolean hasDrawable = updateDisplayRect();
        mImageView.setImageMatrix(mDrawMatrix);
        if (mOnMatrixChangedListener != null && hasDrawable) {
            mOnMatrixChangedListener.onMatrixChanged(new RectF(mDisplayRect));
        }
    }

    // Updates mDrawMatrix and mDisplayRect; false when there is no drawable.
    private boolean updateDisplayRect() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return false;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
