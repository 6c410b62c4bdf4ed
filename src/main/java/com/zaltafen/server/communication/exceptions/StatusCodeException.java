package com.zaltafen.server.communication.exceptions;

/**
 * An error status from the server, with the response body it sent.
 */
public class StatusCodeException extends Exception {

    /**
     * Kept apart from the message; getBody returns exactly what the constructor got.
     */
    private final String mBody;

    public StatusCodeException(String message, String body) {
        super(message);
        mBody = body;
    }

    public String getBody() {
        return mBody;
    }
}
