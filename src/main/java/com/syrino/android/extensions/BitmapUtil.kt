/*
 * Helpers for nullable Bitmap receivers that check whether a bitmap is usable, measure its aspect
 * ratio, and make center-cropped, EXIF-rotated, down-scaled or blurred copies. Each transform
 * returns null for a null or recycled receiver. The short overloads only fill in screen size from
 * Config, a 90-degree turn or a 25 radius. scaleCenterCrop, rotate and scale recycle the receiver
 * by default once a new bitmap exists, so callers keep only the result. On their early-return
 * paths they hand back the receiver unrecycled, and blur never recycles it.
 */
@file:JvmName("BitmapUtil")

package com.syrino.android.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL
import android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL
import android.media.ExifInterface.ORIENTATION_NORMAL
import android.media.ExifInterface.ORIENTATION_ROTATE_180
import android.media.ExifInterface.ORIENTATION_ROTATE_270
import android.media.ExifInterface.ORIENTATION_ROTATE_90
import android.media.ExifInterface.ORIENTATION_TRANSPOSE
import android.media.ExifInterface.ORIENTATION_TRANSVERSE
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

import com.syrino.android.models.configs.Config
import com.syrino.android.presenters.AppManager
import com.syrino.android.presenters.utils.MathUtil

import timber.log.Timber

/**
 * A bitmap counts as usable only when it exists and is not recycled, the same check the transforms
 * below repeat.
 */
fun Bitmap?.isSafeToUse(): Boolean {
    return this != null && !isRecycled
}

/**
 * Returns the Aspect ratio of the [Bitmap], clipped to Min/Max cropping values
 */
fun Bitmap?.getAspectRatio(): Float {
    return getAspectRatio(true)
}

/**
 * Returns the Aspect ratio of the [Bitmap]
 * Will clip to Min/Max cropping values if [clampToLimits] = true
 */
fun Bitmap?.getAspectRatio(clampToLimits: Boolean = true): Float {
    // Null or recycled input yields Float.MIN_VALUE, the smallest positive float, not zero.
    return if (this == null || isRecycled) {
        Float.MIN_VALUE
    } else {
        val ratio = width.toFloat() / height.toFloat()

        // Example: a 1000x200 bitmap has ratio 5.0, which is cut down to the configured maximum
        // cropping ratio if it exceeds it.
        if (clampToLimits) {
            MathUtil.clamp(ratio,
                    AppManager.getInstance().appConfig.minimumImageCroppingAspectRatio,
                    AppManager.getInstance().appConfig.maximumImageCroppingAspectRatio)
        } else {
            ratio
        }
    }
}

fun Bitmap?.scaleCenterCrop(): Bitmap? {
    return scaleCenterCrop(Config.getScreenWidth(), Config.getScreenHeight(), true)
}

fun Bitmap?.scaleCenterCrop(newWidth: Int): Bitmap? {
    return scaleCenterCrop(newWidth, Config.getScreenHeight(), true)
}

fun Bitmap?.scaleCenterCrop(newWidth: Int, newHeight: Int): Bitmap? {
    return scaleCenterCrop(newWidth, newHeight, true)
}

fun Bitmap?.scaleCenterCrop(
        newWidth: Int = Config.getScreenWidth(),
        newHeight: Int = Config.getScreenHeight(),
        recycleOriginal: Boolean = true): Bitmap? {
    if (this == null || isRecycled) return null
    // The destination bitmap needs a config, so without one the receiver is returned unchanged and
    // not recycled.
    if (this.config == null) {
        Timber.d("Bitmap configuration was null. Can't perform center crop.")
        return this
    }

    // Based on whichever edge is smaller, scale the bitmap accordingly.
    var xScale = newWidth / width.toFloat()
    val yScale = newHeight / height.toFloat()
    // The larger scale makes the image cover the whole target. Example: 1000x500 into 400x400
    // gives 0.4 and 0.8, so 0.8 wins and the drawn size is 800x400.
    xScale = Math.max(xScale, yScale)

    val scaledWidth = xScale * width
    val scaledHeight = xScale * height

    // Offsets may be negative: in that example left is (400-800)/2 = -200 and top is 0, so the
    // overflow lands outside the canvas and is cropped.
    val left = (newWidth - scaledWidth) / 2
    val top = (newHeight - scaledHeight) / 2

    val targetRect = RectF(left, top, left + scaledWidth, top + scaledHeight)
    val dest = Bitmap.createBitmap(newWidth, newHeight, this.config)
    val canvas = Canvas(dest)
    canvas.drawBitmap(this, null, targetRect, null)

    // Recycling comes only after drawing, because the canvas reads the receiver's pixels.
    if (recycleOriginal) {
        this.recycle()
    }
    return dest
}

