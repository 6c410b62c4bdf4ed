/*
 * Models expose a numeric id through getId.
 */
package com.zaltafen.pmx_client.models;

public abstract class AbstractDataObject
{
	public abstract long getId();
}
