/*
 * Logs the message of a command error raised while opening a post at error level, then forwards
 * that error to the deep-link context's error signal.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class PostFetchErrorLogger(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(error: CommandError)
    {
        logPostFetchError(error as CommandError)
    }

    fun logPostFetchError(error: CommandError)
    {
        Timber.e("Could not open post: %s", error.message)
        context.signalError(error)
    }
}
