/*
 * Callback pair reporting a created or updated account, or a failure.
 */
package com.zaltafen.pmx_client.listener;

public interface AccountCreationListener
{
	void onAccountCreatedOrUpdated();

	void onAccountCreationFailed();
}
