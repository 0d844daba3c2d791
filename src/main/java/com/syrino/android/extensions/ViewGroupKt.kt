/*
 * Inflates a layout using this group as parent, so its layout params apply. By default the view is
 * returned without being attached.
 */
package com.syrino.android.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(
        layoutId: Int,
        attachToRoot: Boolean = false,
        inflater: LayoutInflater = LayoutInflater.from(context)
): View {
    return inflater.inflate(layoutId, this, attachToRoot)
}

val ViewGroup.inflater: LayoutInflater get() = LayoutInflater.from(context)
