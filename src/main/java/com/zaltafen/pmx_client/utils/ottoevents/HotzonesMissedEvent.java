/*
 * Event on the app's bus with no payload; its type alone is the message.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class HotzonesMissedEvent
{
}
