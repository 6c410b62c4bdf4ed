package com.zaltafen.pmx_client.listener;

import android.util.Log;

public abstract class AutomaticInvokerTaskListener<T>
{
	private static final String LOG_TAG = AutomaticInvokerTaskListener.class.getSimpleName();

	/**
	 * Receives doInBackground's result on the UI thread, where views may be touched.
	 */
	public abstract void onTaskFinished(T result);

	// Failures are only logged unless a listener overrides this.
	public void onTaskFailed(Exception e)
	{
		Log.e(LOG_TAG, ":: onTaskFailed ::", e);
	}
}
