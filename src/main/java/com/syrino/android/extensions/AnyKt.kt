@file:JvmName("AnyKt")

package com.syrino.android.extensions

fun Any?.simpleName(): String {
    // A null receiver gives the literal text "null" instead of throwing.
    if (this == null) return "null"

    return this.javaClass.simpleName
}

fun Any?.isNotNull(): Boolean {
    return this != null
}

fun Any?.isNull(): Boolean {
    return this == null
}
