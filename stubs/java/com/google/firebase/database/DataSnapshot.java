package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;

/** Stand-in for Firebase's DataSnapshot: the value read, mapped onto a class's public fields. */
public class DataSnapshot {
    private final Map<String, Object> value;

    DataSnapshot(Map<String, Object> value) {
        this.value = value;
    }

    /** Null when nothing is stored, as in Firebase. */
    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getFields()) {
                if (value.containsKey(field.getName())) {
                    field.set(object, value.get(field.getName()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

}
