package com.zaltafen.pmx_client.utils;

import com.squareup.otto.Bus;

// The one Otto bus of the app; posting and registering happen on the main thread.
public class EventBusProvider
{
	/**
	 * Otto's default Bus enforces the main thread on post and register.
	 */
	private static final Bus BUS = new Bus();

	public static Bus getInstance()
	{
		return BUS;
	}
}
