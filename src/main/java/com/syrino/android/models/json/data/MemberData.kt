/*
 * Gson model that adds follower and following counts, an ambassador level, an introduction and
 * profile links to MemberThinData. Fields missing from the JSON keep the defaults set here.
 */
package com.syrino.android.models.json.data

import com.google.gson.annotations.SerializedName

class MemberData : MemberThinData() {
  @SerializedName("ambassador_level_id") @JvmField var ambassadorLevelId = 0
  @SerializedName("follower_count") @JvmField var followersCount = 0
  @SerializedName("following_count") @JvmField var followingCount = 0
  @SerializedName("introduction") @JvmField var introduction = IntroductionData()
  @SerializedName("website_link") @JvmField var websiteLink = DEFAULT_STRING
  @SerializedName("linkedin_profile_link") @JvmField var linkedInProfileLink = DEFAULT_STRING
  @SerializedName("facebook_profile_link") @JvmField var facebookProfileLink = DEFAULT_STRING
}
