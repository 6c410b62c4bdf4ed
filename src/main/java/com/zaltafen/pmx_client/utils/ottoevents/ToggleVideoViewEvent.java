/*
 * Event on the app's bus pairing a widget id with the path of the video to toggle.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class ToggleVideoViewEvent
{
	public final long mWidgetId;
	public final String mVideoPath;

	public ToggleVideoViewEvent(long widgetId, String videoPath)
	{
		mWidgetId = widgetId;
		mVideoPath = videoPath;
	}
}
