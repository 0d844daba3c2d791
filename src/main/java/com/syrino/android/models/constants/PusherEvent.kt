/*
 * Pusher event names as string constants; @StringDef lets lint check annotated String parameters
 * against these eight values, WILDCARD included.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    PusherEvent.EVENT_PAST_DUE_UPDATED,
    PusherEvent.FEED_UPDATE,
    PusherEvent.INSTALLATION_CONFIRMED,
    PusherEvent.NEW_MESSAGE,
    PusherEvent.NEW_PERSISTENT_NOTIFICATION,
    PusherEvent.UPDATE_CONVERSATION_UNREAD_COUNT,
    PusherEvent.UPDATE_PERSISTENT_NOTIFICATION,

    PusherEvent.WILDCARD,
)
annotation class PusherEvent {
    companion object {
        const val WILDCARD = ""

        const val EVENT_PAST_DUE_UPDATED = "past_due_subscriptions_updated"
        const val FEED_UPDATE = "feed_update"
        /**
         * Its value is only "confirmed", not a longer snake_case name like the others, so a raw
         * event string never mentions installation.
         */
        const val INSTALLATION_CONFIRMED = "confirmed"
        const val NEW_MESSAGE = "new_message"
        const val NEW_PERSISTENT_NOTIFICATION = "new_persistent_notification"
        const val UPDATE_CONVERSATION_UNREAD_COUNT = "update_conversation_unread_count"
        const val UPDATE_PERSISTENT_NOTIFICATION = "update_persistent_notification"
    }
}
