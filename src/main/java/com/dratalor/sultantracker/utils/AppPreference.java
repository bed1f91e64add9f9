/*
 * Reads and writes app settings through one SharedPreferences file, reached through a lazily
 * created instance that all callers share. Each setter writes one or two keys and commits with
 * apply(), which writes to disk in the background. Getters return fixed defaults when a key is
 * absent. Push messages are kept as one JSON array string that addMessage rewrites whole and
 * getMessages filters on read.
 */
package com.dratalor.sultantracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton over one private SharedPreferences file. It holds alert toggles, the
 * language, the last known location and the push messages shown.
 */
public class AppPreference {
    private static final String SP_NAME = "SSSPPP";
    private static final String ID = "ID";
    private static final String EMAIL = "EMAIL";
    private static final String PASSWORD = "PASSWORD";
    private static final String LOGIN = "LOGIN";
    private static final String AGE = "age";
    private static final String TOKEN = "TOKEN";
    private static final String IGNITION = "IGNITION";
    private static final String FUEL_CUT = "FUEL_CUT";
    private static final String LANGUAGE = "LANGUAGE";
    private static final String LAT = "LAT";
    private static final String LNG = "LNG";
    private static final String MESSAGES = "MESSAGES";
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static AppPreference appPreference;
    SharedPreferences preferences;

    private AppPreference(Context context) {
        preferences = context.getSharedPreferences(SP_NAME, context.MODE_PRIVATE);
    }

    /**
     * Once the instance exists, the context passed to later calls is ignored.
     */
    public static AppPreference getInstance(Context context) {
        if (appPreference == null) {
            appPreference = new AppPreference(context);
        }
        return appPreference;
    }

    /**
     * Alerts count as on until a value has been stored.
     */
    public boolean getFuelCutAlert() {
        return preferences.getBoolean(FUEL_CUT, true);
    }

    public boolean getIgnitionAlert() {
        return preferences.getBoolean(IGNITION, true);
    }

    /**
     * Defaults to "EN"; BaseActivity.loadLocale treats any other stored value as "bn".
     */
    public String getLanguage() {
        return preferences.getString(LANGUAGE, "EN");
    }

    /**
     * Always returns a new Location and never null; with nothing saved, both coordinates come back
     * as -1. The values were stored as floats, so only about seven significant digits survive.
     */
    public Location getLocation() {
        float _lat = preferences.getFloat(LAT, -1);
        float _lng = preferences.getFloat(LNG, -1);
        Location location = new Location("Google");
        location.setLatitude(_lat);
        location.setLongitude(_lng);
        return location;
    }

    /**
     * The push messages shown on this install, newest first, each with its "title", "message" and
     * "type": those of type "1" when alerts is true, all the others when it is false.
     */
    public List<Map<String, String>> getMessages(boolean alerts) {
        List<Map<String, String>> messages = new ArrayList<>();
        for (Map<String, String> message : readMessages()) {
            // A message is kept when "its type is "1"" equals alerts. With alerts false, type "2"
            // gives false == false and is kept. A missing type never equals "1", so it lands in
            // the non-alert list.
            if ("1".equals(message.get("type")) == alerts) messages.add(message);
        }
        return messages;
    }

    private List<Map<String, String>> readMessages() {
        // An absent key parses the default "[]" into an empty list, so callers can add to the
        // result at once.
        return new Gson().fromJson(preferences.getString(MESSAGES, "[]"),
                new TypeToken<List<Map<String, String>>>() {}.getType());
    }

    public void addMessage(String title, String message, String type) {
        Map<String, String> shown = new HashMap<>();
        shown.put("title", title);
        shown.put("message", message);
        shown.put("type", type);
        List<Map<String, String>> messages = readMessages();
        // Inserting at index 0 keeps the list newest first. Nothing here removes entries, so the
        // stored string grows with every message.
        messages.add(0, shown);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MESSAGES, new Gson().toJson(messages));
        editor.apply();
    }

    public void setFuelCutAlert(boolean bool) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FUEL_CUT, bool);
        editor.apply();
    }

    public void setIgnitionAlert(boolean bool) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IGNITION, bool);
        editor.apply();
    }

    public void setLanguage(String language) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LANGUAGE, language);
        editor.apply();
    }

    public void setLocation(Location location) {
        SharedPreferences.Editor editor = preferences.edit();
        // The cast to float drops precision past about seven significant digits, which matches the
        // float reads in getLocation.
        editor.putFloat(LAT, (float) location.getLatitude());
        editor.putFloat(LNG, (float) location.getLongitude());
        editor.apply();
    }
}
