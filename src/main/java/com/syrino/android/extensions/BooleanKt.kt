@file:JvmName("BooleanKt")

package com.syrino.android.extensions

fun Boolean?.orFalse():Boolean {
    // Null counts as false.
    return this == true
}

/**
 * Picks one of two values by the condition, e.g. iff(solid, 100, 200); both are evaluated either way.
 */
fun <T> iff(condition: Boolean, whenTrue: T, whenFalse: T): T = if (condition) whenTrue else whenFalse

@JvmName("iffOn") fun <T> Boolean.iff(whenTrue: T, whenFalse: T): T = iff(this, whenTrue, whenFalse)
