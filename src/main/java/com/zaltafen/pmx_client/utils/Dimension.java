package com.zaltafen.pmx_client.utils;

/**
 * Mutable holder for a position x, y and a width and height, kept in public int fields.
 */
public class Dimension
{
	public int mX;
	public int mY;
	public int mWidth;
	public int mHeight;

	public Dimension(int x, int y, int width, int height)
	{
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
	}
}
