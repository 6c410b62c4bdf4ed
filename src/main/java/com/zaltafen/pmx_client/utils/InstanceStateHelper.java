package com.zaltafen.pmx_client.utils;

// Records that PMXApplication.onCreate ran in this process (static state dies with the process).
public class InstanceStateHelper
{
	/**
	 * False again in every new process until instantiate runs.
	 */
	private static boolean mIsInstantiated;

	public static void instantiate()
	{
		mIsInstantiated = true;
	}
}
