/*
 * renderPage scales the right page to the left page's height and fits the joined size to the
 * screen. It then draws each page into a temporary bitmap and copies it onto one canvas at its x
 * offset.
 */
package com.zaltafen.pmx_client.adapters.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.artifex.mupdfdemo.MuPDFCore;

/**
 * One view: the first page of the left and the right document side by side, at the same height.
 */
public class MuPDFDoublePageAdapter extends MuPDFBasePageAdapter {

    public MuPDFDoublePageAdapter(Context context, MuPDFCore leftCore, MuPDFCore rightCore) {
        super(context, leftCore, rightCore);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    protected Bitmap renderPage(int position, int maxWidth, int maxHeight) {
        final PointF left = mCores[0].getPageSize(0);
        final PointF right = mCores[1].getPageSize(0);
        // E.g. left 600x800 and right 300x400: the right page becomes 600 wide at height 800, so
        // the spread is 1200x800.
        final PointF spread = new PointF(left.x + right.x * left.y / right.y, left.y);
        final float scale = getFitScale(spread, maxWidth, maxHeight);
        final int height = (int) (spread.y * scale);
        final int leftWidth = (int) (left.x * scale);
        // Taking the right width as the total minus the left keeps the two widths summing to the
        // truncated spread width.
        final int rightWidth = (int) (spread.x * scale) - leftWidth;

        final Bitmap bitmap = Bitmap.createBitmap(leftWidth + rightWidth, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawPageOnto(canvas, mCores[0], leftWidth, height, 0);
        drawPageOnto(canvas, mCores[1], rightWidth, height, leftWidth);
        return bitmap;
    }

    private void drawPageOnto(Canvas canvas, MuPDFCore core, int width, int height, int left) {
        final Bitmap page = drawPage(core, 0, width, height);
        canvas.drawBitmap(page, left, 0, null);
        // Each temporary page bitmap is recycled once copied, and only the joined bitmap is kept.
        page.recycle();
    }

}
