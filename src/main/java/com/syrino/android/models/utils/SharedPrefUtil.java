/*
 * Static access to one private SharedPreferences file, named after the package and opened once
 * when the class loads. Getters supply fixed defaults when a key is absent: false, -1 or "".
 * Writers use apply, which updates memory at once and writes to disk in the background. getId also
 * moves ids that were stored as ints over to longs.
 */
package com.syrino.android.models.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;

import java.util.HashSet;
import java.util.Set;

public class SharedPrefUtil
{
    private static SharedPreferences prefs;
    static
    {
        Context context = MBApplication.getContext();
        // Runs at class initialization, so MBApplication.getContext() must already return a
        // context the first time any member here is used.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void removeValue(String key)
    {
        prefs.edit().remove(key).apply();
    }
    public static boolean contains(String key){return prefs.contains(key);}

    public static boolean getBoolean(String key)
    {
        return getBoolean(key, false);
    }
    public static boolean getBoolean(String key, boolean defaultBoolean)
    {
        return prefs.getBoolean(key, defaultBoolean);
    }
    public static void putBoolean(String key, boolean value){prefs.edit().putBoolean(key, value).apply();}

    /**
     * -1 is the default for missing integers, longs and ids, so callers can tell "never stored"
     * apart from a stored 0.
     */
    public static int getInteger(String key){return getInteger(key, -1);}
    public static int getInteger(String key, int defaultInteger)
    {
        return prefs.getInt(key, defaultInteger);
    }
    public static void putInteger(final String key, int value)
    {
        prefs.edit().putInt(key, value).apply();
    }

    public static long getLong(String key){return getLong(key, -1);}
    public static long getLong(String key, long defaultLong)
    {
        return prefs.getLong(key, defaultLong);
    }

    public static void putLong(String key, long value)
    {
        prefs.edit().putLong(key, value).apply();
    }


    public static String getString(String key)
    {
        return getString(key, "");
    }

    public static String getString(String key, String defaultString)
    {
        return prefs.getString(key, defaultString);
    }

    public static void putString(String key, String value){
        prefs.edit().putString(key, value).apply();
    }

    public static Set<String> getStringSet(String key, HashSet<String> defaultStringSet)
    {
        return prefs.getStringSet(key, defaultStringSet);
    }


    public static void addStringSetEntry(String key, String value){
        // The set returned by SharedPreferences must not be modified, so it is copied into a new
        // HashSet before the value is added.
        Set<String> entries = new HashSet<>(getStringSet(key, new HashSet<>()));
        // The key is removed before the new set is put back.
        removeValue(key);
        entries.add(value);
        prefs.edit().putStringSet(key, entries).apply();
    }

    public static boolean hasStringSetEntry(String key, String value){
        // A missing key yields an empty set, so the answer is false rather than an exception.
        Set<String> entries = getStringSet(key, new HashSet<>());
        return entries.contains(value);
    }

    public static long getId(String key)
    {
        try
        {
            // SharedPreferences throws ClassCastException when the key holds a different type,
            // which is how an id stored as an int is detected.
            return prefs.getLong(key , -1);
        }
        catch(ClassCastException e)
        {
            // Older values were stored as ints; migrate them to longs
            long value = prefs.getInt(key, -1);
            // After this rewrite, the next call for this key reads the value as a long directly.
            putLong(key, value);
            return value;
        }
    }

    public static void deprecateUnusedFields()
    {
        // Deletes keys the app no longer reads. Removing a key that is absent does nothing, so
        // this can run on every start.
        removeValue("pref_bug_reporters");
        removeValue("pref_bug_email");
        // This key's name includes the FCM sender id taken from resources, so the exact stored
        // name is removed.
        removeValue("pref_sent_gcm_token_" + StringUtil.getString(R.string.fcm_sender_id));
        removeValue("pref_user_data_v3");
    }
}
