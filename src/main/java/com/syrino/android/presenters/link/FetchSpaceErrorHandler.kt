/*
 * Logs a failed space fetch and passes its CommandError to the deep link context as an error.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import timber.log.Timber

internal class FetchSpaceErrorHandler<T>(
    private val context : DeepLinkContext)
  : MNConsumer<T> {

  override fun acceptThrows(t : T) {
    // The value must be a CommandError; anything else throws ClassCastException here.
    handleFetchError(t as CommandError)
  }

  fun handleFetchError(commandError : CommandError) {
    Timber.e("Failed to fetch the space: %s", commandError.message)
    context.signalError(commandError)
  }
}
