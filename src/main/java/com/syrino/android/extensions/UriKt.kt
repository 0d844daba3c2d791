/*
 * Reads facts about a content Uri: its MIME type and the pixel size of the image it points to. The
 * type comes first from the content resolver of the application context, and otherwise from the
 * Uri string's file extension.
 */
@file:JvmName("UriKt")

package com.syrino.android.extensions

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size

import com.syrino.android.contexts.MBApplication
import com.syrino.android.presenters.AssetHandler

import timber.log.Timber

@JvmOverloads
fun Uri.getMimeType(fallbackType: String = "*/*"): String {
    val context: Context = MBApplication.getContext()
    var mimeType = context.contentResolver.getType(this)
    if (mimeType.isNullOrBlank()) {
        mimeType = this.toString().getMimeType(fallbackType)
    } else {
        Timber.d("Got mime type from Uri: '$this', mime type: '$mimeType")
    }
    return mimeType
}

/**
 * Only the image bounds are decoded, not the pixels. Width and height start at 0, so a missing
 * descriptor or a failed decode returns a 0×0 Size. The use block closes the descriptor on every
 * path.
 */
fun Uri.getDimensionsFromUri(): Size {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    options.outWidth = 0
    options.outHeight = 0
    AssetHandler.openFileDescriptor(this)?.use {
        try {
            BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, options)
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
        }
    }
    return Size(options.outWidth, options.outHeight)
}
