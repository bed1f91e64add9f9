/*
 * Keeps the signed-in user's profile fields and token as strings in one private SharedPreferences
 * file, with one key per field. Access goes through a single instance that is created on first
 * use. setUser writes every field in one editor batch applied asynchronously, and getUser builds a
 * fresh User from the same keys.
 */
package com.dratalor.sultantracker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratalor.sultantracker.models.User;

public class UserPreference {
    private static final String SP_NAME = "USER_PREF";
    private static final String ID = "ID";
    private static final String NAME = "NAME";
    private static final String EMAIL = "EMAIL";
    private static final String CONTACT = "CONTACT";
    private static final String IMAGE = "IMAGE";
    private static final String ADDRESS = "ADDRESS";
    private static final String ORGANIZATION_NAME = "ORGANIZATION_NAME";
    private static final String TOKEN = "TOKEN";

    /**
     * Only the Context passed on the first getInstance call is used; contexts passed on later
     * calls are ignored.
     */
    private static UserPreference appPreference;
    SharedPreferences sp;

    private UserPreference(Context context){
        sp = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
    }

    public static UserPreference getInstance(Context context){
        if(appPreference == null){
            appPreference = new UserPreference(context);
        }
        return appPreference;
    }

    public void clear(){
        // Removes every key, so getUser afterwards returns a User whose fields are all null.
        sp.edit().clear().apply();
    }

    public User getUser() {
        User user = new User();
        // A null default means any field never stored comes back as null rather than an empty
        // string.
        user.set_id(sp.getString(ID,null));
        user.setName(sp.getString(NAME,null));
        user.setEmail(sp.getString(EMAIL,null));
        user.setContact(sp.getString(CONTACT,null));
        user.setImage(sp.getString(IMAGE,null));
        user.setAddress(sp.getString(ADDRESS,null));
        user.setOrganization_name(sp.getString(ORGANIZATION_NAME,null));
        user.setToken(sp.getString(TOKEN,null));

        return user;
    }

    public void setUser(User user) {
        // All eight puts go into one editor, so apply commits them together. A null field value
        // removes that key instead of storing text.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ID,user.get_id());
        editor.putString(NAME,user.getName());
        editor.putString(EMAIL,user.getEmail());
        editor.putString(CONTACT,user.getContact());
        editor.putString(IMAGE,user.getImage());
        editor.putString(ADDRESS,user.getAddress());
        editor.putString(ORGANIZATION_NAME,user.getOrganization_name());
        editor.putString(TOKEN,user.getToken());
        editor.apply();
    }
}
