/*
 * Tints ImageViews, Drawables and a ProgressBar spinner with colors given as resource IDs,
 * parsable strings or color ints. The resource and string forms resolve the color and pass it to
 * paintColor or paintStrokeColor. Drawables are mutated before they change, so the color stays on
 * that instance, and unhandled types are only logged. The ImageView helpers set or clear color
 * filters and saturation matrices and skip null views.
 */
@file:JvmName("ColorPainter")

package com.syrino.android.extensions

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RotateDrawable
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes

import com.syrino.android.R
import com.syrino.android.views.utils.ViewHelper

import timber.log.Timber

/**
 * Applies a ColorFilter to the image
 *
 * @param colorId   A color resource ID
 */
@Suppress("NOTHING_TO_INLINE")
inline fun ImageView?.paint(@ColorRes colorId: Int) = this?.paintColor(getColor(colorId))

/**
 * Paints view with a ColorFilter
 * @param color       A parsable color string to apply to view
 */
@Suppress("NOTHING_TO_INLINE")
inline fun ImageView?.paint(color: String) = this?.paintColor(ViewHelper.parseColor(color))

/**
 * Applies a ColorFilter to the image
 *
 * @param color Equivalent to getResources().getColor(R.color.colorAlias) or ContextCompat.getColor(this, R.color.colorAlias)
 */
@Suppress("NOTHING_TO_INLINE")
inline fun ImageView?.paintColor(@ColorInt color: Int) = this?.setColorFilter(color, PorterDuff.Mode.SRC_IN)

/**
 * Removes a ColorFilter
 */
@Suppress("NOTHING_TO_INLINE")
inline fun ImageView?.removePaint() = this?.clearColorFilter()

/**
 * Saturation 0 gives grayscale and 1 leaves colors unchanged; this filter replaces any tint from
 * paintColor, since the view holds one color filter.
 */
fun ImageView?.setSaturation(saturation: Float) {
    if (this == null) {
        Timber.v("Attempted to set saturation of $saturation on null ImageView object")
        return
    }
    val matrix = ColorMatrix()
    matrix.setSaturation(saturation)
    colorFilter = ColorMatrixColorFilter(matrix)
}

/**
 * Null entries are skipped silently, whereas a direct setSaturation call on null logs.
 */
fun setSaturations(saturation: Float, vararg images: ImageView?) {
    images.forEach { image ->
        image?.setSaturation(saturation)
    }
}

fun clearColorFilters(vararg images: ImageView?) {
    images.forEach { image ->
        image?.colorFilter = null
    }
}

/**
 * Paints the drawable with a color
 *
 * @param colorString   Can be any of the following:
 *  #rgb
    #rgba
    #rrggbb
    #aarrggbb
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Drawable?.paint(colorString: String) = paintColor(ViewHelper.parseColor(colorString))

/**
 * Paints the drawable with a color
 *
 * @param colorId   R.color.colorAlias
*/
@Suppress("NOTHING_TO_INLINE")
inline fun Drawable?.paint(@ColorRes colorId: Int) = paintColor(getColor(colorId))

/**
 * Paints the drawable with a color
 *
 * @param color Equivalent to getResources().getColor(R.color.colorAlias) or ContextCompat.getColor(this, R.color.colorAlias)
 */
fun Drawable?.paintColor(@ColorInt color: Int) {
    // A null receiver matches no type branch and falls into the logging else branch.
    when (this) {
        is GradientDrawable -> {
            // mutate() gives this drawable its own state, so others loaded from the same resource
            // keep their color; the cast is needed because mutate returns Drawable.
            val gradientDrawable = this.mutate() as GradientDrawable
            gradientDrawable.setColor(color)
        }
        is BitmapDrawable -> {
            // SRC_IN keeps each pixel's alpha but replaces its color, so the bitmap becomes a
            // solid silhouette in the new color.
            this.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        is ColorDrawable -> {
            val colorDrawable = this.mutate() as ColorDrawable
            colorDrawable.color = color
        }
        is RotateDrawable -> {
            val rotateDrawable = this.mutate() as RotateDrawable
            // The wrapped child is painted by recursion, so it gets whichever treatment above
            // matches its type.
            rotateDrawable.drawable.paintColor(color)
        }
        else -> {
            Timber.v("Tried to paint unsupported drawable type: ${this.simpleName()}," +
                    "color: ${color.toHexString()}")
        }
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun Drawable?.paintStroke(@DimenRes widthDimenId: Int, @ColorRes colorId: Int) = paintStrokeColor(widthDimenId, getColor(colorId))

fun Drawable?.paintStrokeColor(@DimenRes widthDimenId: Int, @ColorInt color: Int) {
    when (this) {
        is GradientDrawable -> {
            val gradientDrawable = this.mutate() as GradientDrawable
            // Only GradientDrawable takes a stroke here; the width comes from the dimension
            // resource through getDimen.
            gradientDrawable.setStroke(getDimen(widthDimenId), color)
        }
        else -> {
            Timber.v("Tried to paint unsupported drawable type: ${this.simpleName()}," +
                    "color: ${color.toHexString()}")
        }
    }
}

@Deprecated(message = "This is buggy, use SpinnerView instead.")
@Suppress("NOTHING_TO_INLINE")
inline fun ProgressBar?.paintLoadingProgressBar(@ColorRes colorId: Int)
        = paintLoadingProgressBarColor(getColor(colorId))

@Deprecated(message = "This is buggy, use SpinnerView instead.")
fun ProgressBar?.paintLoadingProgressBarColor(@ColorInt color: Int) {
    if (this == null) return

    // The casts expect loading_circle_dark to be a RotateDrawable that wraps a GradientDrawable;
    // any other structure throws ClassCastException.
    val loadingDrawable = getDrawable(R.drawable.loading_circle_dark).mutate() as RotateDrawable
    val spinnerGradient = loadingDrawable.drawable as GradientDrawable
    // With two stops, transparent then the given color, the spinner fades from invisible into the
    // color along its gradient.
    spinnerGradient.setColors(intArrayOf(getColor(R.color.transparent), color))
    // Assigning the recolored drawable replaces the bar's indeterminate spinner.
    indeterminateDrawable = loadingDrawable
}
