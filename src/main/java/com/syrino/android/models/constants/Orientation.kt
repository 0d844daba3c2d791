/*
 * Integer codes for horizontal and vertical orientation, checked by lint through @IntDef on
 * annotated Int parameters.
 */
package com.syrino.android.models.constants

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    Orientation.HORIZONTAL,
    Orientation.VERTICAL
)
annotation class Orientation() {
    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }
}
