// Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): the data at a place or query, read
// back into objects through their no-argument constructor and setters.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        if (!(value instanceof Map)) {
            // A non-String value read as a String gives its toString here, where Firebase throws a
            // DatabaseException.
            if (type == String.class) {
                return type.cast(value.toString());
            }
            // Unlike Firebase, a Long read into an int or double property throws here instead of
            // converting.
            throw new IllegalArgumentException("Can't convert " + value + " to " + type.getName());
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Method method : type.getMethods()) {
                Object child = ((Map<?, ?>) value).get(property(method.getName()));
                if (method.getName().startsWith("set") && method.getParameterCount() == 1 && child != null) {
                    method.invoke(object, new DataSnapshot(child).getValue(method.getParameterTypes()[0]));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't convert to " + type.getName(), e);
        }
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    /** The property of a getter or setter: getProduct_name gives product_name. */
    static String property(String accessor) {
        return accessor.length() > 3 ? Character.toLowerCase(accessor.charAt(3)) + accessor.substring(4) : accessor;
    }
}
