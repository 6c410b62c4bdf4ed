/*
 * Checked marker exception with no message, cause or fields.
 */
package com.zaltafen.pmx_client.exceptions;

public class ScreenViewIsNullException extends Exception
{
}
