package com.android.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed preference store over one SharedPreferences file. Every access opens the file in
 * MODE_MULTI_PROCESS, so each instance and process reads the latest committed state. Keys are
 * registered with their type by setPrefType; export and import carry the registered keys.
 * Sub-keyed values are stored under key + "_" + subKey.
 */
public abstract class BasePrefsHelperMultiProcess {
    public static final int TYPE_BOOLEAN = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_STRING = 2;

    protected Context mContext;
    /**
     * Filled by subclasses; only keys registered here are carried by exportPrefs and importPref.
     */
    private final Map<String, Integer> mTypes = new HashMap<>();

    public BasePrefsHelperMultiProcess(Context context) {
        mContext = context;
    }

    protected abstract String getSharedPreferencesName();

    public String getName() {
        return getSharedPreferencesName();
    }

    protected void setPrefType(String key, int type) {
        mTypes.put(key, type);
    }

    @SuppressWarnings("deprecation")
    SharedPreferences getPrefs() {
        // Each call reopens the file, so a change committed by another process is read.
        return mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_MULTI_PROCESS);
    }

    /**
     * Puts a value with the type it is held in, so a key kept under another type than its
     * registered one (SettingsHelper's int first-run marker under a boolean key) is copied intact.
     */
    static void put(SharedPreferences.Editor editor, String key, Object value) {
        // Null and any other type, such as Long, Float or string sets, are skipped without
        // writing.
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof String)
            editor.putString(key, (String) value);
    }

    public boolean contains(String key, String subKey) {
        // For example, key "a" and subKey "b" are stored as "a_b".
        return getPrefs().contains(key + "_" + subKey);
    }

    public boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public boolean getBoolean(String key, String subKey, boolean def) {
        return getBoolean(key + "_" + subKey, def);
    }

    public int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public void put(String key, boolean value) {
        // commit writes before returning, so other processes reading afterwards see the value.
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public void put(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public void put(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public void put(String key, String subKey, boolean value) {
        put(key + "_" + subKey, value);
    }

    /** Writes every registered key that holds a value into target. */
    public void exportPrefs(SharedPreferences target) {
        Map<String, ?> all = getPrefs().getAll();
        SharedPreferences.Editor editor = target.edit();
        // A registered key with no value puts nothing, so target keeps whatever it held for that
        // key.
        for (String key : mTypes.keySet())
            put(editor, key, all.get(key));
        editor.commit();
    }

    /** Takes the value of a registered key from source. */
    public void importPref(String key, SharedPreferences source) {
        // Unregistered keys are ignored. A key absent from source leaves this store's value
        // unchanged.
        if (mTypes.containsKey(key)) {
            SharedPreferences.Editor editor = getPrefs().edit();
            put(editor, key, source.getAll().get(key));
            editor.commit();
        }
    }

    /** Shows the entry of the stored value as the summary of a list preference. */
    public void updatePreferenceSummary(Context context, Preference pref, String key) {
        if (pref instanceof ListPreference) {
            ListPreference list = (ListPreference) pref;
            // A missing value gives null, no entry matches, and the summary is left as it was.
            int index = list.findIndexOfValue(getString(key, null));
            if (index >= 0)
                list.setSummary(list.getEntries()[index]);
        }
    }
}
