// Stand-in for Firebase Realtime Database (not served by any registry here): the children of a node, optionally those whose child equals a value.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final String[] keys;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase db, String[] keys, String orderBy, String equalTo) {
        this.db = db;
        this.keys = keys;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    /**
     * Firebase sorts the children by this child, but here the path only names the field that
     * equalTo compares, and the order stays as stored.
     */
    public Query orderByChild(String path) {
        return new Query(db, keys, path, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(db, keys, orderBy, value);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(this, listener);
    }

    boolean matches(JsonElement child) {
        if (orderBy == null || equalTo == null) return true;
        JsonElement v = child instanceof JsonObject ? ((JsonObject) child).get(orderBy) : null;
        return v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && equalTo.equals(v.getAsString());
    }

    boolean sameAs(Query other) {
        return Arrays.equals(keys, other.keys) && Objects.equals(orderBy, other.orderBy) && Objects.equals(equalTo, other.equalTo);
    }
}
