/*
 * Collects the string keys for user profile fields as compile-time constants inside a
 * source-retained annotation, so the annotation exists only in source while each constant is
 * inlined wherever it is used. Most values are lowercase words joined by underscores.
 */
package com.syrino.android.models.constants

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class UserField
{
    companion object {
        const val ID = "id"
        const val INTRODUCTION = "introduction"
        const val EMAIL = "email"
        const val FIRST_NAME = "first_name"
        const val LAST_NAME = "last_name"
        const val FACEBOOK_LINK = "facebook_profile_link"
        const val LINKEDIN_LINK = "linkedin_profile_link"
        const val WEBSITE_LINK = "website_link"
        const val LOCATION = "location"
        const val LATITUDE = "latitude"
        const val LONGITUDE = "longitude"
        const val HAS_GUESSED_LOCATION = "has_guessed_location"
        const val AVATAR_ID = "avatar_id"
        const val CANNED_BACKGROUND_IMAGE_ID = "canned_background_image_id"
        const val BACKGROUND_IMAGE_ID = "background_image_id"
        const val NOTIFICATION_SETTINGS = "notification_settings"
        const val EMAIL_SETTINGS = "email_settings"
        /**
         * Names and values differ here and in the next entry and in MINI_BIO: the segment id and
         * title map to primary_segment_id and primary_segment_name, and the mini bio maps to
         * short_bio, so match keys by value.
         */
        const val SEGMENT_ID = "primary_segment_id"
        const val SEGMENT_TITLE = "primary_segment_name"
        const val MINI_BIO = "short_bio"
        const val AMBASSADOR_NEW_LEVEL_REACHED = "ambassador_new_level_reached"
        const val TIME_ZONE = "time_zone"
        /**
         * These two bitmap keys use hyphens, unlike the underscore keys around them.
         */
        const val AVATAR_BITMAP = "avatar-bitmap"
        const val BACKGROUND_BITMAP = "background-bitmap"
        const val PRIVACY_FOR_MEMBERS_ACCEPTED_AT = "privacy_for_members_accepted_at"
        const val PRIVACY_FOR_HOSTS_ACCEPTED_AT = "privacy_for_hosts_accepted_at"
    }
}
