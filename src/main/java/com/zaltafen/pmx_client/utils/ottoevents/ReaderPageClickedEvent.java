/*
 * Event that PDFReaderView posts with a tap's unscaled page coordinates.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class ReaderPageClickedEvent
{
	public final int mX;
	public final int mY;

	public ReaderPageClickedEvent(int x, int y)
	{
		mX = x;
		mY = y;
	}
}
