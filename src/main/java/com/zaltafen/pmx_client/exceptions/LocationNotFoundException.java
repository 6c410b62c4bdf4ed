/*
 * Checked and empty; PingInformation treats it as an unknown location.
 */
package com.zaltafen.pmx_client.exceptions;

public class LocationNotFoundException extends Exception
{
}
