/*
 * Event on the app's bus carrying the position of the selected page.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class PageSelectedEvent
{
	public final int mPosition;

	public PageSelectedEvent(int position)
	{
		mPosition = position;
	}
}
