package com.zaltafen.pmx_client.utils;

import android.location.LocationManager;

// Amazon devices have no Play services location: same LocationManager logic over GPS.
public class AmazonLocationHelper extends GoogleLocationHelper
{
	/**
	 * Only the provider differs from the parent class.
	 */
	public AmazonLocationHelper()
	{
		super(LocationManager.GPS_PROVIDER);
	}
}
