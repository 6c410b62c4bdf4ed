/*
 * Gson target holding the URL of the edition's JSON.
 */
package com.zaltafen.pmx_client.models.edition;

import com.google.gson.annotations.SerializedName;

public class EditionDownloadResponse
{
	@SerializedName("edition_json_url")
	public String mEditionJsonUrl;
}
