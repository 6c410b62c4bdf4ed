/*
 * Checked exception that ServerUrlHolder throws for a rejected or unset URL.
 */
package com.zaltafen.server.communication.exceptions;

public class BaseServerUrlException extends Exception {

    public BaseServerUrlException(String message) {
        super(message);
    }
}
