package com.zaltafen.pmx_client.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * AlertDialog with a positive and a negative button that both go to one click listener. Its own
 * OnDismissListener hears only a dismissal without a button (back, touch outside), never the
 * dismissal that follows a button click.
 */
public class CustomAlertDialog extends AlertDialog
{
	/**
	 * Never reset, so after one click a later dismissal of the same instance stays silent too.
	 */
	private boolean mIsButtonClicked;

	public CustomAlertDialog(Context context, int titleResId, int messageResId, int positiveResId, int negativeResId,
			final DialogInterface.OnClickListener onClickListener, final OnDismissListener onDismissListener)
	{
		super(context);

		setTitle(titleResId);
		setMessage(context.getString(messageResId));

		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Set before forwarding: AlertDialog dismisses itself after a button's listener,
				// and the dismiss listener reads this flag.
				mIsButtonClicked = true;
				onClickListener.onClick(dialog, which);
			}
		};
		setButton(BUTTON_POSITIVE, context.getString(positiveResId), buttonListener);
		setButton(BUTTON_NEGATIVE, context.getString(negativeResId), buttonListener);

		setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// onDismissListener may be null; onClickListener must not be.
				if (!mIsButtonClicked && onDismissListener != null)
				{
					onDismissListener.onDismiss();
				}
			}
		});
	}

	public interface OnDismissListener
	{
		void onDismiss();
	}
}
