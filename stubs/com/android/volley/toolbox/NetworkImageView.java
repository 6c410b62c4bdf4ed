// Stand-in for the project's own fork of Volley's NetworkImageView (the library's class is left
// out of the classpath): loads an URL through Volley's ImageLoader and reports the loaded bitmap.
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {

    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bm);
    }

    public boolean mShouldReloadOnLayout = true;
    // While true, a response delivered at once from the cache is applied on the next loop pass
    // instead of inside get() (which may run in a layout pass); false applies it right away.
    public boolean mIgnoreIsImmediate = true;

    private String mUrl;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageContainer mImageContainer;
    private OnImageLoadedListener mOnImageLoadedListener;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        mOnImageLoadedListener = listener;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImage();
    }

    private void loadImage() {
        if (mImageContainer != null) {
            if (TextUtils.equals(mImageContainer.getRequestUrl(), mUrl)) {
                return;
            }
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        if (TextUtils.isEmpty(mUrl)) {
            setImageDrawable(null);
            return;
        }
        // Requested even at a 0 x 0 size here; Volley's NetworkImageView waits for a laid-out size
        // unless it wraps its content.
        mImageContainer = mImageLoader.get(mUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                if (isImmediate && mIgnoreIsImmediate) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            applyBitmap(response.getBitmap());
                        }
                    });
                } else {
                    applyBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // keeps the current image
            }
        }, getWidth(), getHeight());
    }

    // An immediate response without a bitmap only means the request is on its way.
    private void applyBitmap(Bitmap bm) {
        if (bm == null) {
            return;
        }
        setImageBitmap(bm);
        if (mOnImageLoadedListener != null) {
            mOnImageLoadedListener.onImageLoaded(bm);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Nothing to reload before setImageUrl.
        if (mShouldReloadOnLayout && mImageLoader != null) {
            loadImage();
        }
    }
}
