/*
 * Shorthand for building ConstraintSet connections: each helper joins a view's sides to a base
 * view or to the parent, and some also set its default size, margins or visibility. The helpers
 * only change the set, so nothing moves on screen until the set is applied to a layout. toRightOf
 * places the left edge and then hands the vertical edges to alignVertically, which picks them with
 * isEqualAny. The Boolean size flags become ConstraintSet size behaviours through toSizeBehavior.
 */
package com.syrino.android.extensions

import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintSet

fun ConstraintSet.matchWidth(@IdRes viewId: Int, @IdRes baseId: Int)
{
    this.connect(viewId, ConstraintSet.LEFT, baseId, ConstraintSet.LEFT)
    this.connect(viewId, ConstraintSet.RIGHT, baseId, ConstraintSet.RIGHT)
}

fun ConstraintSet.matchHeight(@IdRes viewId: Int, @IdRes baseId: Int)
{
    this.connect(viewId, ConstraintSet.TOP, baseId, ConstraintSet.TOP)
    this.connect(viewId, ConstraintSet.BOTTOM, baseId, ConstraintSet.BOTTOM)
}

fun ConstraintSet.centerInParent(@IdRes viewId: Int, fullWidth: Boolean = false, fullHeight: Boolean = false)
{
    // With a flag false the view wraps its content within its constraints; true makes it fill
    // them, so fullWidth = true stretches it from the parent's left to its right.
    this.constrainDefaultWidth(viewId, fullWidth.toSizeBehavior())
    this.constrainDefaultHeight(viewId, fullHeight.toSizeBehavior())
    this.centerVertically(viewId, ConstraintSet.PARENT_ID)
    this.centerHorizontally(viewId, ConstraintSet.PARENT_ID)
}

fun ConstraintSet.toBottomLeft(@IdRes viewId: Int, @IdRes baseId: Int,
                               fullWidth: Boolean = false)
{
    this.constrainDefaultWidth(viewId, fullWidth.toSizeBehavior())
    this.connect(viewId, ConstraintSet.LEFT, baseId, ConstraintSet.LEFT)
    this.connect(viewId, ConstraintSet.BOTTOM, baseId, ConstraintSet.BOTTOM)
}

fun ConstraintSet.toRightOf(
    @IdRes viewId: Int,
    @IdRes baseId: Int,
    verticalAlignment: Int = 0) {
    this.connect(viewId, ConstraintSet.LEFT, baseId, ConstraintSet.RIGHT)
    alignVertically(viewId, baseId, verticalAlignment)
}

/**
 * Vertical alignment: 0 aligns the tops, 2 aligns the bottoms, 1 aligns both.
 */
fun ConstraintSet.alignVertically(
    @IdRes viewId: Int,
    @IdRes baseId: Int,
    verticalAlignment: Int = 0) {
    // A value of 1 passes both checks and pins top and bottom. Values other than 0, 1 and 2
    // connect neither edge.
    if( verticalAlignment.isEqualAny( 0, 1 )) {
        this.connect(viewId, ConstraintSet.TOP, baseId, ConstraintSet.TOP)
    }

    if( verticalAlignment.isEqualAny( 1, 2 )) {
        this.connect(viewId, ConstraintSet.BOTTOM, baseId, ConstraintSet.BOTTOM)
    }
}

fun ConstraintSet.toggleShowRemove(visible: Boolean = true, @IdRes vararg viewIds: Int) {
    viewIds.forEach {
        // Hidden views get GONE rather than INVISIBLE, so they take no space in the layout.
        this.setVisibility(it, visible.let { show -> if( show ) VISIBLE else GONE})
    }
}

fun ConstraintSet.setLeftRightMargins(
    @IdRes viewId: Int,
    margin: Int,
    connectSidesToParent: Boolean = true,
    bias: Float = 0f)
{
    if (connectSidesToParent)
    {
        this.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        this.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
    }
    this.setMargin(viewId, ConstraintSet.START, margin)
    this.setMargin(viewId, ConstraintSet.END, margin)
    // A bias of 0 with both sides connected keeps the view against the start side, with the margin
    // as its gap, where 0.5 would centre it.
    this.setHorizontalBias(viewId, bias)
}

private fun Boolean.toSizeBehavior(): Int =
    if (this) ConstraintSet.MATCH_CONSTRAINT else ConstraintSet.MATCH_CONSTRAINT_WRAP
