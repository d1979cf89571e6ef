/*
 * Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served):
 * the value at one path of the in-memory tree at the time of an event.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** HashMap, String, Boolean, Long or Double, or null when there is no value. */
    public Object getValue() {
        return FirebaseDatabase.export(node);
    }

    /**
     * This only casts, so a class the value is not fails with ClassCastException, where the SDK
     * maps the fields onto a bean.
     */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(getValue());
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.segments(path);
        return new DataSnapshot(FirebaseDatabase.keyOf(path), FirebaseDatabase.child(node, segments));
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : FirebaseDatabase.children(node).entrySet()) {
            children.add(new DataSnapshot(child.getKey(), child.getValue()));
        }
        return children;
    }
}
