/*
 * Handles a command error from opening a post for children by logging its message at error level
 * with Timber and passing the same error on to the deep-link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class ChildPostErrorLogger(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(error: CommandError)
    {
        logChildPostError(error as CommandError)
    }

    fun logChildPostError(error: CommandError)
    {
        Timber.e("Could not open post for children: %s", error.message)
        context.signalError(error)
    }
}
