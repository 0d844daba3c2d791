/*
 * Resolves resource ids to strings, dimensions, colours and drawables by delegating each call to
 * StringUtil or ViewHelper. Each lookup exists both as an extension on the id and as a plain
 * function that calls that extension, so both forms give the same result.
 */
@file:JvmName("ResourceKt")

package com.syrino.android.extensions

import android.graphics.drawable.Drawable

import com.syrino.android.models.utils.StringUtil
import com.syrino.android.views.utils.ViewHelper

fun Int.getString(): String { return StringUtil.getString(this) }

/**
 * The spread operator forwards the arguments as separate values rather than as one array, so each
 * one fills its own template placeholder.
 */
fun Int.getStringTemplate(vararg arguments: Any): String =
    StringUtil.getStringTemplate(this, *arguments)

/**
 * Count and arguments are handed to StringUtil unchanged, with the arguments spread in the same
 * way as for getStringTemplate.
 */
fun Int.getPluralTemplate(count: Int, vararg arguments: Any): String =
    StringUtil.getPluralTemplate(this, count, *arguments)

fun Int.getDimen(): Int = ViewHelper.getDimen(this)

fun Int.getDp(): Int = ViewHelper.getDimen(this)

fun Int.getColor(): Int = ViewHelper.getColor(this)

fun Int.getDrawable(): Drawable = ViewHelper.getDrawable(this)

// The same lookups in the plain form most Kotlin callers write; the JVM names keep them apart from
// the receiver forms above, which Java calls.
@JvmName("getStringOf") fun getString(res: Int): String = res.getString()
@JvmName("getStringTemplateOf") fun getStringTemplate(res: Int, vararg arguments: Any): String = res.getStringTemplate(*arguments)
@JvmName("getPluralTemplateOf") fun getPluralTemplate(res: Int, count: Int, vararg arguments: Any): String = res.getPluralTemplate(count, *arguments)
@JvmName("getDimenOf") fun getDimen(res: Int): Int = res.getDimen()
@JvmName("getDpOf") fun getDp(res: Int): Int = res.getDp()
@JvmName("getColorOf") fun getColor(res: Int): Int = res.getColor()
@JvmName("getDrawableOf") fun getDrawable(res: Int): Drawable = res.getDrawable()
