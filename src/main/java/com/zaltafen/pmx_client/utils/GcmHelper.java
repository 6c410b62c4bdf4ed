/*
 * Makes sure a push registration id exists for the running app version. If one is stored together
 * with a matching version, the listener is called at once. Otherwise a background task registers
 * with GCM, sends the id to the server, and only then stores the id and the version. Because the
 * version is saved alongside the id, an app update forces a new registration.
 */
package com.zaltafen.pmx_client.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.listener.GCMHelperListener;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;

/**
 * Registers for push messages once per app version and hands the id to the server.
 */
public class GcmHelper
{
	private final Activity mActivity;

	public GcmHelper(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Call on the UI thread; the listener is called there too.
	 */
	public void handleRegisterGcm(final GCMHelperListener listener)
	{
		if (isRegistered())
		{
			listener.onGCMRegistrationFinished();
		}
		else
		{
			registerInBackground(listener);
		}
	}

	private boolean isRegistered()
	{
		// Both conditions must hold. A version that was never stored reads as Integer.MIN_VALUE,
		// which does not equal the running version code, so a fresh install always registers.
		return !TextUtils.isEmpty(PreferencesHelper.getGcmRegistrationId())
				&& PreferencesHelper.getAppVersion() == VersionMigrator.getAppVersionCode();
	}

	private void registerInBackground(final GCMHelperListener listener)
	{
		Utils.executeBackgroundTask(new AutomaticInvokerTask<Void>(new AutomaticInvokerTaskListener<Void>()
		{
			@Override
			public void onTaskFinished(Void result)
			{
				listener.onGCMRegistrationFinished();
			}

			@Override
			public void onTaskFailed(Exception e)
			{
				super.onTaskFailed(e);
				listener.onGCMRegistrationFailed();
			}
		})
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				register();
				return null;
			}
		});
	}

	private void register() throws Exception
	{
		// Blocking call, which is why it runs only inside the background task; the sender id comes
		// from branding.
		String registrationId = GoogleCloudMessaging.getInstance(mActivity).register(Branding.getString("gcm_sender_id"));

		// The id is sent before it is stored. If the server call throws, nothing is saved, and the
		// next handleRegisterGcm call registers again.
		ServerHelper.sendPushToken(PreferencesHelper.getProfile().getGCMRegisterIdUrl(), createPushTokenJson(registrationId));

		PreferencesHelper.setGcmRegistrationId(registrationId);
		PreferencesHelper.setAppVersion(VersionMigrator.getAppVersionCode());
	}

	private String createPushTokenJson(String registrationId)
	{
		JsonObject json = new JsonObject();
		// Produces JSON of the form {"token":"<id>","platform":"gcm"}.
		json.addProperty("token", registrationId);
		json.addProperty("platform", "gcm");
		return json.toString();
	}
}
