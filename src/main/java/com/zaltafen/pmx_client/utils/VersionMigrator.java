/*
 * Keeps stored state in step with the installed build. migrateIfNeeded compares the version code
 * saved in preferences with the running package's; on any difference it clears the stored GCM
 * registration id, then saves the new code. migrateInBackground runs that on the parallel pool and
 * reports to the given listener. The version getters read the package manager's info for this app
 * on every call.
 */
package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;

/**
 * Brings stored state up to date after an app update.
 */
public class VersionMigrator
{
	public static void migrateInBackground(AutomaticInvokerTaskListener<Void> listener)
	{
		Utils.executeBackgroundTask(new AutomaticInvokerTask<Void>(listener)
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				migrateIfNeeded();
				return null;
			}
		});
	}

	private static void migrateIfNeeded()
	{
		int appVersion = getAppVersionCode();

		// Any difference counts, so a downgrade also clears the id.
		if (PreferencesHelper.getAppVersion() != appVersion)
		{
			// a GCM registration id doesn't survive an app update
			PreferencesHelper.setGcmRegistrationId(null);
			PreferencesHelper.setAppVersion(appVersion);
		}
	}

	public static int getAppVersionCode()
	{
		return getPackageInfo().versionCode;
	}

	public static String getAppVersionName()
	{
		return getPackageInfo().versionName;
	}

	private static PackageInfo getPackageInfo()
	{
		Context context = PMXApplication.getInstance();

		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// the running package is always installed
			throw new IllegalStateException(e);
		}
	}
}
