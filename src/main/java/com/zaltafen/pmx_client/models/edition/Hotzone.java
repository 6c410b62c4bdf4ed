package com.zaltafen.pmx_client.models.edition;

import com.zaltafen.pmx_client.enums.WidgetType;

/**
 * A widget's (or widget control's) rectangle in screen coordinates.
 */
public class Hotzone
{
	public int mX;
	public int mY;
	public int mWidth;
	public int mHeight;

	private Widget mWidget;
	private WidgetControl mWidgetControl;

	public boolean contains(int x, int y)
	{
		// Half-open: with mX 10 and mWidth 20, x from 10 to 29 is inside, and 30 is not.
		return x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
	}

	public WidgetType getType()
	{
		// Requires setWidget first. A control's hotzone reports its widget's type.
		return mWidget.getType();
	}

	/**
	 * Only the widget's own hotzone carries the icon, never one of its controls.
	 */
	public boolean hasIcon()
	{
		return mWidget.mShowIcon && mWidgetControl == null;
	}

	public Widget getWidget()
	{
		return mWidget;
	}

	public void setWidget(Widget widget)
	{
		mWidget = widget;
	}

	public WidgetControl getWidgetControl()
	{
		return mWidgetControl;
	}

	public void setWidgetControl(WidgetControl widgetControl)
	{
		mWidgetControl = widgetControl;
	}
}
