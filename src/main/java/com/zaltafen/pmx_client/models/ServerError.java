/*
 * Gson target for the "message" field of an error body.
 */
package com.zaltafen.pmx_client.models;

import com.google.gson.annotations.SerializedName;

public class ServerError
{
	@SerializedName("message")
	public String mMessage;
}
