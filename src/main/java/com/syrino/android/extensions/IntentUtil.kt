/*
 * Formats an intent and its data string for logs, or "null" for no intent.
 */
@file:JvmName("IntentUtil")

package com.syrino.android.extensions

import android.content.Intent

fun Intent?.toDebugString() : String = if( this == null) {
    "null"
} else {
    "${this.toString()}, ${this.dataString}"
}
