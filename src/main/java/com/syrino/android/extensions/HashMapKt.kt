/*
 * Returns the map's value for a key, first storing the given value if the key is absent.
 */
package com.syrino.android.extensions

inline fun <K, V> HashMap<K, V>.getOrAdd(key: K, newValue: V): V
{
    if (!containsKey(key)) put(key, newValue)
    return get(key)!!
}

@JvmName("getOrAddTo") fun <K, V> getOrAdd(map: HashMap<K, V>, key: K, newValue: V): V = map.getOrAdd(key, newValue)
