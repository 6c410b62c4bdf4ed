/*
 * Runs the account setup as one background task: fetch the API URLs, create or update the account,
 * then load the profile. Each step stores its result in preferences and in the in-memory holders
 * that the next step's requests read. The order matters: the account request needs the URLs set by
 * initApiUrls, and the profile request carries the token set by createOrUpdateAccount. An
 * exception in any step stops the rest and ends in onAccountCreationFailed.
 */
package com.zaltafen.pmx_client.utils;

import android.app.Activity;

import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.listener.AccountCreationListener;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.models.PingInformation;
import com.zaltafen.pmx_client.models.profile.Profile;
import com.zaltafen.pmx_client.models.user.User;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;
import com.zaltafen.server.communication.ApiUrls;
import com.zaltafen.server.communication.ServerUrlHolder;

import java.io.StringReader;

/**
 * Creates the account on the server, or updates it when a token is stored, and loads the profile.
 */
public class AccountHelper
{
	/**
	 * Works off the UI thread; the listener is called on the UI thread.
	 */
	public static void handleCreateAccountRequest(Activity activity, final AccountCreationListener listener)
	{
		Utils.executeBackgroundTask(new AutomaticInvokerTask<Void>(new AutomaticInvokerTaskListener<Void>()
		{
			@Override
			public void onTaskFinished(Void result)
			{
				listener.onAccountCreatedOrUpdated();
			}

			@Override
			public void onTaskFailed(Exception e)
			{
				// The listener's default failure handling runs before the caller is told of the
				// failure.
				super.onTaskFailed(e);
				listener.onAccountCreationFailed();
			}
		})
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				initApiUrls();
				createOrUpdateAccount();
				loadProfile();
				return null;
			}
		});
	}

	private static void initApiUrls() throws Exception
	{
		ApiUrls apiUrls = ServerHelper.getApiUrls();

		PreferencesHelper.setApiUrls(apiUrls);
		// Preferences keep the URLs across app starts; ServerUrlHolder serves the URL lookups made
		// in this process, including the accounts URL used next.
		ServerUrlHolder.setApiUrls(apiUrls);
	}

	private static void createOrUpdateAccount() throws Exception
	{
		User user = ServerHelper.createOrUpdateAccount(PingInformation.getAsJsonForAccount());

		PreferencesHelper.setAuthToken(user.mToken);
		// The token must also be set on ServerHelper, because build() reads the in-memory token
		// for each request, including getProfileJson in the next step.
		ServerHelper.setAuthToken(user.mToken);
		PreferencesHelper.setUserLoggedIn(user.mIsLoggedIn);
	}

	private static void loadProfile() throws Exception
	{
		String profileJson = ServerHelper.getProfileJson();
		// The JSON is parsed before anything is stored, so a profile that fails to parse throws
		// here and is not saved.
		Profile profile = GsonHelper.parseProfileFromReader(new StringReader(profileJson));

		PreferencesHelper.setProfileJson(profileJson);
		DatabaseHelper.saveSubscriptionTypes(profile.getSubscriptionTypesFromJson());
	}
}
