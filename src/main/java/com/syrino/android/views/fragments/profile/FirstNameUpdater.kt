/*
 * Edit-field callback bound to one User: every text it receives, empty included, becomes that
 * user's firstName at once, replacing the old value with no checking here.
 */
package com.syrino.android.views.fragments.profile

import com.syrino.android.models.data.User
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.views.component.generic.EditComponent

internal class FirstNameUpdater(
    private val user: User) : MNBiConsumer<EditComponent, String> {
  override fun accept(component: EditComponent, text: String) {
    applyFirstName(component, text)
  }

  fun applyFirstName(component: EditComponent, firstName: String) {
    user.firstName = firstName
  }
}
