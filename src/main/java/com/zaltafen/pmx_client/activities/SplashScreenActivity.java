/*
 * Shows the splash image while start-up work finishes, then hands over to MainActivity. onCreate
 * starts a background version migration. Depending on branding, it either asks for the location
 * permission and connects location services, or goes straight to the account request. A two-count
 * latch is released by the migration and by the account callback. A Timer task waits on the latch
 * after a minimum display time, then sets the API URLs, pings the server and either registers for
 * cloud messaging or opens MainActivity.
 */
package com.zaltafen.pmx_client.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.activities.base.BaseActivity;
import com.zaltafen.pmx_client.listener.AccountCreationListener;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.listener.GCMHelperListener;
import com.zaltafen.pmx_client.models.PingInformation;
import com.zaltafen.pmx_client.utils.AccountHelper;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.DialogHelper;
import com.zaltafen.pmx_client.utils.FlurryHelper;
import com.zaltafen.pmx_client.utils.GcmHelper;
import com.zaltafen.pmx_client.utils.LocationHelper;
import com.zaltafen.pmx_client.utils.NetworkHelper;
import com.zaltafen.pmx_client.utils.PermissionHelper;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.ServerHelper;
import com.zaltafen.pmx_client.utils.Toaster;
import com.zaltafen.pmx_client.utils.VersionMigrator;
import com.zaltafen.pmx_client.views.CustomAlertDialog;
import com.zaltafen.server.communication.ServerUrlHolder;
import com.zaltafen.server.communication.exceptions.ApiNotInitializedException;
import com.zaltafen.server.communication.exceptions.BaseServerUrlException;
import com.zaltafen.server.communication.tools.ETagCache;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashScreenActivity extends BaseActivity implements AccountCreationListener, GCMHelperListener
{
	// ------
	// LOG
	// ------
	private static final String LOG_TAG = SplashScreenActivity.class.getSimpleName();

	// ------
	// REQUEST CODES
	// ------
	private final static int REQUEST_CODE_GPS_SETTINGS = 1000;
	/**
	 * Gives 1001, distinct from the GPS settings code, though onActivityResult treats both the
	 * same way.
	 */
	private final static int REQUEST_CODE_PLAY_SERVICE_ERROR_DIALOG = REQUEST_CODE_GPS_SETTINGS + 1;

	/**
	 * One count for the background migration finishing and one for the account request reporting
	 * success or failure.
	 */
	private final static int COUNT_DOWN_AMOUNT = 2;

	/**
	 * The minimum time, in milliseconds, that the splash stays up, measured from mStartTime.
	 */
	private final static long TIMEOUT_SPLASH_SCREEN = 2000;

	private long mStartTime;

	private PermissionHelper mPermissionHelper;
	
	private ImageView mSplashScreenImage;
	private CountDownLatch mCountDownLatch;
	
	/**
	 * Set by onGCMRegistrationFailed; onResume checks it and opens MainActivity.
	 */
	private boolean mDidGCMRegistrationFail;

	// ------
	// LIFE CYCLE
	// ------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen);

		ETagCache.removeAllETags();
		
		mSplashScreenImage = (ImageView) findViewById(R.id.splash_image_view);

		// Created before the migration or account work starts, because their callbacks call
		// countDown on it.
		mCountDownLatch = new CountDownLatch(COUNT_DOWN_AMOUNT);

		initPermissionHelper();

		// Recorded before the location and account work, so the minimum splash time includes the
		// time that work takes.
		initStartTime();
		
		handleInitLocationManagerOrAccount();

		migrateInBackground();
	}

	private void initPermissionHelper()
	{
		mPermissionHelper = new PermissionHelper.Builder(this)
				.setExplanationDialogTitleResId(R.string.alert_dialog_gps_permission_title)
				.setExplanationDialogMessageResId(R.string.alert_dialog_gps_permission_message)
				.build();
	}

	private void initStartTime()
	{
		mStartTime = System.currentTimeMillis();
	}

	private void handleInitLocationManagerOrAccount()
	{
		if ( Branding.getBoolean("gps_enabled") )
		{
			handleInitLocationManagerAndAccountIfPermissionGranted();
		}
		else
		{
			handleCreateAccountRequestAndDismissWithDelay();
		}
	}

	private void handleInitLocationManagerAndAccountIfPermissionGranted()
	{
		// The system's answer reaches mPermissionHelper through onRequestPermissionsResult below.
		mPermissionHelper.checkPermission("android.permission.ACCESS_FINE_LOCATION", new PermissionHelper.Listener()
		{
			@Override
			public void onPermissionGranted()
			{
				handleInitLocationManagerAndAccount();
			}

			@Override
			public void onPermissionDenied()
			{
				Toaster.toastLong(R.string.toast_gps_permission_denied);

				handleCreateAccountRequestAndDismissWithDelay();
			}
		});
	}

	private void handleInitLocationManagerAndAccount()
	{
		// Amazon builds skip the Google Play Services check.
		if ( Branding.isAmazonAppStore() )
		{
			initLocationManagerAndAccount();
		}
		else
		{
			handleInitLocationManagerAndAccountForGoogle();
		}
	}

	private void handleInitLocationManagerAndAccountForGoogle()
	{
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (errorCode == ConnectionResult.SUCCESS)
		{
			initLocationManagerAndAccount();
		}
		else
		{
			showGooglePlayServicesErrorDialog(errorCode);
		}
	}

	private void initLocationManagerAndAccount()
	{
		LocationHelper.getInstance().init(this, new LocationHelper.Listener()
		{
			@Override
			public void onConnected(boolean isLocationAvailable)
			{
				handleLocationManagerConnected(isLocationAvailable);
			}

			@Override
			public void onConnectionFailed(String errorMessage)
			{
				// A failed connection is handled like having no location, so the enable-GPS dialog
				// follows.
				Toaster.toastLong(errorMessage);

				handleLocationManagerConnected(false);
			}
		});
	}

	private void handleLocationManagerConnected(boolean isLocationAvailable)
	{
		if (isLocationAvailable)
		{
			handleCreateAccountRequestAndDismissWithDelay();
		}
		else
		{
			showEnableGPSDialog();
		}
	}

	private void handleCreateAccountRequestAndDismissWithDelay()
	{
		AccountHelper.handleCreateAccountRequest(this, this);

		dismissSplashScreenWithDelay();
	}

	private void dismissSplashScreenWithDelay()
	{
		long currentTime = System.currentTimeMillis();
		// Computes the time still owed to reach 2000 ms. For example, after 500 ms have passed the
		// delay is 1500; after 2500 ms it would be -500, which is clamped to 0.
		long delay = Math.max(TIMEOUT_SPLASH_SCREEN - (currentTime - mStartTime), 0);

		Timer timer = new Timer();
		// The Timer runs the task on its own background thread, not the UI thread.
		timer.schedule( createTimedActivityLauncherTask(timer), delay );
	}

	private TimerTask createTimedActivityLauncherTask(final Timer timer)
	{
		return new TimerTask()
			{
				@Override
				public void run()
				{
					waitForCountDowns();

					handleLaunchMainActivity();
					// Ends the Timer's thread once its only task has run.
					timer.cancel();
				}
			};
	}

	private void waitForCountDowns()
	{
		try
		{
			// Waits at most 10 seconds and ignores the boolean result, so the launch steps run
			// even if the migration or the account request has not reported back.
			mCountDownLatch.await(10, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			Log.e(LOG_TAG, ":: waitForCountDowns ::", e);
		}
	}

	private void handleLaunchMainActivity()
	{
		// Runs before the ping, so that server call uses the stored API URLs.
		setApiUrls();

		trySendPingToServerIfPossible();

		registerGcmOrLaunchMainActivity();
	}

	private void setApiUrls()
	{
		try
		{
			ServerUrlHolder.setApiUrls( PreferencesHelper.getApiUrls() );
		}
		catch (ApiNotInitializedException e)
		{
			Toaster.toastLong(e.getMessage());
		}
	}

	private void trySendPingToServerIfPossible()
	{
		try
		{
			ServerHelper.sendPingInformationToServerIfAuthTokenAvailable( PingInformation.getAsJsonFromForeground() );
		}
		catch (BaseServerUrlException e)
		{
			Log.e(LOG_TAG, ":: trySendPingToServerIfPossible ::", e);
		}
	}
	
	private void registerGcmOrLaunchMainActivity()
	{
		// Builds not from the Google store, or devices without a network, skip registration and
		// open MainActivity directly.
		if ( Branding.isGoogleAppStore() && NetworkHelper.isNetworkAvailable() )
		{
			registerGcm();
		}
		else
		{
			launchMainActivity();
		}
	}

	private void registerGcm()
	{
		// This is called on the timer thread, so the helper is created and started on the UI
		// thread instead.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				GcmHelper gcmHelper = new GcmHelper(SplashScreenActivity.this);
				gcmHelper.handleRegisterGcm(SplashScreenActivity.this);
			}
		});
	}
	
	private void launchMainActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes activities above an existing MainActivity; finish keeps the splash
		// from staying behind it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
		finish();
	}

	private void showEnableGPSDialog()
	{
		DialogHelper.showAlertDialog(
				this,
				R.string.alert_dialog_enable_gps_title,
				R.string.alert_dialog_enable_gps_message,
				R.string.go_to_settings, R.string.no_thanks,
				createEnableGPSDialogOnClickListener(),
				createEnableGPSDialogOnDismissListener());
	}

	@NonNull
	private DialogInterface.OnClickListener createEnableGPSDialogOnClickListener()
	{
		return new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The positive button opens location settings, whose return lands in
				// onActivityResult; any other button goes on without GPS.
				if ( which == DialogInterface.BUTTON_POSITIVE )
				{
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_GPS_SETTINGS);
				}
				else
				{
					handleCreateAccountRequestAndDismissWithDelay();
				}
			}
		};
	}

	private CustomAlertDialog.OnDismissListener createEnableGPSDialogOnDismissListener()
	{
		return new CustomAlertDialog.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					handleCreateAccountRequestAndDismissWithDelay();
				}
			};
	}

	private void showGooglePlayServicesErrorDialog(int errorCode)
	{
		// getErrorDialog returns null for codes that have no dialog; a shown dialog reports back
		// through onActivityResult with REQUEST_CODE_PLAY_SERVICE_ERROR_DIALOG.
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, REQUEST_CODE_PLAY_SERVICE_ERROR_DIALOG);

		if (dialog != null)
		{
			dialog.show();
		}
	}
	
	private void migrateInBackground()
	{
		VersionMigrator.migrateInBackground(new AutomaticInvokerTaskListener<Void>()
		{
			@Override
			public void onTaskFinished(Void param)
			{
				// One of the two latch counts: the migration is done.
				mCountDownLatch.countDown();
			}
		});
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

		logFlurryEventOpenApplication();
	}

	private void logFlurryEventOpenApplication() 
	{
		FlurryHelper.logEvent("open_application");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		if ( mDidGCMRegistrationFail )
		{
			launchMainActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Goes on whatever resultCode is, so it does not matter whether the user actually enabled
		// GPS or resolved Play Services.
		if ((requestCode == REQUEST_CODE_GPS_SETTINGS) || (requestCode == REQUEST_CODE_PLAY_SERVICE_ERROR_DIALOG))
		{
			handleCreateAccountRequestAndDismissWithDelay();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Drops the splash drawable reference from the view when the activity is destroyed.
		mSplashScreenImage.setImageDrawable(null);
		mSplashScreenImage.destroyDrawingCache();
	}

	@Override
	public void onAccountCreatedOrUpdated()
	{
		// Success and failure both count down, so an account error does not hold the splash for
		// the full 10-second wait.
		mCountDownLatch.countDown();
	}

	@Override
	public void onAccountCreationFailed()
	{
		mCountDownLatch.countDown();
	}

	@Override
	public void onGCMRegistrationFinished()
	{
		// The normal way out once cloud-message registration is done.
		launchMainActivity();
	}

	@Override
	public void onGCMRegistrationFailed()
	{
		// The launch is put off until the next onResume instead of happening here.
		mDidGCMRegistrationFail = true;
	}
}
