/*
 * Extension helpers that switch a view's visibility, change its margins and padding, post delayed
 * work and edit RelativeLayout rules in its layout params. The margin, padding-free and rule
 * helpers read the view's current layoutParams and change that object in place. Only the rule and
 * height helpers can hand the object back through layoutParams so the view lays out again. Helpers
 * on a nullable View check for null before touching it.
 */
@file:JvmName("ViewKt")

package com.syrino.android.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintSet

import com.syrino.android.views.utils.ViewHelper

import timber.log.Timber

fun View.gone() { this.visibility = View.GONE }

/**
 * GONE rather than INVISIBLE is used for false, so the view also gives up its space in the layout.
 */
fun View.visible(visible: Boolean = true) { this.visibility = when {
    visible -> View.VISIBLE
    else -> View.GONE
} }

/**
 * Leaves the view's own visibility alone and hands the change, keyed by this view's id, to the
 * given ConstraintSet.
 */
fun View.visible(visible: Boolean = true, constraintSet: ConstraintSet) { constraintSet.toggleShowRemove(visible, this.id) }

fun View.invisible() { this.visibility = View.INVISIBLE }

// The same with the view as argument, as some callers write them.
@JvmName("visibleOf") fun visible(view: View, visible: Boolean) = view.visible(visible)
/**
 * Explicit JVM names are needed because each of these top-level functions would otherwise compile
 * to the same static signature as the matching extension, for example visible(View, boolean).
 */
@JvmName("invisibleOf") fun invisible(view: View) = view.invisible()
@JvmName("goneOf") fun gone(view: View) = view.gone()

// A value of -1 keeps the current margin
fun View?.setMargins(left: Int = -1, top: Int = -1, right: Int = -1, bottom: Int = -1) {
    val params = this?.layoutParams

    // Params that are null or are not margin params are left alone, and the fields are changed in
    // place without reassigning layoutParams.
    if (params is ViewGroup.MarginLayoutParams) {
        // Left is kept for any negative value, but right, top and bottom are kept only for exactly
        // -1, so another negative value for those sides is written as is.
        if (left > -1) {
            params.leftMargin = left
        }

        if (right != -1) {
            params.rightMargin = right
        }

        if (top != -1) {
            params.topMargin = top
        }

        if (bottom != -1) {
            params.bottomMargin = bottom
        }

    }
}

val View?.leftMargin: Int
    get() {
        // Gives 0 when the view is null or its params carry no margins.
        return if (isNull) 0
            else (this!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
    }

val View?.rightMargin: Int
    get() {
        return if (isNull) 0
            else (this!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
    }

/**
 * Sums both margins, each already 0 for a null view or for params without margins.
 */
fun View?.totalHorizontalMargins(): Int = leftMargin + rightMargin

// Negative values keep the current padding
fun View?.alterPadding(left: Int = -1, top: Int = -1, right: Int = -1, bottom: Int = -1) {
    if (this != null) {
        // Each side falls back to its current padding when negative, so alterPadding(top = 8)
        // gives setPadding(paddingLeft, 8, paddingRight, paddingBottom).
        setPadding(
            when {
                left < 0 -> paddingLeft
                else -> left
            },
            when {
                top < 0 -> paddingTop
                else -> top
            },
            when {
                right < 0 -> paddingRight
                else -> right
            },
            when {
                bottom < 0 -> paddingBottom
                else -> bottom
            }
        )
    }
}

val View?.totalHorizontalPadding: Int
    get() = if (isNull) 0 else this!!.paddingLeft + this.paddingRight

/**
 * Renamed on the JVM because the property getter above already compiles to
 * getTotalHorizontalPadding(View).
 */
@JvmName("totalHorizontalPaddingOf") fun View?.getTotalHorizontalPadding(): Int = totalHorizontalPadding

fun View?.safePost(action: () -> Unit, delay: Long = 0) {
    if (this.isNotNull && this != null) {
        this.postDelayed({
            // Checked again when the posted block runs, because the delay lets the view's state
            // change between posting and running.
            if (this.isNotNull) {
                action()
            }
        }, delay)
    }
}

/**
 * Builds a new inflater from the view's context on every read.
 */
val View.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(context)

@JvmOverloads
fun View.setLayoutParamsHeight(height: Int, setLayoutParams: Boolean = false) {
    // Does nothing when the view has no layout params yet. Otherwise the height is changed in
    // place, and reassigning the params when asked makes the view request a new layout.
    layoutParams?.also { params ->
        params.height = height

        if (setLayoutParams) {
            this.layoutParams = params
        }
    }
}

@JvmOverloads
fun View.addRelativeLayoutRule(verb: Int, targetViewId: Int, setLayoutParams: Boolean = false) {
    (layoutParams as? RelativeLayout.LayoutParams)?.also { params ->
        params.addRule(verb, targetViewId)

        if (setLayoutParams) {
            layoutParams = params
        }
    } ?: run {
        // Reached when the params are null or are not RelativeLayout params; the rule is dropped
        // and only a debug line is logged.
        Timber.d("Tried to apply rule $verb to id '${ViewHelper.viewIdToString(targetViewId)}' in view: ${ViewHelper.getViewMessage(this)}")
    }
}

@JvmOverloads
fun View.addRelativeLayoutRule(verb: Int, setLayoutParams: Boolean = false) {
    (layoutParams as? RelativeLayout.LayoutParams)?.also { params ->
        params.addRule(verb)

        if (setLayoutParams) {
            layoutParams = params
        }
    } ?: run {
        Timber.d("Tried to apply rule $verb to view: ${ViewHelper.getViewMessage(this)}")
    }
}

@JvmOverloads
fun View.removeRelativeLayoutRule(verb: Int, setLayoutParams: Boolean = false) {
    (layoutParams as? RelativeLayout.LayoutParams)?.also { params ->
        params.removeRule(verb)

        if (setLayoutParams) {
            layoutParams = params
        }
    } ?: run {
        Timber.d("Tried to remove rule $verb from view ${ViewHelper.getViewMessage(this)}")
    }
}

/**
 * Removes every rule by walking the indices of the rules array, where each index is a verb. Views
 * whose params are not RelativeLayout params are left unchanged, and the params are never
 * reassigned.
 */
fun View.clearLayoutRules() {
    if ((layoutParams) != null) {
        (layoutParams as? RelativeLayout.LayoutParams)?.also { params ->
            params.rules.indices.forEach { verb -> params.removeRule(verb) }
        }
    }
}
