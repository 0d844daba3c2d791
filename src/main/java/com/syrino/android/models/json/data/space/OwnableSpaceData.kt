/*
 * Gson model for a space that users can belong to and host. It adds counts, membership flags,
 * display texts, media, navigation items, action links and a suggested plan to what SpaceData
 * already holds. Every field is a public mutable JVM field whose JSON key is set by
 * @SerializedName. Each field starts with a non-null default, so a key missing from the payload
 * leaves the default in place rather than null.
 */
package com.syrino.android.models.json.data.space

import com.google.gson.annotations.SerializedName
import com.syrino.android.models.json.data.EnabledFeaturesData
import com.syrino.android.models.json.data.HeaderVideoData
import com.syrino.android.models.json.data.NavigationMenuItemData
import com.syrino.android.models.json.data.finance.PlanData

/**
 * Declared open so that more specific space models can extend it and inherit these fields for
 * deserialization.
 */
open class OwnableSpaceData : SpaceData()
{
    // region Members
    @JvmField
    @SerializedName("host_count")
    var hostCount: Int = 0

    @JvmField
    @SerializedName("is_host")
    var isHost: Boolean = false

    @JvmField
    @SerializedName("is_member")
    var isMember: Boolean = false

    @JvmField
    @SerializedName("is_public")
    var isPublic: Boolean = false

    @JvmField
    @SerializedName("member_count")
    var memberCount: Int = 0

    @JvmField
    @SerializedName("moderator_count")
    var moderatorCount: Int = 0

    @JvmField
    @SerializedName("subtitle")
    var subtitle: String = ""

    @JvmField
    @SerializedName("company_url")
    var companyUrl: String = ""

    /**
     * Unlike the other strings, this defaults to "public" rather than empty.
     */
    @JvmField
    @SerializedName("privacy")
    var privacy: String = "public"

    @JvmField
    @SerializedName("avatar_url")
    var avatarImageUrl: String = ""

    @JvmField
    @SerializedName("header_image_url")
    var headerImageUrl: String = ""

    /**
     * Nested objects default to fresh empty instances, so callers can read their fields without a
     * null check when the key is absent.
     */
    @JvmField
    @SerializedName("header_video")
    var headerVideo: HeaderVideoData = HeaderVideoData()

    @JvmField
    @SerializedName("enabled_features")
    var enabledFeatures: EnabledFeaturesData = EnabledFeaturesData()

    /**
     * Defaults to an empty list, so iterating over it is safe when the payload has no menu items.
     */
    @JvmField
    @SerializedName("navigation_menu_items")
    var navigationMenuItems: List<NavigationMenuItemData> = ArrayList()

    @JvmField
    @SerializedName("invite_link")
    var inviteLink: String = ""

    @JvmField
    @SerializedName("chat_link")
    var chatLink: String = ""

    @JvmField
    @SerializedName("settings_link")
    var settingsLink: String = ""

    @JvmField
    @SerializedName("settings_members_link")
    var settingsMembersLink: String = ""

    @JvmField
    @SerializedName("settings_topics_link")
    var settingsTopicsLink: String = ""

    @JvmField
    @SerializedName("topic_creation_link")
    var topicCreationLink: String = ""

    @JvmField
    @SerializedName("topic_edit_link")
    var topicEditLink: String = ""

    /**
     * Starts at -1 rather than 0 like the other counts, so a bundle count of 0 can be told apart
     * from the default.
     */
    @JvmField
    @SerializedName("bundle_count")
    var bundleCount: Int = -1

    @JvmField
    @SerializedName("suggested_plan")
    var suggestedPlan: PlanData = PlanData()

    @JvmField
    @SerializedName("suggested_plan_bundle_type")
    var suggestedPlanBundleType: String = ""

    @JvmField
    @SerializedName("suggested_plan_bundle_plan_type")
    var suggestedPlanBundlePlanType: String = ""

    @JvmField
    @SerializedName("suggested_plan_bundle_pitch")
    var suggestedPlanBundlePitch: String = ""
    // endregion
}
