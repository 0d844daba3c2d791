/*
 * Describes an avatar given either by URL or by bitmap, each with a changeable border style.
 */
package com.syrino.android.models.data

import android.graphics.Bitmap
import com.syrino.android.extensions.isSafeToUse

open class AvatarItem private constructor(
        val avatarUrl: String,
        val avatarBitmap: Bitmap?,
        var borderStyle: Int
)
{
    constructor(avatarUrl: String, borderStyle: Int = 0)
            : this(avatarUrl, null, borderStyle)
    constructor(avatarBitmap: Bitmap, borderStyle: Int = 0)
            : this("", avatarBitmap, borderStyle)

    /**
     * Evaluated once when the object is built, so later changes to the bitmap are not reflected.
     */
    val hasBitmap = avatarBitmap.isSafeToUse()
}
