/*
 * Keeps a repeating daily broadcast addressed to itself. On each delivery it builds the ping
 * information and hands it to ServerHelper, which sends it only when an auth token is available.
 * setAlarm has to be called to start the cycle; onReceive schedules nothing.
 */
package com.zaltafen.pmx_client.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.zaltafen.pmx_client.models.PingInformation;
import com.zaltafen.pmx_client.utils.ServerHelper;
import com.zaltafen.server.communication.exceptions.BaseServerUrlException;

// Sends the background ping once a day.
public class AlarmReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = AlarmReceiver.class.getSimpleName();

	// Replaces the alarm set by an earlier start: same PendingIntent.
	public static void setAlarm(Context context)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);

		// ELAPSED_REALTIME does not wake the device, so a due alarm waits for the next wake-up;
		// the first ping comes about a day after setAlarm.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			ServerHelper.sendPingInformationToServerIfAuthTokenAvailable( PingInformation.getAsJsonFromBackground() );
		}
		catch (BaseServerUrlException e)
		{
			Log.e(LOG_TAG, ":: onReceive ::", e);
		}
	}
}
