package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Firebase's DatabaseReference: the root of the local store (see FirebaseDatabase). */
public class DatabaseReference {
    private volatile Map<String, Object> value;
    private final List<ValueEventListener> listeners = new CopyOnWriteArrayList<>();

    DatabaseReference() {
    }

    /** Tells the listener the current value on the main thread, and again after each setValue. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
        return listener;
    }

    /** Stops telling the listener of changes. */
    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    /** Replaces the stored value (a map of the fields) and tells the listeners. */
    public void setValue(Map<String, Object> newValue) {
        value = newValue;
        for (ValueEventListener listener : listeners) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(newValue)));
        }
    }
}
