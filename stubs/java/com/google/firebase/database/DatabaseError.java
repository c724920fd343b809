package com.google.firebase.database;

/** Stand-in for Firebase's DatabaseError (never raised by the local store). */
public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
