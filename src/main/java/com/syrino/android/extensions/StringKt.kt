/*
 * Small String helpers: matching against several candidates, a negated nullable equality, a
 * numeric-format check and a MIME type lookup from a path's extension.
 */
@file:JvmName("StringKt")

package com.syrino.android.extensions

import android.webkit.MimeTypeMap

import timber.log.Timber

/**
 * A null receiver is never equal to the non-null candidates, so it returns false.
 */
fun String?.isEqualAny(vararg values: String) = values.any { this.equals(it) }

fun String?.startsWithAny(vararg  values: String) = values.any { this?.startsWith(it) ?: false }

// The same two with the string as first argument, as some callers write them.
@JvmName("isEqualAnyOf") fun isEqualAny(value: String?, vararg values: String?) = values.any { value == it }
@JvmName("startsWithAnyOf") fun startsWithAny(value: String?, vararg values: String) = value.startsWithAny(*values)

fun String?.notEquals(other: String?, ignoreCase: Boolean = false) = !equals(other, ignoreCase)

/**
 * Accepts an optional minus sign, digits and an optional fraction: "-12.5" matches, while "+3",
 * ".5" and "1." do not.
 */
val String.isNumeric: Boolean get() = this.matches(Regex("-?\\d+(\\.\\d+)?"))

fun String.getMimeType(fallbackType: String = "*/*"): String {
    // Lower-casing first means a path such as "PHOTO.JPG" is looked up by the extension "jpg".
    val lowerCasePath = this.toLowerCase()
    val fileExtension = MimeTypeMap.getFileExtensionFromUrl(lowerCasePath)
    var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
    if (mimeType.isNullOrBlank()) {
        mimeType = fallbackType
    }

    Timber.d("Got mime type from String: '$lowerCasePath', extension: '$fileExtension', mime type: '$mimeType")
    return mimeType
}
