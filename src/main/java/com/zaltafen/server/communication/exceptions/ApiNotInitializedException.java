/*
 * Checked exception that carries only a message, with no cause.
 */
package com.zaltafen.server.communication.exceptions;

public class ApiNotInitializedException extends Exception {

    public ApiNotInitializedException(String message) {
        super(message);
    }
}
