/*
 * Runs one-time process start-up. It stores the Application in a static so helpers can reach a
 * Context, then sets up the SDK and helper singletons, the AsyncTask pool, the Volley image
 * loader, server settings, an alarm, billing, a connectivity receiver and crash reporting, in that
 * order. getInstance and getImageLoader return null until onCreate has reached the matching step.
 */
package com.zaltafen.pmx_client;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.zaltafen.pmx_client.database.DatabaseAdapter;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.InstanceStateHelper;
import com.zaltafen.pmx_client.utils.NetworkStateReceiver;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.ServerHelper;
import com.zaltafen.pmx_client.utils.Toaster;
import com.zaltafen.pmx_client.utils.alarm.AlarmReceiver;
import com.zaltafen.pmx_client.utils.crashreport.ExceptionHandler;
import com.zaltafen.pmx_client.utils.inappbilling.InAppBillingHelper;
import com.zaltafen.pmx_client.utils.io.BitmapLruCache;
import com.zaltafen.server.communication.ServerUrlHolder;
import com.zaltafen.server.communication.exceptions.BaseServerUrlException;
import com.zaltafen.server.communication.tools.DebugLogger;

import java.util.concurrent.ThreadPoolExecutor;

public class PMXApplication extends MultiDexApplication
{
	// ------
	// LOG
	// ------
	private static final String LOG_TAG = PMXApplication.class.getSimpleName();

	private static Application mApplication;

	private static DisplayMetrics mDisplayMetrics;
	private static ImageLoader mImageLoader;

	// ------
	// LIFE CYCLE
	// ------
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// Set before every other step, so any helper that calls getInstance during start-up
		// already gets this Context.
		mApplication = this;
		
		FacebookSdk.sdkInitialize(getApplicationContext());

		InstanceStateHelper.instantiate();
		
		Toaster.instantiate(this);
		
		DatabaseAdapter.getInstance();
		
		// Must come before initAsyncTaskThreadPoolExecutor, initServerCommunication and
		// handleExceptionHandler, which all query Branding.
		Branding.instantiate(this);
		
		PreferencesHelper.instantiate();

		initAsyncTaskThreadPoolExecutor();
		
		initImageLoader();

		initServerCommunication();
		
		AlarmReceiver.setAlarm(this);

        InAppBillingHelper.getInstance();
        
        registerNetworkStateReceiver();

		handleExceptionHandler();
	}

    private void initAsyncTaskThreadPoolExecutor()
    {
    	// The cast holds because Android defines THREAD_POOL_EXECUTOR as a ThreadPoolExecutor; the
    	// changes below affect every AsyncTask run on that shared pool.
    	ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
	
    	// rejected tasks run on the calling thread instead of throwing
    	threadPoolExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
	
    	// outside of testing apps, keep as many core threads as the maximum pool size allows
		if ( !Branding.isTestingApp() )
    	{
			// A ThreadPoolExecutor only adds threads beyond its core size once its queue is full.
			// With core equal to the maximum, each new task starts its own thread until the
			// maximum is reached, and only then are tasks queued.
			threadPoolExecutor.setCorePoolSize(threadPoolExecutor.getMaximumPoolSize());
		}
    }
    
	private void initImageLoader() 
	{
		RequestQueue reqQueue = Volley.newRequestQueue(this);
		
		// One request queue and one in-memory bitmap cache, shared by every caller of
		// getImageLoader.
		mImageLoader = new ImageLoader(reqQueue, new BitmapLruCache());
	}
	
	private void initServerCommunication()
    {
    	// Comes first, so the base URL is set before ServerHelper is instantiated;
    	// PreferencesHelper was already instantiated in onCreate, which the auth-token read below
    	// relies on.
    	trySetBaseServerUrl();
    	
    	ServerHelper.instantiate(this);
    	
    	handleAmazonSpecificUserAgent();
    	
    	ServerHelper.setAuthToken( PreferencesHelper.getAuthToken() );
    	ServerHelper.setIsPreviewApp( Branding.isDebug() );
    	DebugLogger.setIsInDebugMode( Branding.isDebugLoggingEnabled() );
    }

	private void handleAmazonSpecificUserAgent() 
	{
		if ( Branding.isAmazonAppStore() )
		{
			ServerHelper.setAmazonSpecificUserAgent(this);
		}
	}

	private void trySetBaseServerUrl()
    {
		try
		{
			ServerUrlHolder.setBaseServerUrl( Branding.getString("base_url") );
		}
		catch (BaseServerUrlException e)
		{
			// A rejected base URL is only logged, and start-up carries on without it.
			Log.e(LOG_TAG, ":: trySetBaseServerUrl :: " + e.getMessage(), e);
		}	
    }

	// receiver is registered for the whole application lifetime
	private void registerNetworkStateReceiver()
	{
		IntentFilter filter = new IntentFilter();
	    // This is the connectivity-change broadcast action that Android sends when the network
	    // state changes.
	    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	    
	    registerReceiver(new NetworkStateReceiver(), filter);
	}

	private void handleExceptionHandler()
	{
		if ( !Branding.isDevelopmentApp() )
		{
			ExceptionHandler.register();
		}
	}

	// ------
	// GETTER / SETTER
	// ------
	public static DisplayMetrics getDisplayMetrics()
	{
		if (mDisplayMetrics == null)
		{
			// Read once and cached. This needs onCreate to have run, because getInstance is null
			// before then.
			mDisplayMetrics = getInstance().getResources().getDisplayMetrics();
		}

		return mDisplayMetrics;
	}

	public static Context getInstance() 
	{
		return mApplication;
	}
	
	public static ImageLoader getImageLoader() 
	{
		return mImageLoader;
	}
}
