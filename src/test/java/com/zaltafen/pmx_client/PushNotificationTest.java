/*
 * Delivers push messages the way the GCM receive broadcast brings them in. It then checks the
 * notifications GCMIntentService posts and the screen a tap on them opens. The deliver helper
 * sends the broadcast and idles the looper so the receiver runs. It then takes the service intent
 * the receiver started, handles that intent synchronously, and returns every notification posted
 * so far. These tests use no server.
 */
package com.zaltafen.pmx_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zaltafen.pmx_client.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private List<Notification> deliver(Intent intent) {
        mApp.sendBroadcast(intent.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent serviceIntent = shadowOf(mApp).getNextStartedService();
        // The receiver must hand the message on to GCMIntentService rather than handle it itself.
        assertEquals(GCMIntentService.class.getName(), serviceIntent.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, serviceIntent).handleIntent();
        // Returns all notifications posted during the test, not just the newest one.
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void messageNotificationOpensMainActivityWithTheMessage() {
        List<Notification> notifications = deliver(new Intent().putExtra("message", "New edition out"));
        assertEquals(1, notifications.size());
        assertEquals("New edition out", text(notifications.get(0)));
        // This is the intent the notification's PendingIntent launches when it is tapped.
        Intent opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // The message must appear both when MainActivity is created from the intent and when an
        // already running MainActivity receives it through newIntent.
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, opened).setup();
        assertEquals("New edition out", message(started.get()));
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        running.newIntent(opened);
        assertEquals("New edition out", message(running.get()));
    }

    private static String message(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_main_push_message)).getText().toString();
    }

    @Test
    public void errorsGiveTheirTextsAndAnEmptyIntentPostsNothing() {
        // The receiver always adds its wake lock id, so an intent without extras can only reach the service directly.
        Robolectric.buildIntentService(GCMIntentService.class, new Intent()).handleIntent();
        assertTrue(shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        List<Notification> sendError = deliver(new Intent().putExtra("message_type", "send_error").putExtra("x", "1"));
        // Error types carry no message extra; each type gets its own fixed text prefix instead.
        assertTrue(text(sendError.get(0)).startsWith("Send error: "));
        List<Notification> deleted = deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("x", "1"));
        // Two error notifications have been posted by this point, yet only one is listed, so the
        // second replaces the first.
        assertEquals(1, deleted.size());
        assertTrue(text(deleted.get(0)).startsWith("Deleted messages on server: "));
    }
}
