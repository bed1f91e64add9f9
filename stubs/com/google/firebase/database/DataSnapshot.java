// Stand-in for Firebase Realtime Database (not served by any registry here): a copy of one child node, read through Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {
    private static final Gson GSON = new Gson();

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    // objects come back as maps, numbers as Double
    public Object getValue() {
        // Firebase returns whole numbers as Long instead.
        return getValue(Object.class);
    }

    public <T> T getValue(Class<T> valueType) {
        return GSON.fromJson(value, valueType);
    }
}
