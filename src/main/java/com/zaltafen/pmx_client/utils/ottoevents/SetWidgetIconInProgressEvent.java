/*
 * Event on the app's bus naming a widget whose icon should show progress.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class SetWidgetIconInProgressEvent
{
	public final long mWidgetId;

	public SetWidgetIconInProgressEvent(long widgetId)
	{
		mWidgetId = widgetId;
	}
}
