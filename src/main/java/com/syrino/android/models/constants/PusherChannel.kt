/*
 * Integer codes 0 to 3 for the Pusher channel kinds, with toDebugString turning a code into a
 * readable label.
 */
package com.syrino.android.models.constants

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    PusherChannel.SPACE,
    PusherChannel.INSTALLATION,
    PusherChannel.PRESENCE,
    PusherChannel.USER,
)
annotation class PusherChannel {
    companion object {
        const val SPACE = 0
        const val INSTALLATION = 1
        const val PRESENCE = 2
        const val USER = 3

        fun toDebugString(@PusherChannel channel: Int): String {
            // Codes outside the four known values, such as 7, return "Invalid" instead of
            // throwing.
            return when (channel) {
                SPACE -> "Space"
                INSTALLATION -> "Installation"
                PRESENCE -> "Presence"
                USER -> "User"
                else -> "Invalid"
            }
        }
    }
}
