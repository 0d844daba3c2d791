@file:JvmName("ArrayListKt")

package com.syrino.android.extensions

import java.util.ArrayList

/**
 * Takes a list and a function, and returns a new ArrayList containing
 * the result of applying that function to each element of the original
 * list.
 *
 * @param func Function to apply to each element
 * @return The new ArrayList
 */
inline fun <T, E> List<E>.toArrayOf(func: (json: E) -> T): ArrayList<T> {
    // The capacity is preset to the source size so adding never regrows the list, and element
    // order is kept.
    val newArray = ArrayList<T>(size)
    forEach { newArray.add(func(it)) }
    return newArray
}
