/*
 * Edit-field callback bound to one User: each text it receives, empty or not, is stored as that
 * user's linkedInProfileLink, replacing the previous value with no checking here.
 */
package com.syrino.android.views.fragments.profile

import com.syrino.android.models.data.User
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.views.component.generic.EditComponent

internal class LinkedInLinkUpdater(
    private val user: User) : MNBiConsumer<EditComponent, String> {
  override fun accept(component: EditComponent, text: String) {
    applyLinkedInLink(component, text)
  }

  fun applyLinkedInLink(component: EditComponent, text: String) {
    user.linkedInProfileLink = text
  }
}
