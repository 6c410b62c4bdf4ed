package com.zaltafen.pmx_client.exceptions.json;

/**
 * A missing HAL link is missing data too (Profile declares only DataNotInJsonException).
 */
public class LinkNotInJsonException extends DataNotInJsonException
{
	/**
	 * The message is the rel of the missing link.
	 */
	public LinkNotInJsonException(String rel)
	{
		super(rel);
	}
}
