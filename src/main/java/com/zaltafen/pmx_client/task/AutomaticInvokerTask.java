package com.zaltafen.pmx_client.task;

import android.os.AsyncTask;

import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;

/**
 * Runs doInBackground() off the UI thread and hands its result, or the exception it threw, to the
 * listener on the UI thread.
 */
public abstract class AutomaticInvokerTask<T> extends AsyncTask<Void, Void, T>
{
	private final AutomaticInvokerTaskListener<T> mListener;

	private Exception mException;

	public AutomaticInvokerTask(AutomaticInvokerTaskListener<T> listener)
	{
		mListener = listener;
	}

	/**
	 * Implementations may throw; the exception then reaches onTaskFailed instead of ending up on
	 * the worker thread.
	 */
	protected abstract T doInBackground() throws Exception;

	@Override
	protected final T doInBackground(Void... params)
	{
		try
		{
			return doInBackground();
		}
		catch (Exception e)
		{
			// Kept in a field because this method can only return T. onPostExecute reads it on the
			// UI thread after this has returned.
			mException = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result)
	{
		if (mException != null)
		{
			mListener.onTaskFailed(mException);
		}
		else
		{
			mListener.onTaskFinished(result);
		}
	}
}
