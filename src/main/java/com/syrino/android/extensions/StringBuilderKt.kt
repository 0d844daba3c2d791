/*
 * Appends text after a single space, given directly or resolved from a string resource template,
 * and returns the builder for chaining.
 */
package com.syrino.android.extensions

import androidx.annotation.StringRes

fun StringBuilder.appendWithSpace(text: String): StringBuilder {
    this.append(" ").append(text)
    return this
}

fun StringBuilder.appendWithSpace(@StringRes textResId: Int, vararg arguments: Any)
        = appendWithSpace(textResId.getStringTemplate(*arguments))
