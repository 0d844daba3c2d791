/*
 * String values for how a prompt image is laid out, float or full, plus EMPTY, all inside the
 * @StringDef set.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    PromptImageStyle.EMPTY,

    PromptImageStyle.FLOAT,
    PromptImageStyle.FULL,
)
annotation class PromptImageStyle {
    companion object {
        const val EMPTY = ""

        const val FLOAT = "float"
        const val FULL = "full"
    }
}
