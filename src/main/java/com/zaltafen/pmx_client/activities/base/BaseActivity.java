package com.zaltafen.pmx_client.activities.base;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's activities, so fragments of the support library can be hosted.
 */
public abstract class BaseActivity extends FragmentActivity
{
}
