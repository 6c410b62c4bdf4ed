/*
 * Every overload resolves its text on the calling thread and then posts the toast through
 * mHandler. instantiate must run first, or mContext and mHandler are null.
 */
package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts with the application context; callable from any thread, the toast is posted to
 * the main thread.
 */
public class Toaster
{
	private static Context mContext;
	private static Handler mHandler;

	public static void instantiate(Context context)
	{
		// The application context is used so that no activity is kept alive by this static field.
		mContext = context.getApplicationContext();
		// A handler on the main looper lets background threads show toasts, which need a thread
		// with a looper.
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static void toastLong(String message)
	{
		toast(message, Toast.LENGTH_LONG);
	}

	public static void toastLong(int resId, Object... args)
	{
		// The args fill the placeholders of the string resource; for example, a resource "%1$s
		// missing" with "gps" gives "gps missing".
		toast(mContext.getString(resId, args), Toast.LENGTH_LONG);
	}

	public static void toastShort(String message)
	{
		toast(message, Toast.LENGTH_SHORT);
	}

	public static void toastShort(int resId, Object... args)
	{
		toast(mContext.getString(resId, args), Toast.LENGTH_SHORT);
	}

	private static void toast(final String message, final int duration)
	{
		// The toast is posted even when called on the main thread, so it appears only after the
		// current work on that thread finishes.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(mContext, message, duration).show();
			}
		});
	}
}
