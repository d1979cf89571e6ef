package com.valnovex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Cache of downloaded JSON files and their versions, keyed by path. It has its own preferences
 * file, so clearing the login preferences keeps the cache. Writes are chained and then applied:
 * putString(..).apply().
 */
public class PrefsUtil {

    private static PrefsUtil instance;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PrefsUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("json_cache", Context.MODE_PRIVATE);
        // One editor serves the whole instance: puts stay pending until apply(), and unapplied
        // ones go out with the next apply().
        editor = preferences.edit();
    }

    public static PrefsUtil getInstance(Context context) {
        // Built on the first call; the context of later calls is ignored.
        if (instance == null)
            instance = new PrefsUtil(context);
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * The stored JSON read with Gson, or null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, "");
        // An empty stored string also counts as nothing stored.
        if (json.equals(""))
            return null;
        return new Gson().fromJson(json, type);
    }

    public PrefsUtil putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public PrefsUtil remove(String... keys) {
        for (String key : keys)
            editor.remove(key);
        return this;
    }

    public void apply() {
        // apply() writes to disk in the background; reads through preferences see the value at
        // once.
        editor.apply();
    }
}
