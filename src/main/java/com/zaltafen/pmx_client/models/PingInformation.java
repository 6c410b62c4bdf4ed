/*
 * The three public factories differ only in the foreground value: true, false, or null for the
 * account body, which drops the field. Each call builds a new instance, so the device values and
 * the last location are read again every time. Location comes from LocationHelper only when the
 * branding flag gps_enabled is on and a last location exists.
 */
package com.zaltafen.pmx_client.models;

import android.location.Location;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zaltafen.pmx_client.exceptions.LocationNotFoundException;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.LocationHelper;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.VersionMigrator;

/**
 * The device, its location when known and whether the app is in the foreground, as JSON for the
 * server. Null fields are left out.
 */
public class PingInformation
{
	@SerializedName("device")
	private final Device mDevice = new Device();

	@SerializedName("location")
	private final Coordinates mLocation = getLastCoordinates();

	@SerializedName("foreground")
	private final Boolean mIsForeground;

	private PingInformation(Boolean isForeground)
	{
		mIsForeground = isForeground;
	}

	public static String getAsJsonFromForeground()
	{
		return toJson(true);
	}

	public static String getAsJsonFromBackground()
	{
		return toJson(false);
	}

	/**
	 * The body of an account request: device and location, without the foreground flag.
	 */
	public static String getAsJsonForAccount()
	{
		return toJson(null);
	}

	private static String toJson(Boolean isForeground)
	{
		return new Gson().toJson(new PingInformation(isForeground));
	}

	private static Coordinates getLastCoordinates()
	{
		// With the flag off, no location lookup happens at all.
		if ( !Branding.getBoolean("gps_enabled") )
		{
			return null;
		}

		try
		{
			return new Coordinates(LocationHelper.getInstance().getLastLocation());
		}
		catch (LocationNotFoundException e)
		{
			// A missing location only omits the field; the ping is still built.
			return null;
		}
	}

	private static class Device
	{
		@SerializedName("uuid")
		final String mUuid = PreferencesHelper.getDeviceUuid();

		@SerializedName("model")
		final String mModel = Build.MODEL;

		@SerializedName("os_version")
		final String mOsVersion = Build.VERSION.RELEASE;

		@SerializedName("app_version")
		final String mAppVersion = VersionMigrator.getAppVersionName();

		/**
		 * The same constant for every ping from this client.
		 */
		@SerializedName("platform")
		final String mPlatform = "android";
	}

	private static class Coordinates
	{
		@SerializedName("latitude")
		final double mLatitude;

		@SerializedName("longitude")
		final double mLongitude;

		Coordinates(Location location)
		{
			mLatitude = location.getLatitude();
			// Copied as plain doubles, so the JSON holds no other Location field.
			mLongitude = location.getLongitude();
		}
	}
}
