/*
 * Integer codes for left, center and right alignment; the source-retained @IntDef lets lint flag
 * other Ints passed where this annotation appears.
 */
package com.syrino.android.models.constants

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    HorizontalAlignmentStyle.LEFT,
    HorizontalAlignmentStyle.CENTER,
    HorizontalAlignmentStyle.RIGHT,
)
annotation class HorizontalAlignmentStyle {
    companion object {
        const val LEFT = 0
        const val CENTER = 1
        const val RIGHT = 2
    }
}
