/*
 * On a failed space fetch, writes the command error's message to the error-level Timber log and
 * then signals the same error to the deep-link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class SpaceFetchFailureLogger(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(error: CommandError)
    {
        logSpaceFetchFailure(error as CommandError)
    }

    fun logSpaceFetchFailure(error: CommandError)
    {
        Timber.e("Failed to fetch the space: %s", error.message)
        context.signalError(error)
    }
}
