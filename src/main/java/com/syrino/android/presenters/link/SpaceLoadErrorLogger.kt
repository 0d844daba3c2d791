/*
 * Consumer of command errors from loading a space: the message goes to Timber at error level,
 * after which the error is handed to the deep-link context's error signal.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class SpaceLoadErrorLogger(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(error: CommandError)
    {
        logSpaceLoadError(error as CommandError)
    }

    fun logSpaceLoadError(error: CommandError)
    {
        Timber.e("Failed to fetch the space: %s", error.message)
        context.signalError(error)
    }
}
