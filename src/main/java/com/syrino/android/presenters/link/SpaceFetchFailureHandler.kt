/*
 * Reports a failed space fetch for a deep link by logging the incoming CommandError's message at
 * error level and then forwarding that error unchanged to the DeepLinkContext's signalError.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class SpaceFetchFailureHandler constructor(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
        override fun acceptThrows(obj: CommandError)
        {
                reportError(obj)
        }

        private fun reportError(error: CommandError)
        {
                Timber.e("Failed to fetch the space: %s", error.message)
                context.signalError(error)
        }
}
