// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in the tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a path as an array of keys and reads and writes the FirebaseDatabase tree under a lock on
 * it; unlike Firebase, a write lands at once in this process and reaches no server.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /**
     * The key is not checked, unlike Firebase, which throws on keys with characters such as '.',
     * '#' or '$'.
     */
    public DatabaseReference child(String key) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = key;
        return new DatabaseReference(database, childPath);
    }

    /**
     * Replaces what stands at this path. A bean is stored as a node of its getters' properties;
     * null removes the node.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (database) {
            if (path.length == 0) {
                database.root.clear();
                if (value != null) {
                    database.root.putAll((Map<String, Object>) toTree(value));
                }
                return;
            }
            Map<String, Object> node = database.root;
            for (int i = 0; i < path.length - 1; i++) {
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    node.put(path[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null) {
                node.remove(path[path.length - 1]);
            } else {
                node.put(path[path.length - 1], toTree(value));
            }
        }
    }

    /**
     * Hands the listener the value at this path on the main thread, read when the event is
     * raised, so it sees the writes made before it.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                synchronized (database) {
                    value = database.root;
                    for (String key : path) {
                        value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
                    }
                    value = copy(value);
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    private static Object toTree(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Map) {
            return copy(value);
        }
        Map<String, Object> node = new HashMap<>();
        // Only get-prefixed getters are read, unlike Firebase, which also maps public fields and
        // is-getters.
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
                    && !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                try {
                    Object property = method.invoke(value);
                    if (property != null) {
                        node.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), toTree(property));
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot read " + name, e);
                }
            }
        }
        return node;
    }

    // Snapshots and stored maps must not share nodes with the tree
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> node = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            node.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return node;
    }
}
