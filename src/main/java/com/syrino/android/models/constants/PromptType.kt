/*
 * String keys for the prompt kinds, from generic and profile-builder prompts to advertisement,
 * discovery and suggested members, plus EMPTY; values are snake_case and compared exactly, and
 * @StringDef lets lint check annotated Strings.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    PromptType.EMPTY,

    PromptType.GENERIC,
    PromptType.PROFILE_BUILDER,
    PromptType.ADVERTISEMENT,
    PromptType.DISCOVERY,
    PromptType.SUGGESTED_MEMBERS,
)
annotation class PromptType {
    companion object {
        const val EMPTY = ""

        const val GENERIC = "generic"
        const val PROFILE_BUILDER = "profile_builder"
        const val ADVERTISEMENT = "advertisement"
        const val DISCOVERY = "discovery"
        const val SUGGESTED_MEMBERS = "suggested_members"
    }
}
