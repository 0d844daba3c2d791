@file:JvmName("BooleanKt")

package com.syrino.android.extensions

fun Boolean?.orFalse():Boolean {
    // Null counts as false.
    return this == true
}
