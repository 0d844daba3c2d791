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

// The forms other callers write: read as a property, or called with the value as argument.
@get:JvmName("isNullValue") val Any?.isNull: Boolean get() = this == null
@get:JvmName("isNotNullValue") val Any?.isNotNull: Boolean get() = this != null
@JvmName("isNotNullOf") fun isNotNull(value: Any?): Boolean = value != null
