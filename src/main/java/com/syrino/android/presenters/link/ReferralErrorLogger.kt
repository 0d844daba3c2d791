/*
 * Logs a failed referral link fetch at warning rather than error level, with the command error's
 * message, and still forwards the error to the deep-link context as a failure.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class ReferralErrorLogger(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(error: CommandError)
    {
        logReferralError(error as CommandError)
    }

    fun logReferralError(error: CommandError)
    {
        Timber.w("Could not fetch referral link: %s", error.message)
        context.signalError(error)
    }
}
