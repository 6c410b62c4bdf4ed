/*
 * Installed by register, which wraps whatever default handler exists at that moment; it stays in
 * effect only until something else replaces the default. On a crash the file is written
 * synchronously on the crashing thread, and only then does the wrapped handler run.
 */
package com.zaltafen.pmx_client.utils.crashreport;

import android.util.Log;

import com.zaltafen.pmx_client.PMXApplication;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception's stack trace to crash_<time>.txt in the app's files dir, then
 * hands the exception on to the handler that was set before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private static final String LOG_TAG = ExceptionHandler.class.getSimpleName();

	private final Thread.UncaughtExceptionHandler mPreviousHandler;

	private ExceptionHandler(Thread.UncaughtExceptionHandler previousHandler)
	{
		mPreviousHandler = previousHandler;
	}

	public static void register()
	{
		// Each call wraps the current default again, so registering twice writes two files per
		// crash.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		writeStackTrace(throwable);

		if (mPreviousHandler != null)
		{
			mPreviousHandler.uncaughtException(thread, throwable);
		}
	}

	private void writeStackTrace(Throwable throwable)
	{
		try
		{
			// Millisecond timestamps keep crash files from overwriting each other.
			PrintWriter writer = new PrintWriter(new File(PMXApplication.getInstance().getFilesDir(), "crash_" + System.currentTimeMillis() + ".txt"));
			throwable.printStackTrace(writer);
			writer.close();
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, ":: writeStackTrace ::", e);
		}
	}
}
