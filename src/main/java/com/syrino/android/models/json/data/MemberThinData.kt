package com.syrino.android.models.json.data

import com.google.gson.annotations.SerializedName

/**
 * A member as lists and cards show it: the person, plus course progress and presence.
 */
open class MemberThinData : PersonThinData() {
  /**
   * Percent of the course done; -1 when the member has no progress to show.
   */
  @SerializedName("course_progress") @JvmField var courseProgress = DEFAULT_INT
  @SerializedName("is_invite_placeholder") @JvmField var isInvitePlaceholder = false
  /**
   * The clients the member is online with; empty while offline.
   */
  @SerializedName("clients") @JvmField var clients: List<String> = ArrayList()
}
