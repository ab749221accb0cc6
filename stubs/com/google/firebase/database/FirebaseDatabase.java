// Stand-in for the Firebase Realtime Database client and server (Firebase is not served here): one
// database held in memory for the application's process, which starts empty.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Application application;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();
    /** What each attached listener was last given; a new one has no entry yet. */
    final Map<ValueEventListener, Object> delivered = new HashMap<>();
    private Object root;
    private long lastPush;

    private FirebaseDatabase(Application application) {
        this.application = application;
    }

    /** One database per application: a new Application (as in each Robolectric test) starts anew. */
    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    /** A database held in memory has nothing to persist. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** A new key, sorting after every key pushed before it. */
    synchronized String pushKey() {
        lastPush = Math.max(lastPush + 1, System.currentTimeMillis() * 1000);
        // Firebase's push keys are 20 characters, partly random; these are a dash and 16 digits,
        // still ordered by time.
        return String.format("-%016d", lastPush);
    }

    Object read(List<String> path) {
        Object node = root;
        for (String name : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    /** Writes the value (null removes it, with the parents it leaves empty), then tells the listeners. */
    void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
        for (Map.Entry<ValueEventListener, Query> entry : new ArrayList<>(listeners.entrySet())) {
            List<String> at = entry.getValue().path;
            int common = Math.min(at.size(), path.size());
            if (at.subList(0, common).equals(path.subList(0, common))) {
                deliver(entry.getKey(), entry.getValue(), true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Delivers the query's data later on the main thread. As with the real server, an attached
     * listener hears again only when its data changed, and a removed one hears nothing more.
     */
    void deliver(ValueEventListener listener, Query query, boolean attached) {
        mainThread.post(() -> {
            if (attached && listeners.get(listener) != query) {
                return;
            }
            DataSnapshot snapshot = query.snapshot();
            if (attached && delivered.containsKey(listener) && Objects.equals(delivered.get(listener), snapshot.getValue())) {
                return;
            }
            if (attached) {
                delivered.put(listener, snapshot.getValue());
            }
            listener.onDataChange(snapshot);
        });
    }
}
