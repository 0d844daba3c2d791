/*
 * Ends a failed invite launch from a deep link by logging the CommandError's message at error
 * level and handing that error to the DeepLinkContext's signalError.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class InviteErrorHandler constructor(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(obj: CommandError)
    {
        reportError(obj)
    }

    private fun reportError(error: CommandError)
    {
        Timber.e("Could not launch invite: %s", error.message)
        context.signalError(error)
    }
}
