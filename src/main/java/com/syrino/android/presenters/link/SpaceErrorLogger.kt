/*
 * Error callback for a space fetch that logs the command error's message at error level and then
 * passes the error to the deep-link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class SpaceErrorLogger(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(error: CommandError)
    {
        logSpaceError(error as CommandError)
    }

    fun logSpaceError(error: CommandError)
    {
        Timber.e("Could not fetch space: %s", error.message)
        context.signalError(error)
    }
}
