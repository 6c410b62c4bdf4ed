package com.zaltafen.pmx_client.enums;

public enum WidgetType
{
	LINK, HTML, VIDEO;

	/**
	 * The type named by the JSON "type" string, case-insensitive; null for an unknown one.
	 */
	public static WidgetType fromString(String type)
	{
		for (WidgetType widgetType : values())
		{
			if (widgetType.name().equalsIgnoreCase(type))
			{
				return widgetType;
			}
		}

		// Also null for a null string.
		return null;
	}
}
