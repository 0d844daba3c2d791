/*
 * Reports whether a nullable Int equals any given value; a null receiver never matches.
 */
@file:JvmName("IntKt")

package com.syrino.android.extensions

fun Int?.isEqualAny(vararg values: Int): Boolean {
    values.forEach {
        if ( this?.equals(it) ?: return@forEach)
        {
            return true
        }
    }

    return false
}
