/*
 * Pairs one header key with its value in two final public fields.
 */
package com.zaltafen.server.communication.tools;

public class HeaderEntry {

    public final String mKey;
    public final String mValue;

    public HeaderEntry(String key, String value) {
        mKey = key;
        mValue = value;
    }
}
