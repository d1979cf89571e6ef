/*
 * Stand-in for com.google.firebase.database.Query (Firebase Realtime Database, not served): a path
 * in the in-memory tree of FirebaseDatabase that listeners attach to. No ordering or filtering.
 */
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(path, listener);
    }

    /** The whole tree is in memory already. */
    public void keepSynced(boolean keepSynced) {
    }
}
