/*
 * Edit-field callback bound to one User: every text it receives, empty included, is stored as that
 * user's websiteLink, replacing the old value with no checking here.
 */
package com.syrino.android.views.fragments.profile

import com.syrino.android.models.data.User
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.views.component.generic.EditComponent

internal class WebsiteLinkUpdater(
    private val user: User) : MNBiConsumer<EditComponent, String> {
  override fun accept(component: EditComponent, text: String) {
    applyWebsiteLink(component, text)
  }

  fun applyWebsiteLink(component: EditComponent, text: String) {
    user.websiteLink = text
  }
}
