/*
 * Edit-field callback bound to one User: every text it receives, empty included, becomes that
 * user's lastName at once, replacing the old value with no checking here.
 */
package com.syrino.android.views.fragments.profile

import com.syrino.android.models.data.User
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.views.component.generic.EditComponent

internal class LastNameUpdater(
    private val user: User) : MNBiConsumer<EditComponent, String> {
  override fun accept(component: EditComponent, text: String) {
    applyLastName(component, text)
  }

  fun applyLastName(component: EditComponent, lastName: String) {
    user.lastName = lastName
  }
}
