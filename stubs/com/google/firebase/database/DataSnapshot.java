// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a value read at a path.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * A plain value as it is; a node built into a bean through its setters, keys without a
     * setter left out.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        if (!(value instanceof Map)) {
            // Failed conversions throw IllegalStateException in this stub, whereas the Firebase
            // client throws DatabaseException.
            throw new IllegalStateException("Cannot convert " + value + " to " + valueType.getName());
        }
        try {
            T bean = valueType.getConstructor().newInstance();
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (!name.startsWith("set") || name.length() < 4 || method.getParameterTypes().length != 1) {
                    continue;
                }
                Object property = ((Map<?, ?>) value).get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                Class<?> type = method.getParameterTypes()[0];
                if (property instanceof Number && (type == int.class || type == Integer.class)) {
                    property = ((Number) property).intValue();
                } else if (property instanceof Number && (type == double.class || type == Double.class)) {
                    property = ((Number) property).doubleValue();
                }
                if (property != null) {
                    method.invoke(bean, property);
                }
            }
            return bean;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new IllegalStateException("Cannot convert to " + valueType.getName(), e);
        }
    }
}
