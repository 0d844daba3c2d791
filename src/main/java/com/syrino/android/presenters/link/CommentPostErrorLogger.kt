/*
 * Handles a command error from opening a post for comment: the message is logged at error level
 * via Timber, then the error object is forwarded to the deep-link context as a failure.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class CommentPostErrorLogger(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(error: CommandError)
    {
        logCommentPostError(error as CommandError)
    }

    fun logCommentPostError(error: CommandError)
    {
        Timber.e("Could not open post for comment: %s", error.message)
        context.signalError(error)
    }
}
