/*
 * Reports a failed member fetch for a deep link: the CommandError's message is logged at error
 * level, then the error is passed to the DeepLinkContext's signalError.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class MemberFetchErrorHandler constructor(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(obj: CommandError)
    {
        reportError(obj)
    }

    private fun reportError(error: CommandError)
    {
        Timber.e("Could not fetch member: %s", error.message)
        context.signalError(error)
    }
}
