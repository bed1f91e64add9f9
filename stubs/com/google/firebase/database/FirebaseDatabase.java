// Stand-in for Firebase Realtime Database (not served by any registry here): an in-memory JSON tree seeded with the data file's "devices".
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    // lazily loaded from the data file; null it to start again from the file
    private static FirebaseDatabase instance;

    private final JsonObject root = new JsonObject();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("tracker.data", "stubs/demo-data.json")))) {
                JsonObject data = new JsonParser().parse(r).getAsJsonObject();
                instance = new FirebaseDatabase();
                instance.root.add("devices", data.get("devices"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path.split("/"));
    }

    synchronized void addListener(Query query, ChildEventListener listener) {
        Registration reg = new Registration(query, listener);
        registrations.add(reg);
        // Firebase sends the initial children sorted by the query's orderBy child, but this stub
        // sends them in stored order and filters them only by equalTo.
        for (Map.Entry<String, JsonElement> e : children(query).entrySet()) {
            post(reg, 0, e.getKey(), e.getValue());
        }
    }

    synchronized void removeListener(Query query, ChildEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration reg = registrations.get(i);
            if (reg.listener == listener && reg.query.sameAs(query)) {
                reg.active = false;
                registrations.remove(i);
            }
        }
    }

    // value null removes the node; each listener then gets the changes among its matching children
    synchronized void write(String[] keys, JsonElement value) {
        List<Map<String, JsonElement>> before = new ArrayList<>();
        for (Registration reg : registrations) {
            before.add(children(reg.query));
        }
        JsonObject node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            JsonElement next = node.get(keys[i]);
            if (!(next instanceof JsonObject)) {
                if (value == null) return;
                next = new JsonObject();
                node.add(keys[i], next);
            }
            node = (JsonObject) next;
        }
        // Firebase drops a parent left with no children and stores nothing for an empty object,
        // but here emptied objects stay in the tree.
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.add(keys[keys.length - 1], value);
        for (int i = 0; i < registrations.size(); i++) {
            Registration reg = registrations.get(i);
            Map<String, JsonElement> old = before.get(i);
            Map<String, JsonElement> now = children(reg.query);
            for (Map.Entry<String, JsonElement> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) post(reg, 2, e.getKey(), e.getValue());
            }
            for (Map.Entry<String, JsonElement> e : now.entrySet()) {
                JsonElement was = old.get(e.getKey());
                if (was == null) post(reg, 0, e.getKey(), e.getValue());
                else if (!was.equals(e.getValue())) post(reg, 1, e.getKey(), e.getValue());
            }
        }
    }

    // copies of the children of the query's node that the query matches
    private Map<String, JsonElement> children(Query query) {
        Map<String, JsonElement> result = new LinkedHashMap<>();
        JsonElement node = root;
        for (String key : query.keys) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(key) : null;
        }
        if (node instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> e : ((JsonObject) node).entrySet()) {
                if (query.matches(e.getValue())) result.put(e.getKey(), e.getValue().deepCopy());
            }
        }
        return result;
    }

    // kind: 0 added, 1 changed, 2 removed; delivered on the main thread unless removed meanwhile
    private void post(Registration reg, int kind, String key, JsonElement value) {
        DataSnapshot snapshot = new DataSnapshot(key, value);
        main.post(() -> {
            if (!reg.active) return;
            // Firebase passes the previous sibling's key as previousChildName, but this stub
            // always passes null.
            if (kind == 0) reg.listener.onChildAdded(snapshot, null);
            else if (kind == 1) reg.listener.onChildChanged(snapshot, null);
            else reg.listener.onChildRemoved(snapshot);
        });
    }

    private static class Registration {
        final Query query;
        final ChildEventListener listener;
        volatile boolean active = true;

        Registration(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
