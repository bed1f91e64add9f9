// Stand-in for Firebase Instance ID (its token needs Google's messaging server): a random token made once per install.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    // null it to stand for a new install
    private static FirebaseInstanceId instance;

    private final InstanceIdResult result = new InstanceIdResult(UUID.randomUUID().toString());

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // Firebase's task completes after a server round trip, but this one is already complete
        // when returned.
        return Tasks.forResult(result);
    }
}
