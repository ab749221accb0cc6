// Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): a place in the database's tree,
// written as Firebase's mapper writes it.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // No path check here, where Firebase throws on names with . # $ [ or ].
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        database.write(path, toTree(value));
        // Writes at once and returns a finished task, where Firebase's task completes on server
        // confirmation.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Plain values stay; a map or an object (through its getters) becomes a tree, nulls left out. */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return value instanceof Double || value instanceof Float ? (Object) ((Number) value).doubleValue() : (Object) ((Number) value).longValue();
        }
        Map<String, Object> tree = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    putChild(tree, entry.getKey().toString(), entry.getValue());
                }
            } else {
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    // Only get accessors count here, where Firebase also writes public fields and
                    // is getters.
                    if (name.startsWith("get") && name.length() > 3 && method.getParameterCount() == 0 && method.getDeclaringClass() != Object.class) {
                        putChild(tree, DataSnapshot.property(name), method.invoke(value));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't store " + value.getClass().getName(), e);
        }
        return tree.isEmpty() ? null : tree;
    }

    private static void putChild(Map<String, Object> tree, String name, Object value) {
        Object child = toTree(value);
        if (child != null) {
            tree.put(name, child);
        }
    }
}
