/*
 * Integer codes choosing no overlay animation or a fade; @IntDef lets lint flag any other Int.
 */
package com.syrino.android.models.constants

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    OverlayAnimation.NONE,
    OverlayAnimation.FADE,
)
annotation class OverlayAnimation {
    companion object {
        const val NONE = 0
        const val FADE = 1
    }
}
