/*
 * Error callback for a failed bundle fetch: logs the command error's message at error level
 * through Timber, then hands the same error to the deep-link context's error signal.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class BundleFetchErrorLogger(private val context: DeepLinkContext) : MNConsumer<CommandError>
{
    override fun acceptThrows(error: CommandError)
    {
        logBundleFetchError(error as CommandError)
    }

    fun logBundleFetchError(error: CommandError)
    {
        Timber.e("Failed to fetch the bundle: %s", error.message)
        context.signalError(error)
    }
}
