package com.syrino.android.extensions

import android.graphics.drawable.Drawable

import com.syrino.android.models.utils.StringUtil
import com.syrino.android.views.utils.ViewHelper

fun Int.getString(): String { return StringUtil.getString(this) }

fun Int.getStringTemplate(vararg arguments: Any): String =
    StringUtil.getStringTemplate(this, *arguments)

fun Int.getPluralTemplate(count: Int, vararg arguments: Any): String =
    StringUtil.getPluralTemplate(this, count, *arguments)

fun Int.getDimen(): Int = ViewHelper.getDimen(this)

/**
 * Same lookup as getDimen(): the receiver is a dimension resource id, not a count of dp to scale.
 */
val Int.dp: Int get() = ViewHelper.getDimen(this)

val Int.color: Int get() = ViewHelper.getColor(this)

fun Int.getDrawable(): Drawable = ViewHelper.getDrawable(this)
