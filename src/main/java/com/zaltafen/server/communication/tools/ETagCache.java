/*
 * Each method reaches the preferences through the application instance and gets
 * InstantiationException when there is none; only removeAllETags catches it, and it logs it only
 * in debug mode. saveETag overwrites any earlier ETag for the URL, and getETag returns null for a
 * URL that was never saved.
 */
package com.zaltafen.server.communication.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltafen.pmx_client.PMXApplication;

/**
 * Keeps the last ETag per URL in the "etags" preferences of the application.
 */
public class ETagCache {

    private static final String PREFERENCES_NAME = "etags";

    public static void removeAllETags() {
        try {
            // apply commits to memory at once and writes to disk in the background.
            getPreferences().edit().clear().apply();
        } catch (InstantiationException e) {
            DebugLogger.d(e.getMessage());
        }
    }

    public static String getETag(String url) throws InstantiationException {
        return getPreferences().getString(url, null);
    }

    public static void saveETag(String url, String etag) throws InstantiationException {
        getPreferences().edit().putString(url, etag).apply();
    }

    private static SharedPreferences getPreferences() throws InstantiationException {
        Context context = PMXApplication.getInstance();
        if (context == null) {
            throw new InstantiationException("No application to reach the ETag cache");
        }
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
