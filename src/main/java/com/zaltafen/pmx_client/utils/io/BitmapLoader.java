/*
 * loadDecryptedPageBitmap decrypts and decodes on the parallel pool. On success, the listener
 * built by createListener sets the bitmap on the ImageView before calling onBitmapLoaded. On any
 * failure it runs the base failure handling before onBitmapLoadingFailed. Both callbacks arrive
 * through AutomaticInvokerTaskListener.
 */
package com.zaltafen.pmx_client.utils.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.listener.BitmapTaskListener;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;
import com.zaltafen.pmx_client.utils.Utils;

import java.io.IOException;

/**
 * Decodes encrypted page files off the UI thread; two paths give one bitmap with the pages side
 * by side.
 */
public class BitmapLoader
{
	public static void loadDecryptedPageBitmap(final ImageView imageView, final BitmapFactory.Options options,
			final BitmapTaskListener listener, final String... paths)
	{
		Utils.executeBackgroundTask(new AutomaticInvokerTask<Bitmap>(createListener(imageView, listener))
		{
			@Override
			protected Bitmap doInBackground() throws Exception
			{
				// paths needs at least one entry; entries after the second are not used.
				Bitmap bitmap = decode(paths[0], options);
				return (paths.length > 1) ? combine(bitmap, decode(paths[1], options)) : bitmap;
			}
		});
	}

	private static AutomaticInvokerTaskListener<Bitmap> createListener(final ImageView imageView, final BitmapTaskListener listener)
	{
		return new AutomaticInvokerTaskListener<Bitmap>()
		{
			@Override
			public void onTaskFinished(Bitmap bitmap)
			{
				imageView.setImageBitmap(bitmap);
				listener.onBitmapLoaded(bitmap);
			}

			@Override
			public void onTaskFailed(Exception e)
			{
				super.onTaskFailed(e);
				listener.onBitmapLoadingFailed();
			}
		};
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws Exception
	{
		byte[] bytes = new DecryptedByteArrayOutputStream(path).toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

		// decodeByteArray returns null for undecodable data instead of throwing, so this turns
		// that case into a task failure.
		if (bitmap == null)
		{
			throw new IOException("cannot decode " + path);
		}

		return bitmap;
	}

	private static Bitmap combine(Bitmap left, Bitmap right)
	{
		// Width is the sum and height is the taller page: 600x800 and 600x780 give 1200x800,
		// leaving 20 transparent rows under the right page.
		Bitmap bitmap = Bitmap.createBitmap(left.getWidth() + right.getWidth(),
				Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(left, 0, 0, null);
		canvas.drawBitmap(right, left.getWidth(), 0, null);
		left.recycle();
		right.recycle();
		return bitmap;
	}
}
