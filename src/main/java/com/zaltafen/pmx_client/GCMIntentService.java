/*
 * Handles incoming cloud messages on the IntentService worker thread and turns each into a
 * status-bar notification that opens MainActivity with the message text. onHandleIntent reads the
 * message type. Send errors and server-side deletions are shown as text built from the whole
 * extras bundle, while normal messages show their "message" extra. sendNotification is public and
 * static, so other code can post the same kind of notification with any Context.
 */
package com.zaltafen.pmx_client;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zaltafen.pmx_client.activities.MainActivity;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.GcmBroadcastReceiver;

public class GCMIntentService extends IntentService 
{
	// ------
	// INTENT KEYS
	// ------
	private final static String INTENT_KEY_MESSAGE = "message";
	
	private final static String LOG_TAG = GCMIntentService.class.getSimpleName();

	public GCMIntentService() 
	{
		super(Branding.getString("gcm_sender_id"));
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Intents without extras, and types other than the three handled below, post nothing but
		// still reach the completion call at the end.
		if ( (extras != null) && !extras.isEmpty() ) 
		{
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) 
			{
				sendNotification(getBaseContext(), "Send error: " + extras.toString());
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
			{
				sendNotification(getBaseContext(), "Deleted messages on server: " + extras.toString());
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
			{
				sendNotification(getBaseContext(), extras.getString(INTENT_KEY_MESSAGE));
				Log.i(LOG_TAG, "Received: " + extras.toString());
			}
		}

		// Reached on every path, so the wakeful start made for this intent is completed even when
		// nothing was shown.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	public static void sendNotification(Context context, String msg) 
	{
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = createNotification(context, msg);
        
        enableHidingAfterSelection(notification);
        // The fixed id 1 means each new message replaces a notification that is still showing
        // instead of adding another.
        notificationManager.notify(1, notification);
	}

	private static Notification createNotification(Context context, String msg) 
	{
		// FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so a tap carries the
		// newest message extra rather than a stale one; with request code 0, every call here
		// matches the last.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, getNotificationIntent(context, msg), PendingIntent.FLAG_CANCEL_CURRENT);
        
        return (new NotificationCompat.Builder(context))
        	.setContentTitle(context.getString(R.string.app_name))
	        .setContentText(msg)
	        .setSmallIcon(R.drawable.ic_stat_notify)
	        .setContentIntent(contentIntent)
	        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
	        .build();
	}

	private static Intent getNotificationIntent(Context context, String msg) 
	{
		Intent notificationIntent = new Intent(context, MainActivity.class);
        
		notificationIntent.putExtra("intent_key_push_message", msg);
		// If MainActivity is already at the top, SINGLE_TOP hands it this intent through
		// onNewIntent instead of creating a new instance; CLEAR_TOP removes activities stacked
		// above an existing one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		return notificationIntent;
	}

	private static void enableHidingAfterSelection(Notification notification) 
	{
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	}
}
