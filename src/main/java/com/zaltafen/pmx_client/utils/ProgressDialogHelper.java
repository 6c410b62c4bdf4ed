/*
 * Shows an indeterminate progress dialog with the standard message and tracks it in one static
 * field. Call it on the UI thread.
 */
package com.zaltafen.pmx_client.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.zaltafen.pmx_client.R;

// One progress dialog at a time; showing a new one dismisses the previous.
public class ProgressDialogHelper
{
	private static ProgressDialog mProgressDialog;

	public static void show(Context context, boolean cancelable)
	{
		dismiss();

		// A null title and indeterminate true; cancelable decides whether the back button closes
		// the dialog.
		mProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.progress_dialog_message), true, cancelable);
	}

	public static void dismiss()
	{
		if ( isShowing() )
		{
			mProgressDialog.dismiss();
		}

		// Cleared even when the dialog was already closed, for example by the user, so the field
		// does not hold on to an old dialog.
		mProgressDialog = null;
	}

	public static boolean isShowing()
	{
		return mProgressDialog != null && mProgressDialog.isShowing();
	}
}
