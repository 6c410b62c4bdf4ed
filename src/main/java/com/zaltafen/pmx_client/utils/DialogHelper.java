/*
 * Shows a CustomAlertDialog built from resource ids for the title, the message and two buttons,
 * and passes the click and dismiss listeners straight through.
 */
package com.zaltafen.pmx_client.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaltafen.pmx_client.views.CustomAlertDialog;

public class DialogHelper
{
	public static void showAlertDialog(Activity activity, int titleResId, int messageResId, int positiveResId, int negativeResId,
			DialogInterface.OnClickListener onClickListener, CustomAlertDialog.OnDismissListener onDismissListener)
	{
		new CustomAlertDialog(activity, titleResId, messageResId, positiveResId, negativeResId, onClickListener, onDismissListener).show();
	}
}
