/*
 * Watches the signed-in user's devices through a Firebase Realtime Database query and forwards
 * each added, changed or removed device to DeviceListActions. subscribe builds the query once, on
 * devices whose uid child equals the user's id, and attaches the shared child listener.
 * unsubscribe detaches that same listener, and filterDevices only passes search text through.
 */
package app.devicelist;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratalor.sultantracker.firebase.FirebaseDeviceRepository;
import com.dratalor.sultantracker.models.Device;
import com.dratalor.sultantracker.models.User;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

public class DeviceFirebaseListener {

    private FirebaseDeviceRepository repository;
    private DeviceListActions actions;
    private Query query;
    // Forwards only devices that already report a position
    private ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            // A device first seen without a position is never listed later, because a change event
            // only updates rows that already exist.
            Device d = dataSnapshot.getValue(Device.class);
            if (d.getGeo() != null) actions.addDevice(d);
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            Device d = dataSnapshot.getValue(Device.class);
            if (d.getGeo() != null) actions.updateDevice(d);
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            Device d = dataSnapshot.getValue(Device.class);
            if (d.getGeo() != null) actions.removeDevice(d);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            Device d = dataSnapshot.getValue(Device.class);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    public DeviceFirebaseListener(DeviceListActions actions) {
        this.actions = actions;
        repository = FirebaseDeviceRepository.getInstance();
    }

    public void filterDevices(String text) {
        actions.filterDevices(text);
    }

    public void subscribe(User u) {

        if (query == null) {
            // Built from the first user passed in and kept, so a later subscribe reuses this query
            // even with a different user.
            query = repository.getDevicesReference().orderByChild("uid").equalTo(u.get_id());
        }
        // Attaching makes Firebase deliver onChildAdded for every matching device already stored,
        // then the later changes.
        query.addChildEventListener(childListener);
    }

    public void unsubscribe() {
        if (query != null) {
            Log.d("HHHHH", "Remove Listener Called");
            // Only the listener is removed; the query stays built for the next subscribe.
            query.removeEventListener(childListener);
        }
    }
}
