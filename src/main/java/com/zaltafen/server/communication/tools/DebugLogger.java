package com.zaltafen.server.communication.tools;

import android.util.Log;

/**
 * Logs the server communication only while debug mode is on.
 */
public class DebugLogger {

    private static final String LOG_TAG = "ServerCommunication";

    /**
     * False by default, so nothing is logged until setIsInDebugMode(true).
     */
    private static boolean mIsInDebugMode;

    public static void setIsInDebugMode(boolean isInDebugMode) {
        mIsInDebugMode = isInDebugMode;
    }

    public static void d(String message) {
        // The message is still built at the call site while debug mode is off.
        if (mIsInDebugMode) {
            Log.d(LOG_TAG, message);
        }
    }
}
