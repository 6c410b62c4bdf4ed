/*
 * Event on the app's bus carrying the hotzone that was clicked.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

import com.zaltafen.pmx_client.models.edition.Hotzone;

public class HotzoneClickedEvent
{
	public final Hotzone mHotzone;

	public HotzoneClickedEvent(Hotzone hotzone)
	{
		mHotzone = hotzone;
	}
}
