/*
 * Reports whether the device has an active network that is connected, using the application
 * instance so that callers need no context of their own.
 */
package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltafen.pmx_client.PMXApplication;

public class NetworkHelper
{
	public static boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) PMXApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// The info is null when no network is active, for example in airplane mode; isConnected is
		// false while a network is still connecting.
		return networkInfo != null && networkInfo.isConnected();
	}
}
