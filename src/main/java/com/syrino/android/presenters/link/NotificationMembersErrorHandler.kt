/*
 * Logs a failed announcement fetch and passes the CommandError on to the deep link context as an
 * error.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import timber.log.Timber

internal class NotificationMembersErrorHandler<T>(
    private val context : DeepLinkContext)
  : MNConsumer<T> {

  override fun acceptThrows(t : T) {
    // A value that is not a CommandError throws ClassCastException.
    handleAnnouncementError(t as CommandError)
  }

  fun handleAnnouncementError(commandError : CommandError) {
    Timber.e("Could fetch announcement: %s", commandError.message)
    context.signalError(commandError)
  }
}
