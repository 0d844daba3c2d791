/*
 * Logs a space fetch command error at warning level, not error level, and then still signals the
 * error to the deep-link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class SpaceFetchWarningLogger(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(error: CommandError)
    {
        logSpaceFetchWarning(error as CommandError)
    }

    fun logSpaceFetchWarning(error: CommandError)
    {
        Timber.w("Could not fetch space: %s", error.message)
        context.signalError(error)
    }
}
