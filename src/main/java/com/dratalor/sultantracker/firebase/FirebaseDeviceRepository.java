/*
 * Hands out a lazily created, process-wide instance whose only job is giving a Realtime Database
 * reference to the devices node.
 */
package com.dratalor.sultantracker.firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Points at the "devices" node, where each child is a Device with its geo and owner uid.
 */
public class FirebaseDeviceRepository {

    private static FirebaseDeviceRepository instance;

    public static FirebaseDeviceRepository getInstance() {
        if (instance == null) {
            instance = new FirebaseDeviceRepository();
        }
        return instance;
    }

    public DatabaseReference getDevicesReference() {
        // A new reference is built on each call from the default app's database instance.
        return FirebaseDatabase.getInstance().getReference("devices");
    }
}
