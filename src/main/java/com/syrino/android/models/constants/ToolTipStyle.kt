/*
 * Integer codes for tooltip styles, checked by lint through @IntDef.
 */
package com.syrino.android.models.constants

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    ToolTipStyle.DEFAULT,
    ToolTipStyle.GREEN,
    ToolTipStyle.G3_BOX_G5_TEXT,
    ToolTipStyle.G6_BOX_WHITE_TEXT,
)
annotation class ToolTipStyle {
    companion object {
        /**
         * Values are spaced apart rather than 0-based, so treat them only as codes, never as
         * indexes or ordinals.
         */
        const val DEFAULT = 10

        const val GREEN = 20

        const val G3_BOX_G5_TEXT = 103

        const val G6_BOX_WHITE_TEXT = 106
    }
}
