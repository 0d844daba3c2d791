/*
 * Small and large prompt sizes as lowercase strings, plus EMPTY, all accepted by the @StringDef
 * lint check.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    PromptSize.EMPTY,

    PromptSize.SMALL,
    PromptSize.LARGE,
)
annotation class PromptSize {
    companion object {
        const val EMPTY = ""

        const val SMALL = "small"
        const val LARGE = "large"
    }
}
