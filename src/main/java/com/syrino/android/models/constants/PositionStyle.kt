/*
 * Integer codes 0 to 3 for left, right, above and below positions; @IntDef lets lint flag other
 * Ints where @PositionStyle is used.
 */
package com.syrino.android.models.constants

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    PositionStyle.LEFT,
    PositionStyle.RIGHT,
    PositionStyle.ABOVE,
    PositionStyle.BELOW
)
annotation class PositionStyle {
    companion object {
        const val LEFT = 0
        const val RIGHT = 1
        const val ABOVE = 2
        const val BELOW = 3
    }
}
