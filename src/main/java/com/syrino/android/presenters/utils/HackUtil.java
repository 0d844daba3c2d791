package com.syrino.android.presenters.utils;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.syrino.android.presenters.callbacks.MNConsumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Small helpers for collections, casts and fragment arguments.
 */
public class HackUtil
{
    //**********************************************************************************************
    // Casts
    //**********************************************************************************************

    /**
     * Unchecked cast to whatever type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public static <T> T magicCast(Object object)
    {
        return (T) object;
    }

    //**********************************************************************************************
    // Collections
    //**********************************************************************************************

    public static boolean isNullOrEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }

    @SafeVarargs
    public static <T> List<T> createList(T... items)
    {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <V> HashMap<String, V> createMap(String key, V value)
    {
        HashMap<String, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Pairs keys[i] with values[i]; both arrays must have the same length.
     */
    public static <V> HashMap<String, V> createMap(String[] keys, V[] values)
    {
        HashMap<String, V> map = new HashMap<>();

        for (int i = 0; i < keys.length; i++)
        {
            map.put(keys[i], values[i]);
        }

        return map;
    }

    /**
     * The value stored under key, or defaultValue when the map is null or lacks the key.
     */
    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue)
    {
        if (map == null || !map.containsKey(key))
        {
            return defaultValue;
        }

        return map.get(key);
    }

    /**
     * Runs the consumer on each item of a copy of the list, so the consumer may change the list.
     */
    public static <T> void forEach(List<T> list, MNConsumer<T> consumer)
    {
        if (list == null)
        {
            return;
        }

        for (T item : new ArrayList<>(list))
        {
            consumer.accept(item);
        }
    }

    public static <T> boolean arrayContains(T[] array, T value)
    {
        if (array == null)
        {
            return false;
        }

        for (T item : array)
        {
            if (Objects.equals(item, value))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The last item, or null for a null or empty list.
     */
    public static <T> T last(List<T> list)
    {
        return isNullOrEmpty(list) ? null : list.get(list.size() - 1);
    }

    //**********************************************************************************************
    // Fragment Arguments
    //**********************************************************************************************

    /**
     * Adds a Serializable value to the fragment's arguments, creating them if needed. Fragments
     * read it back with getArgumentSafe.
     */
    public static void attachFragmentArg(Fragment fragment, String key, Object value)
    {
        getOrCreateArguments(fragment).putSerializable(key, (Serializable) value);
    }

    public static void attachFragmentArgs(Fragment fragment, Map<String, ?> values)
    {
        Bundle arguments = getOrCreateArguments(fragment);

        for (Map.Entry<String, ?> entry : values.entrySet())
        {
            arguments.putSerializable(entry.getKey(), (Serializable) entry.getValue());
        }
    }

    public static void attachDialogArg(DialogFragment dialog, String key, Object value)
    {
        attachFragmentArg(dialog, key, value);
    }

    public static void attachDialogArgs(DialogFragment dialog, Map<String, ?> values)
    {
        attachFragmentArgs(dialog, values);
    }

    private static Bundle getOrCreateArguments(Fragment fragment)
    {
        if (fragment.getArguments() == null)
        {
            fragment.setArguments(new Bundle());
        }

        return fragment.getArguments();
    }
}
