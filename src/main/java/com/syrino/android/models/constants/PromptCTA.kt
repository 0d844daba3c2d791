/*
 * String values for prompt call-to-action variants (text, external text and three plus forms) plus
 * EMPTY; @StringDef lets lint check annotated Strings.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    PromptCTA.EMPTY,

    PromptCTA.TEXT,
    PromptCTA.EXTERNAL_TEXT,
    PromptCTA.PLUS,
    PromptCTA.CIRCLED_PLUS,
    PromptCTA.SQUARED_PLUS,
)
annotation class PromptCTA {
    companion object {
        const val EMPTY = ""

        const val TEXT = "text"
        const val EXTERNAL_TEXT = "external_text"
        const val PLUS = "plus"
        const val CIRCLED_PLUS = "circled_plus"
        const val SQUARED_PLUS = "squared_plus"
    }
}
