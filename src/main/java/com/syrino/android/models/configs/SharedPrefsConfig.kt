/*
 * Holds the keys under which the app reads and writes shared preferences, all in one companion
 * object. Most keys are fixed constants. A few are properties or a function that build the key on
 * each use, adding the FCM sender id resource or the current community's id, so each sender or
 * community gets its own entry.
 */
package com.syrino.android.models.configs

import com.syrino.android.R
import com.syrino.android.models.data.Community
import com.syrino.android.models.utils.StringUtil

/**
 * Constants for all keys related to shared preference
 * Write here anything you want to store in shared preference
 */
class SharedPrefsConfig {
    companion object {
        const val PREF_USER_DATA = "pref_user_data_v3"
        const val PREF_USER_TOKEN = "pref_user_token_v2"
        const val PREF_APP_TOKEN = "pref_app_token"
        const val PREF_UUID = "pref_uuid"
        const val PREF_UTM = "pref_utm"
        const val PREF_DRAFT_POST = "pref_draft_post"
        const val PREF_DRAFT_QUESTION = "pref_draft_question"
        const val PREF_LOCATION = "pref_location"
        const val PREF_CURRENT_COMMUNITY_ID = "pref_current_community_id"

        /**
         * Key that includes the FCM sender id, so a different sender id yields a different key
         */
        @JvmStatic
        val sentFCMTokenKey: String
            get() = "pref_sent_fcm_token_${StringUtil.getString(R.string.fcm_sender_id)}"

        /**
         * The getter runs on every access, so the key follows whatever Community.current() returns
         * at that moment. There is no separator, so id 42 gives "pref_cached_feed42".
         */
        @JvmStatic
        val cachedFeedKey: String
            get() = "pref_cached_feed${Community.current().id}"

        /**
         * Built the same way as cachedFeedKey, so a feed and its timestamp are stored under the
         * same community id.
         */
        @JvmStatic
        val cachedFeedKeyTimestamp: String
            get() = "pref_cached_feed_timestamp${Community.current().id}"

        @JvmStatic
        @JvmOverloads
        fun getLastPastDueReminderTimestampKey(networkId: Long = Community.current().id): String
            = "pref_last_past_due_reminder_timestamp_$networkId"

        const val PREF_AUTOPLAY_FACE_EXPLORER = "pref_autoplay_faceexplorer"

        const val PREF_JIRA_USER = "pref_jira_user"
        const val PREF_JIRA_USER_FRIENDLY = "pref_jira_user_friendly"
        const val PREF_BUG_REPORTERS = "pref_bug_reporters"
        const val PREF_BUG_REPORT_EMAIL = "pref_bug_email"
        const val PREF_SHOWED_NEW_COMMUNITY_ALERT = "pref_showed_new_community_alert"
        const val PREF_MAINTENANCE_URL = "pref_maintenance_url"
        const val PREF_ENABLE_PULSE_ANIMATION = "pref_enable_pulse_animation"
        const val PREF_CONFIRM_DISMISS_FEED = "pref_confirm_dismiss_feed"
    }
}
