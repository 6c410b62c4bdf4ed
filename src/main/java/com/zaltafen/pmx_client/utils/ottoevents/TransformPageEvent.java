/*
 * Event that PDFReaderView posts with the page's scale and the frame position of the left and top
 * of its scaled content.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class TransformPageEvent
{
	public final float mScale;
	public final float mTranslationX;
	public final float mTranslationY;

	public TransformPageEvent(float scale, float translationX, float translationY)
	{
		mScale = scale;
		mTranslationX = translationX;
		mTranslationY = translationY;
	}
}
