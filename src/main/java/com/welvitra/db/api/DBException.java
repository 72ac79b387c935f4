/*
 * Checked exception for database-layer failures, with constructors for no detail, a message, a
 * cause, or both, and nested subclasses marking specific conditions.
 */
package com.welvitra.db.api;

public class DBException extends Exception {
    public DBException() {
        super();
    }

    public DBException(String message) {
        super(message);
    }

    public DBException(String msg, Exception e) {
        super(msg, e);
    }

    public DBException(Exception e) {
        super(e);
    }

    /**
     * The first three nested types have only the implicit no-argument constructor, so they carry
     * no message; the last three require one.
     */
    public static class UserNotValid extends DBException {
    }

    public static class EnterValidNumberException extends DBException {
    }

    public static class TrialPetiodExpiredException extends DBException {
    }

    public static class InvalidModelKeyException extends DBException {
        public InvalidModelKeyException(String message) {
            super(message);
        }
    }

    public static class SetupIsNotCompleated extends DBException {
        public SetupIsNotCompleated(String message) {
            super(message);
        }
    }

    public static class NameNotValid extends DBException {
        public NameNotValid(String message) {
            super(message);
        }
    }
}
