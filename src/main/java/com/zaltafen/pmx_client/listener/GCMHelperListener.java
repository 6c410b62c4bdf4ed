/*
 * Callback pair reporting the end or the failure of GCM registration.
 */
package com.zaltafen.pmx_client.listener;

public interface GCMHelperListener
{
	void onGCMRegistrationFinished();

	void onGCMRegistrationFailed();
}
