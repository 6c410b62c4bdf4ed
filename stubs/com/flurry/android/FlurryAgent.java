// Stand-in for the Flurry analytics agent: events are only logged.
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {

    private static final String LOG_TAG = "FlurryAgent";

    public static void logEvent(String eventId) {
        Log.d(LOG_TAG, eventId);
    }
}
