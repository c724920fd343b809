package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Firebase Realtime Database (needs Google's servers): a local store per database
 * URL, empty by default, so MaintenanceChecker finds no maintenance flags.
 */
public final class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new ConcurrentHashMap<>();
    final DatabaseReference root = new DatabaseReference();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance(String url) {
        return instances.computeIfAbsent(url, u -> new FirebaseDatabase());
    }

    public DatabaseReference getReference() {
        return root;
    }
}
