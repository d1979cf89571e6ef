/*
 * Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served).
 * The in-memory database never cancels a listener, so no error is ever raised.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
