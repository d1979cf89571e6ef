/*
 * Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not
 * served): a path in the in-memory tree of FirebaseDatabase, with the SDK's write calls. Writes
 * are applied at once; the returned Task is already complete.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathString));
    }

    /** A child under a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(database.newPushKey());
    }

    /** Map, String, Boolean, a number, or null (removes the value). */
    public Task<Void> setValue(Object value) {
        // A List throws DatabaseException here, where the SDK stores it under index keys.
        database.write(path, value);
        return Tasks.forResult(null);
    }
}
