/*
 * Supplies location fixes from a single LocationManager provider. init subscribes this object for
 * updates, seeds mLastLocation from the provider's cached fix, then reports connected.
 * onLocationChanged keeps the fix current, and stopLocationUpdates ends the subscription. A
 * missing provider or a denied permission is reported through invokeConnectionFailed, and init
 * returns without connecting.
 */
package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.zaltafen.pmx_client.R;

/**
 * Location over the platform LocationManager, network provider. AmazonLocationHelper reuses it
 * with the GPS provider.
 */
public class GoogleLocationHelper extends LocationHelper implements LocationListener
{
	private static final String LOG_TAG = GoogleLocationHelper.class.getSimpleName();

	/**
	 * Fixed at construction: the network provider for the public constructor, or whatever a
	 * subclass passes in.
	 */
	private final String mProvider;

	/**
	 * Assigned in init and null before that, which is why stopLocationUpdates checks it.
	 */
	private LocationManager mLocationManager;

	public GoogleLocationHelper()
	{
		this(LocationManager.NETWORK_PROVIDER);
	}

	protected GoogleLocationHelper(String provider)
	{
		mProvider = provider;
	}

	@Override
	public void init(Context context, Listener listener)
	{
		super.init(context, listener);

		// The application context is used so that the manager does not keep an activity alive.
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

		// getProvider returns null when the device lacks this provider, for example a device
		// without GPS hardware asked for GPS.
		if (mLocationManager.getProvider(mProvider) == null)
		{
			invokeConnectionFailed(context.getString(R.string.toast_location_provider_missing, mProvider));
			return;
		}

		try
		{
			// A minimum distance of 0 means updates are limited by time alone, at most one per
			// LOCATION_UPDATE_INTERVAL milliseconds.
			mLocationManager.requestLocationUpdates(mProvider, LOCATION_UPDATE_INTERVAL, 0, this);
		}
		catch (SecurityException e)
		{
			// Thrown when the location permission has not been granted.
			invokeConnectionFailed(e.getMessage());
			return;
		}

		// The seed comes after the subscription, so isLocationAvailable can be true at once when
		// the provider already has a cached fix.
		initLastKnownLocation();
		invokeOnConnected();
	}

	@Override
	protected boolean isLocationAvailable()
	{
		// A disabled provider counts as unavailable even while an older fix is still held.
		return mLocationManager.isProviderEnabled(mProvider) && mLastLocation != null;
	}

	@Override
	protected void initLastKnownLocation()
	{
		try
		{
			Location location = mLocationManager.getLastKnownLocation(mProvider);

			// keeps a fix from onLocationChanged when the provider has none cached
			if (location != null)
			{
				mLastLocation = location;
			}
		}
		catch (SecurityException e)
		{
			Log.e(LOG_TAG, ":: initLastKnownLocation ::", e);
		}
	}

	@Override
	public void stopLocationUpdates()
	{
		if (mLocationManager != null)
		{
			// Unregisters this listener; when init never ran, the manager is null and nothing is
			// done.
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Each new fix replaces the old one, with no check on accuracy or age.
		mLastLocation = location;
	}

	// Older platforms have no default implementations of these.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
