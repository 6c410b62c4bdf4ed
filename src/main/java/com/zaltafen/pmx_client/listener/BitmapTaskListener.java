/*
 * Callback pair: a loaded bitmap, or a failure with no detail.
 */
package com.zaltafen.pmx_client.listener;

import android.graphics.Bitmap;

public interface BitmapTaskListener
{
	void onBitmapLoaded(Bitmap bitmap);

	void onBitmapLoadingFailed();
}
