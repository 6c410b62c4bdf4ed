package com.zaltafen.pmx_client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zaltafen.pmx_client.GCMIntentService;

/**
 * Hands a push message to GCMIntentService, holding a wake lock until the service completes it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// setClass retargets the received intent, so the service gets the original extras. The
		// service must call completeWakefulIntent to release the wake lock.
		startWakefulService(context, intent.setClass(context, GCMIntentService.class));
		setResultCode(Activity.RESULT_OK);
	}
}
