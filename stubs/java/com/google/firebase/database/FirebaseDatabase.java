/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served).
 * One in-memory JSON tree, loaded once from the classpath resource /firebase-data.json.
 * ".info/connected" reads true once the tree is loaded. Listeners are called on the main looper
 * when attached and whenever the value under their path changes; writes (push, setValue) may
 * come from any thread, e.g. from the stand-in server playing the backend's part.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    // Tree nodes are never changed after they are made (a write copies the maps on its path), so
    // a snapshot can hold a node as it is.
    private Object data;
    private final Object info;

    private FirebaseDatabase() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-data.json")) {
            if (in == null) throw new IllegalStateException("firebase-data.json is not on the classpath");
            data = normalize(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read firebase-data.json", e);
        }
        info = normalize(Collections.singletonMap("connected", true));
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * The path is not checked, where the SDK throws DatabaseException for '#', '$', '[' or ']' in
     * it.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    /** The whole tree is in memory already, so there is nothing to persist. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    synchronized void addListener(String path, Object listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        fire(registration, null, read(data, path));
    }

    synchronized void removeListener(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.path.equals(path) && registration.listener == listener) {
                registration.active = false;
                it.remove();
            }
        }
    }

    synchronized void write(String path, Object value) {
        Object oldData = data;
        data = put(data, segments(path), 0, normalize(value));
        for (Registration registration : registrations) {
            Object oldNode = read(oldData, registration.path);
            Object newNode = read(data, registration.path);
            if (!Objects.equals(oldNode, newNode)) fire(registration, oldNode, newNode);
        }
    }

    /**
     * "-" and the time in milliseconds, or one more than the last key's time, so keys sort in
     * creation order.
     */
    synchronized String newPushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return "-" + lastPushTime;
    }

    /**
     * Posts the events that take a listener from oldNode to newNode (oldNode null on attach): the
     * value, or each child that is new (children are only ever added here).
     */
    private void fire(final Registration registration, Object oldNode, final Object newNode) {
        final String key = keyOf(registration.path);
        if (registration.listener instanceof ValueEventListener) {
            final ValueEventListener listener = (ValueEventListener) registration.listener;
            post(registration, new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(new DataSnapshot(key, newNode));
                }
            });
            return;
        }
        final ChildEventListener listener = (ChildEventListener) registration.listener;
        final SortedMap<String, Object> oldChildren = children(oldNode);
        String previousKey = null;
        for (final Map.Entry<String, Object> child : children(newNode).entrySet()) {
            final String previousChildName = previousKey;
            if (!oldChildren.containsKey(child.getKey())) {
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildAdded(new DataSnapshot(child.getKey(), child.getValue()), previousChildName);
                    }
                });
            }
            previousKey = child.getKey();
        }
    }

    private void post(final Registration registration, final Runnable event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) event.run();
            }
        });
    }

    private Object read(Object dataRoot, String path) {
        List<String> segments = segments(path);
        if (!segments.isEmpty() && segments.get(0).equals(".info")) {
            return child(info, segments.subList(1, segments.size()));
        }
        return child(dataRoot, segments);
    }

    static Object child(Object node, List<String> segments) {
        for (String segment : segments) {
            node = node instanceof SortedMap ? ((SortedMap<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static SortedMap<String, Object> children(Object node) {
        return node instanceof SortedMap ? (SortedMap<String, Object>) node : new TreeMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> segments, int i, Object value) {
        if (i == segments.size()) return value;
        TreeMap<String, Object> map = node instanceof SortedMap
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(map.get(segments.get(i)), segments, i + 1, value);
        if (child == null) map.remove(segments.get(i));
        else map.put(segments.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** Stored form: String, Boolean, Long (whole numbers), Double, or a non-empty key-ordered map. */
    static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (number.doubleValue() == number.longValue()) return number.longValue();
            return number.doubleValue();
        }
        // Keys sort as plain strings here, so "10" comes before "2". The SDK puts integer keys
        // first, in numeric order.
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(map, key, object.opt(key));
            }
        } else {
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value) {
        Object child = normalize(value);
        if (child != null) map.put(key, child);
    }

    /** The value as the SDK gives it: a map becomes a HashMap. */
    static Object export(Object node) {
        // This is always a HashMap, where the SDK gives a List for a map whose keys are mostly
        // consecutive integers from 0.
        if (!(node instanceof SortedMap)) return node;
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : children(node).entrySet()) {
            result.put(entry.getKey(), export(entry.getValue()));
        }
        return result;
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>(Arrays.asList(path.split("/")));
        segments.removeAll(Collections.singleton(""));
        return segments;
    }

    static String join(String path, String childPath) {
        List<String> segments = segments(path);
        segments.addAll(segments(childPath));
        return String.join("/", segments);
    }

    static String keyOf(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static class Registration {
        final String path;
        final Object listener;
        volatile boolean active = true;

        Registration(String path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
