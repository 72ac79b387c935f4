/*
 * A checked exception built from either a message or an underlying cause.
 */
package com.welvitra.common;

public class BWMException extends Exception {

    private static final long serialVersionUID = 1L;

    public BWMException(String message) {
        super(message);
    }

    public BWMException(Throwable cause) {
        super(cause);
    }
}
