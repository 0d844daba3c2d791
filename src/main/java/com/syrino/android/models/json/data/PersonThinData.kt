/*
 * Open base model for a person read by Gson: id, string timestamps, names, location, avatar and
 * background images, badge, short bio and primary segment.
 */
package com.syrino.android.models.json.data

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.syrino.android.models.json.data.space.SegmentData

open class PersonThinData : JsonData() {
  @SerializedName("has_guessed_location") @JvmField var hasGuessedLocation = false
  /**
   * Defaults to -1, so isEmpty() stays true until the JSON supplies a non-negative id.
   */
  @SerializedName("id") @JvmField var id = -1L
  @SerializedName("created_at") @JvmField var createdAt = ""
  @SerializedName("updated_at") @JvmField var updatedAt = ""
  @SerializedName("role") @JvmField var role = DEFAULT_STRING
  @SerializedName("first_name") @JvmField var firstName = DEFAULT_STRING
  @SerializedName("last_name") @JvmField var lastName = DEFAULT_STRING
  @SerializedName("location") @JvmField var location = DEFAULT_STRING
  @SerializedName("is_default_avatar") @JvmField var isDefaultAvatar = true
  @SerializedName("avatar_url") @JvmField var avatarUrl = DEFAULT_STRING
  @SerializedName("canned_background_image_id") @JvmField var cannedBackgroundImageId = DEFAULT_STRING
  @SerializedName("background_image_url") @JvmField var backgroundImageUrl = DEFAULT_STRING
  @SerializedName("badge") @JvmField var badge = DEFAULT_STRING
  @SerializedName("short_bio") @JvmField var miniBio = DEFAULT_STRING
  @SerializedName("primary_segment") @JvmField var segment = SegmentData()

  override fun isEmpty(): Boolean {
    return id < 0
  }

  /**
   * Joins first and last name with a space and then trims. First name Ann with an empty last name
   * gives Ann without a trailing space.
   */
  val fullName: String
    get() = TextUtils.join(" ", arrayOf(firstName, lastName)).trim()
}
