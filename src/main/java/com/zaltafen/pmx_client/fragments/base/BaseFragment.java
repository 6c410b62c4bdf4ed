package com.zaltafen.pmx_client.fragments.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.zaltafen.pmx_client.utils.EventBusProvider;

/**
 * Event bus helpers that log failures instead of throwing.
 */
public abstract class BaseFragment extends Fragment
{
	/**
	 * Set in onAttach, so it is null before the fragment is attached.
	 */
	protected Context mContext;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		mContext = context;
	}

	protected void tryRegisterEventBus()
	{
		// A failed register, such as registering twice, is logged so the caller keeps running.
		try
		{
			EventBusProvider.getInstance().register(this);
		}
		catch (Exception e)
		{
			Log.e(getClass().getSimpleName(), ":: tryRegisterEventBus ::", e);
		}
	}

	/**
	 * Unregistering an object that is not registered is logged, not thrown.
	 */
	protected void tryUnregisterEventBus()
	{
		try
		{
			EventBusProvider.getInstance().unregister(this);
		}
		catch (Exception e)
		{
			Log.e(getClass().getSimpleName(), ":: tryUnregisterEventBus ::", e);
		}
	}
}
