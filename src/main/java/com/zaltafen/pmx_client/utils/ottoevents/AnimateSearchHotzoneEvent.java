/*
 * Event on the app's bus naming the widget whose search hotzone should animate.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class AnimateSearchHotzoneEvent
{
	public final long mWidgetId;

	public AnimateSearchHotzoneEvent(long widgetId)
	{
		mWidgetId = widgetId;
	}
}
