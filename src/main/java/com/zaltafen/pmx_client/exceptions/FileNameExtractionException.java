/*
 * Carries the URL that yielded no file name in its message.
 */
package com.zaltafen.pmx_client.exceptions;

public class FileNameExtractionException extends Exception
{
	public FileNameExtractionException(String url)
	{
		super("No file name in URL: " + url);
	}
}
