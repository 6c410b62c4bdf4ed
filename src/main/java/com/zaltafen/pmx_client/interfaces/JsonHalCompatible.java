package com.zaltafen.pmx_client.interfaces;

/**
 * Models whose URLs come from HAL "_links" and must be copied out after Gson parsing.
 */
public interface JsonHalCompatible
{
	/**
	 * Call once per parsed object, before any URL field is read.
	 */
	void initUrlsFromJsonHalLinks();
}
