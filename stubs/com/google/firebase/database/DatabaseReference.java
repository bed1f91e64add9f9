// Stand-in for Firebase Realtime Database (not served by any registry here): a node of the tree, read and written by path.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.Arrays;

public class DatabaseReference extends Query {
    private static final Gson GSON = new Gson();

    DatabaseReference(FirebaseDatabase db, String[] keys) {
        super(db, keys, null, null);
    }

    public DatabaseReference child(String path) {
        String[] more = path.split("/");
        String[] all = Arrays.copyOf(keys, keys.length + more.length);
        System.arraycopy(more, 0, all, keys.length, more.length);
        return new DatabaseReference(db, all);
    }

    // a model object goes through Gson, so its fields keep their names
    public Task<Void> setValue(Object value) {
        // Firebase rejects keys containing . # $ [ or ] and completes the task once the server
        // confirms the write, but here nothing is checked and the task is already complete.
        db.write(keys, value == null ? null : GSON.toJsonTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
