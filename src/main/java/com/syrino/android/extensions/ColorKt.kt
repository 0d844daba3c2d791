/*
 * Turns color ints into display strings and parses color strings through ViewHelper.
 */
@file:JvmName("ColorKt")

package com.syrino.android.extensions

import com.syrino.android.views.utils.ViewHelper

fun Int?.toHexString(): String {
    if (this == null) return "null"

    // Example: 0xFF00FF00 gives #FF00FF00; hex is not padded, so 0x0000FF gives #FF.
    return "#${Integer.toHexString(this).toUpperCase()}"
}

fun String.parseColor(defaultColor: Int? = null): Int {
    return if (defaultColor == null)
        ViewHelper.parseColor(this)
    else
        ViewHelper.parseColor(this, defaultColor)
}

@JvmName("parseColorOf") fun parseColor(color: String, defaultColor: Int? = null): Int = color.parseColor(defaultColor)
