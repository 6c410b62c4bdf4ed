/*
 * Subclasses supply the item count and renderPage. getItem renders a position on its first request
 * at the display's pixel size and caches the result in a SparseArray. getItem and releaseResources
 * share the adapter's lock, so a render begun off the UI thread and a getView call for the same
 * position don't render that page twice. getView only wraps the cached bitmap in an ImageView.
 */
package com.zaltafen.pmx_client.adapters.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.artifex.mupdfdemo.MuPDFCore;

/**
 * Shows rendered PDF pages as ImageViews; bitmaps fit the screen and are kept until
 * releaseResources.
 */
public abstract class MuPDFBasePageAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final MuPDFCore[] mCores;
    private final SparseArray<Bitmap> mBitmaps = new SparseArray<>();

    protected MuPDFBasePageAdapter(Context context, MuPDFCore... cores) {
        mContext = context;
        mCores = cores;
        // The fragments create the adapter off the UI thread, so the first page is rendered there.
        getItem(0);
    }

    /**
     * Receives the display's width and height in pixels as bounds and returns a new bitmap, which
     * the cache then owns.
     */
    protected abstract Bitmap renderPage(int position, int maxWidth, int maxHeight);

    @Override
    public synchronized Bitmap getItem(int position) {
        Bitmap bitmap = mBitmaps.get(position);
        if (bitmap == null) {
            final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // The size comes from the metrics at the first render, and a cached page keeps that
            // size after a rotation.
            bitmap = renderPage(position, metrics.widthPixels, metrics.heightPixels);
            mBitmaps.put(position, bitmap);
        }
        return bitmap;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused convertView avoids creating a new ImageView for every row.
        final ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(getItem(position));
        return imageView;
    }

    public synchronized void releaseResources() {
        for (final MuPDFCore core : mCores) {
            core.onDestroy();
        }
        // Recycled bitmaps can't be drawn, so no view may still show them when this runs.
        for (int i = 0; i < mBitmaps.size(); i++) {
            mBitmaps.valueAt(i).recycle();
        }
        mBitmaps.clear();
    }

    protected static float getFitScale(PointF size, float maxWidth, float maxHeight) {
        // E.g. a 600x800 page on a 1080x1920 screen gives min(1.8, 2.4) = 1.8, so the bitmap is
        // 1080x1440.
        return Math.min(maxWidth / size.x, maxHeight / size.y);
    }

    protected static Bitmap drawPage(MuPDFCore core, int page, int width, int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        core.drawPage(bitmap, page, width, height, 0, 0, width, height);
        return bitmap;
    }

}
