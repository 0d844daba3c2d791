/*
 * Profile fields a prompt can ask for, as string keys, with getDisplayString mapping each key to
 * its prompt text in string resources.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef
import com.syrino.android.R
import com.syrino.android.extensions.getString

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    PromptItem.EMPTY,

    PromptItem.MINI_BIO,
    PromptItem.AVATAR,
    PromptItem.LOCATION,
    PromptItem.PROFESSION,
    PromptItem.INTRODUCTION,
    PromptItem.NOTIFICATION,
)
annotation class PromptItem {
    companion object {
        const val EMPTY = ""

        const val MINI_BIO = "bio"
        const val AVATAR = "avatar"
        const val LOCATION = "location"
        /**
         * The key is "segment" even though the constant is PROFESSION; compare incoming values
         * with the constant, not its name.
         */
        const val PROFESSION = "segment"
        const val INTRODUCTION = "introduction"
        const val NOTIFICATION = "notifications"

        @PromptItem
        fun getDisplayString(item: String): String {
            // Unknown keys, EMPTY included, return EMPTY: "notifications" gives the
            // R.string.prompt_notification text, while "notification" gives an empty string.
            return when (item) {
                MINI_BIO -> getString(R.string.prompt_bio)
                AVATAR -> getString(R.string.prompt_avatar)
                LOCATION -> getString(R.string.prompt_location)
                PROFESSION -> getString(R.string.prompt_segment)
                INTRODUCTION -> getString(R.string.prompt_introduction)
                NOTIFICATION -> getString(R.string.prompt_notification)
                else -> EMPTY
            }
        }
    }
}
