/*
 * Asks for one runtime permission and reports the outcome to a Listener. If the permission is
 * already held, the result is immediate. Otherwise an explanation dialog comes first when the
 * platform advises one, or the permission is requested directly. The answer arrives in
 * onRequestPermissionsResult, which the activity must forward, and goes to the listener stored by
 * the latest checkPermission call.
 */
package com.zaltafen.pmx_client.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission check for one permission at a time. The activity forwards
 * onRequestPermissionsResult here.
 */
public class PermissionHelper
{
	// below 256, so FragmentActivity doesn't take it for a fragment's request
	private static final int REQUEST_CODE_PERMISSION = 100;

	private final Activity mActivity;
	private final int mExplanationDialogTitleResId;
	private final int mExplanationDialogMessageResId;

	/**
	 * Replaced on every checkPermission call, so a result goes to whichever listener was set last.
	 */
	private Listener mListener;

	private PermissionHelper(Builder builder)
	{
		mActivity = builder.mActivity;
		mExplanationDialogTitleResId = builder.mExplanationDialogTitleResId;
		mExplanationDialogMessageResId = builder.mExplanationDialogMessageResId;
	}

	public void checkPermission(String permission, Listener listener)
	{
		mListener = listener;

		// Already granted: no request is made and the listener is called synchronously.
		if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED)
		{
			listener.onPermissionGranted();
		}
		else if ( ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission) )
		{
			showExplanationDialog(permission);
		}
		else
		{
			requestPermission(permission);
		}
	}

	private void showExplanationDialog(final String permission)
	{
		// not cancelable: the request must follow, or the listener would never hear back
		new AlertDialog.Builder(mActivity)
				.setTitle(mExplanationDialogTitleResId)
				.setMessage(mExplanationDialogMessageResId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						requestPermission(permission);
					}
				})
				.show();
	}

	private void requestPermission(String permission)
	{
		// The array has a single element, so grantResults[0] is the result for this permission.
		ActivityCompat.requestPermissions(mActivity, new String[] { permission }, REQUEST_CODE_PERMISSION);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Other request codes belong to other requests in the activity and are ignored.
		if (requestCode != REQUEST_CODE_PERMISSION || mListener == null)
		{
			return;
		}

		// An empty result array, as delivered when the request is interrupted, is treated as a
		// denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			mListener.onPermissionGranted();
		}
		else
		{
			mListener.onPermissionDenied();
		}
	}

	public static class Builder
	{
		private final Activity mActivity;
		private int mExplanationDialogTitleResId;
		private int mExplanationDialogMessageResId;

		public Builder(Activity activity)
		{
			mActivity = activity;
		}

		public Builder setExplanationDialogTitleResId(int resId)
		{
			mExplanationDialogTitleResId = resId;
			return this;
		}

		public Builder setExplanationDialogMessageResId(int resId)
		{
			mExplanationDialogMessageResId = resId;
			return this;
		}

		public PermissionHelper build()
		{
			return new PermissionHelper(this);
		}
	}

	/**
	 * Callback for the result of checkPermission; exactly one of its methods is called per
	 * completed check.
	 */
	public interface Listener
	{
		void onPermissionGranted();

		void onPermissionDenied();
	}
}
