/*
 * On each connectivity change, checks the current network and shows a long toast only when the
 * connection is gone; regaining a connection shows nothing.
 */
package com.zaltafen.pmx_client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltafen.pmx_client.R;

// Registered by PMXApplication for CONNECTIVITY_CHANGE.
public class NetworkStateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ( !NetworkHelper.isNetworkAvailable() )
		{
			Toaster.toastLong(R.string.toast_connection_lost);
		}
	}
}
