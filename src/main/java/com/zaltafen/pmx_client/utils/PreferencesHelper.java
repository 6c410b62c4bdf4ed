/*
 * Keeps the app's persistent values in the default SharedPreferences of the application.
 * instantiate must run first: it binds the preferences and clears the cached profile. Writes use
 * apply(), so the new value can be read at once while the disk write happens asynchronously. The
 * profile is stored as raw JSON and parsed lazily into mProfile; setProfileJson clears the cache
 * so the next read parses the new JSON.
 */
package com.zaltafen.pmx_client.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.models.profile.Profile;
import com.zaltafen.server.communication.ApiUrls;
import com.zaltafen.server.communication.exceptions.ApiNotInitializedException;

import java.io.StringReader;
import java.util.UUID;

/**
 * Values kept across app starts, in the default preferences of the application.
 */
public class PreferencesHelper
{
	private static final String LOG_TAG = PreferencesHelper.class.getSimpleName();

	/**
	 * These strings are the stored key names; renaming one loses any value saved under the old
	 * name.
	 */
	private static final String KEY_AUTH_TOKEN = "auth_token";
	private static final String KEY_API_URLS = "api_urls";
	private static final String KEY_USER_LOGGED_IN = "user_logged_in";
	private static final String KEY_PROFILE = "profile";
	private static final String KEY_HOTZONES_HIGHLIGHTED = "hotzones_highlighted";
	private static final String KEY_GCM_REGISTRATION_ID = "gcm_registration_id";
	private static final String KEY_APP_VERSION = "app_version";
	private static final String KEY_DEVICE_UUID = "device_uuid";

	private static SharedPreferences mPreferences;

	// parsed once per stored JSON
	private static Profile mProfile;

	public static void instantiate()
	{
		mPreferences = PreferenceManager.getDefaultSharedPreferences(PMXApplication.getInstance());
		mProfile = null;
	}

	public static String getAuthToken()
	{
		// Null when no token has ever been stored.
		return mPreferences.getString(KEY_AUTH_TOKEN, null);
	}

	public static void setAuthToken(String authToken)
	{
		putString(KEY_AUTH_TOKEN, authToken);
	}

	public static ApiUrls getApiUrls() throws ApiNotInitializedException
	{
		String json = mPreferences.getString(KEY_API_URLS, null);

		// Throws instead of returning null, so callers cannot go on without the URLs.
		if (json == null)
		{
			throw new ApiNotInitializedException("The server's API urls are not known yet");
		}

		// A new Gson is created and the stored JSON is parsed again on every call.
		return new Gson().fromJson(json, ApiUrls.class);
	}

	public static void setApiUrls(ApiUrls apiUrls)
	{
		putString(KEY_API_URLS, new Gson().toJson(apiUrls));
	}

	public static boolean isUserLoggedIn()
	{
		return mPreferences.getBoolean(KEY_USER_LOGGED_IN, false);
	}

	public static void setUserLoggedIn(boolean isLoggedIn)
	{
		mPreferences.edit().putBoolean(KEY_USER_LOGGED_IN, isLoggedIn).apply();
	}

	public static String getCdnUrl()
	{
		Profile profile = getProfile();
		// Null when no profile is stored or the stored JSON failed to parse.
		return profile == null ? null : profile.mCdnUrl;
	}

	/**
	 * Synchronized with setProfileJson, so a parse of the old JSON cannot land in mProfile after
	 * setProfileJson has cleared it.
	 */
	public static synchronized Profile getProfile()
	{
		String json = mPreferences.getString(KEY_PROFILE, null);

		if (mProfile == null && json != null)
		{
			try
			{
				mProfile = GsonHelper.parseProfileFromReader(new StringReader(json));
			}
			catch (Exception e)
			{
				// On a parse failure the error is logged and mProfile stays null, so the next call
				// tries to parse again.
				Log.e(LOG_TAG, ":: getProfile ::", e);
			}
		}

		return mProfile;
	}

	public static synchronized void setProfileJson(String json)
	{
		// The write comes before the clear; since apply updates memory immediately, the next
		// getProfile parses the new JSON.
		putString(KEY_PROFILE, json);
		mProfile = null;
	}

	public static boolean isHotzonesHighlightedEnabled()
	{
		// Defaults to true, so highlighting is on until it is explicitly stored as false.
		return mPreferences.getBoolean(KEY_HOTZONES_HIGHLIGHTED, true);
	}

	public static String getGcmRegistrationId()
	{
		return mPreferences.getString(KEY_GCM_REGISTRATION_ID, null);
	}

	public static void setGcmRegistrationId(String registrationId)
	{
		putString(KEY_GCM_REGISTRATION_ID, registrationId);
	}

	public static int getAppVersion()
	{
		// Integer.MIN_VALUE is the default that means "never stored"; GcmHelper compares the
		// result against the running version code.
		return mPreferences.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
	}

	public static void setAppVersion(int appVersion)
	{
		mPreferences.edit().putInt(KEY_APP_VERSION, appVersion).apply();
	}

	/**
	 * A random id for this installation, created on first use.
	 */
	public static synchronized String getDeviceUuid()
	{
		// Synchronized so that two threads calling at the same time cannot each create and store a
		// different id.
		String uuid = mPreferences.getString(KEY_DEVICE_UUID, null);

		if (uuid == null)
		{
			uuid = UUID.randomUUID().toString();
			putString(KEY_DEVICE_UUID, uuid);
		}

		return uuid;
	}

	private static void putString(String key, String value)
	{
		// apply() writes to disk asynchronously, and a failed disk write is not reported.
		mPreferences.edit().putString(key, value).apply();
	}
}
