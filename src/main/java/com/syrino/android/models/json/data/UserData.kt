/*
 * Full Gson model of a user. It extends PersonThinData with counts, subscription and payment
 * flags, account state, location, links, ambassador messages, and many id lists of purchased,
 * subscribed, followed or blacklisted items. It also holds event RSVPs and email and notification
 * settings. The id field and the isEmpty() rule come from PersonThinData.
 */
package com.syrino.android.models.json.data

import com.google.gson.annotations.SerializedName

class UserData : PersonThinData() {
  @SerializedName("ambassador_level_id") var ambassadorLevelId = 0
  @SerializedName("follower_count") @JvmField var followersCount = 0
  @SerializedName("following_count") @JvmField var followingCount = 0
  @SerializedName("has_active_apple_subscription") @JvmField var hasActiveAppleSubscription = false
  @SerializedName("has_canceling_network_subscription") @JvmField var hasCancelingNetworkSubscription = false
  @SerializedName("has_ongoing_subscription") @JvmField var hasOngoingSubscription = false
  /**
   * Java sees this as getHasPastDueSubscription, since only an is prefix is kept as the getter
   * name.
   */
  @SerializedName("has_payments_past_due_subscription") var hasPastDueSubscription = false
  @SerializedName("account_banned") @JvmField var isBanned = false
  @SerializedName("is_blacklisted") @JvmField var isBlacklisted = false
  @SerializedName("is_member") @JvmField var isMember = false
  @SerializedName("account_removed") @JvmField var isRemoved = false
  /**
   * Latitude and longitude default to 0.0 when the JSON omits them, so a missing location reads as
   * 0.0, 0.0.
   */
  @SerializedName("latitude") @JvmField var latitude = 0.0
  @SerializedName("longitude") @JvmField var longitude = 0.0
  @SerializedName("needs_payment_authorization") var needsPaymentAuthorization = false
  @SerializedName("needs_to_pay") @JvmField var needsToPay = false
  @SerializedName("ambassador_new_level_reached") var newAmbassadorLevelReached = false
  @SerializedName("prompt_for_review") @JvmField var promptForReview = false
  @SerializedName("referral_count") @JvmField var referralCount = 0
  /**
   * Filled from network_unread_message_count, not from a key named after chats.
   */
  @SerializedName("network_unread_message_count") @JvmField var unreadChatCount = 0
  @SerializedName("unread_notification_count") @JvmField var unreadNotificationCount = 0
  @SerializedName("user_token") @JvmField var userToken = DEFAULT_STRING
  @SerializedName("channel_name") @JvmField var channelName = DEFAULT_STRING
  @SerializedName("email") @JvmField var email = DEFAULT_STRING
  @SerializedName("introduction") @JvmField var introduction = IntroductionData()
  @SerializedName("website_link") @JvmField var websiteLink = DEFAULT_STRING
  @SerializedName("linkedin_profile_link") @JvmField var linkedInProfileLink = DEFAULT_STRING
  @SerializedName("facebook_profile_link") @JvmField var facebookProfileLink = DEFAULT_STRING
  @SerializedName("time_zone") @JvmField var timeZone = DEFAULT_STRING
  @SerializedName("sso_profile_url") @JvmField var ssoProfileUrl = DEFAULT_STRING
  @SerializedName("referral_link") @JvmField var referralLink = DEFAULT_STRING
  @SerializedName("ambassador_status_message") @JvmField var ambassadorStatusMessage = DEFAULT_STRING
  @SerializedName("ambassador_host_message") @JvmField var ambassadorHostMessage = DEFAULT_STRING
  @SerializedName("ambassador_congratulation_message") @JvmField var ambassadorCongratsMessage = DEFAULT_STRING
  @SerializedName("canceling_network_subscription_end_date") @JvmField var cancelingNetworkSubscriptionEndDate = DEFAULT_STRING
  /**
   * Each id list starts empty, so a user whose JSON omits the key gets an empty list rather than
   * null.
   */
  @SerializedName("purchased_space_ids") @JvmField var purchasedSpaceIds: List<Long> = ArrayList()
  @SerializedName("subscribed_space_ids") @JvmField var subscribedSpaceIds: List<Long> = ArrayList()
  @SerializedName("subscribed_free_space_ids") @JvmField var subscribedFreeSpaceIds: List<Long> = ArrayList()
  @SerializedName("past_due_space_ids") @JvmField var pastDueSpaceIds: List<Long> = ArrayList()
  @SerializedName("purchased_bundle_ids") @JvmField var purchasedBundleIds: List<Long> = ArrayList()
  @SerializedName("subscribed_bundle_ids") @JvmField var subscribedBundleIds: List<Long> = ArrayList()
  @SerializedName("previously_bought_bundle_ids") @JvmField var previouslyBoughtBundleIds: List<Long> = ArrayList()
  @SerializedName("next_past_due_subscription_platform") var nextPastDueSubscriptionPlatform = DEFAULT_STRING
  @SerializedName("cheered_post_ids") @JvmField var cheeredPostIds: List<Long> = ArrayList()
  @SerializedName("cheered_comment_ids") @JvmField var cheeredCommentIds: List<Long> = ArrayList()
  @SerializedName("commented_post_ids") @JvmField var commentedPostIds: List<Long> = ArrayList()
  @SerializedName("replied_comment_ids") @JvmField var repliedCommentIds: List<Long> = ArrayList()
  /**
   * Holds UserPollData objects rather than plain Long ids like the lists around it.
   */
  @SerializedName("answered_post_ids") @JvmField var answeredPostIds: List<UserPollData> = ArrayList()
  @SerializedName("followed_member_ids") @JvmField var followedMemberIds: List<Long> = ArrayList()
  @SerializedName("blacklisted_member_ids") @JvmField var blacklistedMemberIds: List<Long> = ArrayList()
  @SerializedName("followed_topic_ids") @JvmField var followedTopicIds: List<Long> = ArrayList()
  @SerializedName("blacklisted_topic_ids") @JvmField var blacklistedTopicIds: List<Long> = ArrayList()
  /**
   * The JSON keys circle_ids and course_ids fill the joined lists, while host_circle_ids and
   * host_course_ids fill the host lists.
   */
  @SerializedName("circle_ids") @JvmField var joinedCirclesIds: List<Long> = ArrayList()
  @SerializedName("host_circle_ids") @JvmField var hostCircleIds: List<Long> = ArrayList()
  @SerializedName("course_ids") @JvmField var joinedCoursesIds: List<Long> = ArrayList()
  @SerializedName("host_course_ids") @JvmField var hostCourseIds: List<Long> = ArrayList()
  /**
   * Keyed by event id with a string value per event. Gson converts the JSON object's string keys
   * to Long, and the map is mutable, so entries can be changed in place.
   */
  @SerializedName("rsvps_by_event_ids") @JvmField var rsvpsMap: MutableMap<Long, String> = HashMap()
  @SerializedName("email_settings") @JvmField var emailSettings: List<UserSettingsEmailData> = ArrayList()
  @SerializedName("notification_settings") @JvmField var notificationSettings: List<UserSettingsNotificationData> = ArrayList()
  /**
   * Acceptance times are kept as raw strings, like the other timestamps here and in
   * PersonThinData, and are not parsed.
   */
  @SerializedName("privacy_for_hosts_accepted_at") @JvmField var privacyHostAcceptedAt = DEFAULT_STRING
  @SerializedName("privacy_for_members_accepted_at") @JvmField var privacyMemberAcceptedAt = DEFAULT_STRING
}
