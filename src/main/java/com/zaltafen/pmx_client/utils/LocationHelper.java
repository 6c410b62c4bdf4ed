/*
 * Keeps one process-wide location source, picks its implementation by store branding, caches the
 * last fix and refreshes it lazily once it goes stale. Callers get the instance, call init with a
 * listener, then ask for the last location. Subclasses report connection results to the listener
 * through the invoke methods.
 */
package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.location.Location;

import com.zaltafen.pmx_client.exceptions.LocationNotFoundException;

public abstract class LocationHelper{
	public static final int LOCATION_UPDATE_INTERVAL = 300000;

	protected Location mLastLocation;

	private boolean mIsInitialized;

	private static LocationHelper mInstance;
	
	private Listener mListener;
	
	public static LocationHelper getInstance(){
		if(mInstance == null){
			// The store check runs only on the first call, and every later call returns that same
			// subclass.
			mInstance = Branding.isGoogleAppStore() ? new GoogleLocationHelper() : new AmazonLocationHelper();
		}
		return mInstance;
	}
	
	public void init(Context context, Listener listener){
		mListener = listener;
		mIsInitialized = true;
	}

	//////////////////////////////////////////////////////////////////
	// Abstract Methods
	
	protected abstract boolean isLocationAvailable();
	
	protected abstract void initLastKnownLocation();
	
	public abstract void stopLocationUpdates();
	
	//////////////////////////////////////////////////////////////////
	// Listener Invocation and Public Methods
	
	protected void invokeOnConnected(){
		if(mListener != null){
			mListener.onConnected(isLocationAvailable());
		}
	}
	
	protected void invokeConnectionFailed(String message){
		if(mListener != null){
			mListener.onConnectionFailed(message);
		}
	}
	
	public Location getLastLocation() throws LocationNotFoundException{
		initLastKnownLocationIfNeeded();

		if(mLastLocation == null){
			throw new LocationNotFoundException();
		}else{
			return mLastLocation;
		}
	}
	
	public static interface Listener{
		void onConnected(boolean isLocationAvailable);
		void onConnectionFailed(String message);
	}
	
	//////////////////////////////////////////////////////////////////
	// Private Methods
	
	private void initLastKnownLocationIfNeeded(){
		// A fix counts as stale once it is older than 300000 + 60000 = 360000 ms, or six minutes.
		// Before init, no refresh happens at all. The refresh runs synchronously, so
		// getLastLocation sees only a location assigned before initLastKnownLocation returns.
		if(mIsInitialized && (mLastLocation == null || (System.currentTimeMillis() - mLastLocation.getTime() > LOCATION_UPDATE_INTERVAL + 60*1000))){
			initLastKnownLocation();
		}
	}
	
}
