/*
 * Reads branding flags and strings from the app's resources by name at run time, using the context
 * stored by instantiate. instantiate must run before any getter, or mContext is null. A name with
 * no matching resource gives identifier 0, and the lookup then throws Resources.NotFoundException.
 */
package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.view.View;

/**
 * Branding values from res/values/branding.xml, looked up by name.
 */
public class Branding
{
	private static Context mContext;

	public static void instantiate(Context context)
	{
		mContext = context;
	}

	public static String getString(String name)
	{
		return mContext.getString(getIdentifier(name, "string"));
	}

	public static boolean getBoolean(String name)
	{
		return mContext.getResources().getBoolean(getIdentifier(name, "bool"));
	}

	public static int getVisibilityForBoolean(String name)
	{
		// A false flag gives GONE rather than INVISIBLE, so the hidden view takes no layout space.
		return getBoolean(name) ? View.VISIBLE : View.GONE;
	}

	public static boolean isTestingApp()
	{
		return getBoolean("testing_app");
	}

	public static boolean isDebug()
	{
		return getBoolean("debug");
	}

	public static boolean isDebugLoggingEnabled()
	{
		return getBoolean("debug_logging_enabled");
	}

	public static boolean isDevelopmentApp()
	{
		return getBoolean("development_app");
	}

	public static boolean isAmazonAppStore()
	{
		// The comparison is exact and case-sensitive, so a value of "Amazon" does not match.
		return "amazon".equals(getString("app_store"));
	}

	public static boolean isGoogleAppStore()
	{
		return "google".equals(getString("app_store"));
	}

	public static float getReaderMaxZoomScale()
	{
		// The value is stored as a string resource and parsed, for example "3.0" gives 3.0f; text
		// that is not a number throws NumberFormatException.
		return Float.parseFloat(getString("reader_max_zoom_scale"));
	}

	private static int getIdentifier(String name, String type)
	{
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
}
