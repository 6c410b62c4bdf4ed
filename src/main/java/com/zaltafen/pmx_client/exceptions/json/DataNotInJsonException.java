/*
 * Checked exception; DatabaseHelper catches it from getShop for covers without a shop.
 */
package com.zaltafen.pmx_client.exceptions.json;

public class DataNotInJsonException extends Exception
{
	public DataNotInJsonException(String message)
	{
		super(message);
	}
}
