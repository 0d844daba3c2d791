/*
 * Error callback that forwards a command error unchanged to the deep-link context's error signal,
 * without logging anything first.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

class CommandErrorHandler(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(error: CommandError)
    {
        forwardError(error as CommandError)
    }

    fun forwardError(error: CommandError)
    {
        context.signalError(error)
    }
}
