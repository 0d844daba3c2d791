/*
 * Logs a space fetch command error's message at error level through Timber and then reports that
 * error to the deep-link context's error signal.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class SpaceFetchErrorLogger(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(error: CommandError)
    {
        logSpaceFetchError(error as CommandError)
    }

    fun logSpaceFetchError(error: CommandError)
    {
        Timber.e("Could not fetch space: %s", error.message)
        context.signalError(error)
    }
}
