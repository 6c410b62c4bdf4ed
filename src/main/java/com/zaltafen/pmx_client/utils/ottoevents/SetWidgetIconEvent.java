/*
 * Event on the app's bus pairing a widget id with the resource id of its icon.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class SetWidgetIconEvent
{
	public final long mWidgetId;
	public final int mIconResId;

	public SetWidgetIconEvent(long widgetId, int iconResId)
	{
		mWidgetId = widgetId;
		mIconResId = iconResId;
	}
}
