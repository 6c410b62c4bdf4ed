package com.zaltafen.pmx_client.utils;

import com.flurry.android.FlurryAgent;

/**
 * Forwards a named event to the Flurry analytics agent.
 */
public class FlurryHelper
{
	public static void logEvent(String eventName)
	{
		FlurryAgent.logEvent(eventName);
	}
}
