// Stand-in for the project's fork of PhotoView: an ImageView whose content zooms and pans through
// a PhotoViewAttacher; the view itself stays ScaleType.MATRIX.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        super(context);
        mAttacher = new PhotoViewAttacher(this);
    }

    // Before the attacher exists (in the constructors) only MATRIX reaches ImageView; later types
    // set the base fit.
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (mAttacher == null) {
            super.setScaleType(scaleType);
        } else {
            mAttacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    // the display matrix: base fit plus zoom and pan
    @Override
    public Matrix getImageMatrix() {
        return mAttacher.getDrawMatrix();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return mAttacher.canScrollHorizontally(direction);
    }

    public float getScale() {
        return mAttacher.getScale();
    }

    public void setScale(float scale, boolean animate) {
        mAttacher.setScale(scale, animate);
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        mAttacher.setScale(scale, focalX, focalY, animate);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mAttacher.setOnDoubleTapListener(listener);
    }

    public void setOnScaleChangeListener(PhotoViewAttacher.OnScaleChangeListener listener) {
        mAttacher.setOnScaleChangeListener(listener);
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        mAttacher.setOnMatrixChangeListener(listener);
    }

    public void setHorizontalDragEnabled(boolean enabled) {
        mAttacher.setHorizontalDragEnabled(enabled);
    }
}
