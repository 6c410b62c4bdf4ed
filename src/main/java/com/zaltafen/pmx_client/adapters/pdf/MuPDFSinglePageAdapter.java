/*
 * Each page of the one document is an item, rendered at the largest size that fits the screen with
 * its aspect ratio kept.
 */
package com.zaltafen.pmx_client.adapters.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.artifex.mupdfdemo.MuPDFCore;

public class MuPDFSinglePageAdapter extends MuPDFBasePageAdapter {

    public MuPDFSinglePageAdapter(Context context, MuPDFCore core) {
        super(context, core);
    }

    @Override
    public int getCount() {
        return mCores[0].countPages();
    }

    @Override
    protected Bitmap renderPage(int position, int maxWidth, int maxHeight) {
        final PointF size = mCores[0].getPageSize(position);
        final float scale = getFitScale(size, maxWidth, maxHeight);
        // Casting to int truncates, so a side can end up one pixel short of the fit.
        return drawPage(mCores[0], position, (int) (size.x * scale), (int) (size.y * scale));
    }

}