fun Bitmap?.rotate(): Bitmap? {
    return rotate(ORIENTATION_ROTATE_90, true)
}

fun Bitmap?.rotate(orientation: Int): Bitmap? {
    return rotate(orientation , true)
}

@JvmName("rotateOf") fun rotate(bitmap: Bitmap?, orientation: Int): Bitmap? = bitmap.rotate(orientation)

fun Bitmap?.rotate(orientation: Int = ORIENTATION_ROTATE_90, recycleOriginal: Boolean = true): Bitmap? {
    if (this == null || isRecycled) return null

    val matrix = Matrix()
    when (orientation) {
        // No new bitmap is needed here, so the receiver is returned as is, even when
        // recycleOriginal is set.
        ORIENTATION_NORMAL -> {
            return this
        }
        ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
        ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
        // Rotating 180 degrees and then mirroring horizontally amounts to a vertical flip.
        ORIENTATION_FLIP_VERTICAL -> {
            matrix.setRotate(180f)
            matrix.postScale(-1f, 1f)
        }
        ORIENTATION_TRANSPOSE -> {
            matrix.setRotate(90f)
            matrix.postScale(-1f, 1f)
        }
        ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
        ORIENTATION_TRANSVERSE -> {
            matrix.setRotate(-90f)
            matrix.postScale(-1f, 1f)
        }
        ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
        else -> {
            // Unknown codes are logged, and the receiver is returned unchanged and unrecycled.
            Timber.w("Unknown orientation provided: $orientation")
            return this
        }
    }
    // The matrix is applied over the full width and height, with filtering on to smooth rotated
    // pixels.
    val newBitmap = Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)

    if (recycleOriginal) {
        recycle()
    }
    return newBitmap
}

fun Bitmap?.scale(): Bitmap? {
    return scale(Config.getScreenWidth(), Config.getScreenHeight(), true)
}

fun Bitmap?.scale(maxWidth: Int): Bitmap? {
    return scale(maxWidth, Config.getScreenHeight(), true)
}

fun Bitmap?.scale(maxWidth: Int, maxHeight: Int): Bitmap? {
    return scale(maxWidth, maxHeight, true)
}

fun Bitmap?.scale(maxWidth: Int = Config.getScreenWidth(),
                  maxHeight: Int = Config.getScreenHeight(),
                  recycleOriginal: Boolean = true): Bitmap? {
    if (this == null || isRecycled) return null

    // Scaling only shrinks: a bitmap already within both limits is returned untouched.
    if (width <= maxWidth && height <= maxHeight) {
        return this
    }

    val widthRatio = maxWidth / width.toFloat()
    val heightRatio = maxHeight / height.toFloat()
    // The smaller ratio decides, so both edges fit. Example: 2000x1000 into 1080x1920 gives 0.54
    // and 1.92, so the result is 1080x540, and toInt drops any fraction.
    val ratio = Math.min(widthRatio, heightRatio)

    // With filtering off, scaling samples the nearest pixel.
    val newBitmap = Bitmap.createScaledBitmap(this, (width * ratio).toInt(), (height * ratio).toInt(), false)

    if (recycleOriginal) {
        this.recycle()
    }

    return newBitmap
}

fun Bitmap?.blur(context: Context): Bitmap? {
    return this.blur(context, 25f)
}

/**
 * Blurs a bitmap with a radius.
 */
fun Bitmap?.blur(context: Context, radius: Float = 25f): Bitmap? {
    if (this == null || isRecycled) return null

    // Other configs are first copied into a mutable ARGB_8888 bitmap, and the receiver is left as
    // is.
    val bitmapToBlur = if (this.config == Bitmap.Config.ARGB_8888) {
        this
    } else {
        this.copy(Bitmap.Config.ARGB_8888, true)
    }

    val rs = RenderScript.create(context)

    val blurredBitmap = Bitmap.createBitmap(this.width, this.height, bitmapToBlur.config)

    val input = Allocation.createFromBitmap(rs, bitmapToBlur, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT)

    // The output allocation reuses the input's type, so both share size and element and output can
    // be copied into blurredBitmap.
    val output = Allocation.createTyped(rs, input.type)
    val script = ScriptIntrinsicBlur.create(rs, output.element)

    // The radius and input must be set before forEach runs the blur into output.
    script.setRadius(radius)
    script.setInput(input)
    script.forEach(output)

    // Pixels are copied out before the RenderScript context is destroyed, because its allocations
    // are unusable afterwards.
    output.copyTo(blurredBitmap)
    rs.destroy()

    return blurredBitmap
}
