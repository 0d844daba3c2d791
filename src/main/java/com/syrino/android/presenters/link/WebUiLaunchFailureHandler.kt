/*
 * When run, logs a web UI launch failure at error level, then signals an error without an error
 * object.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNAction

import timber.log.Timber

class WebUiLaunchFailureHandler(private val context: DeepLinkContext) : MNAction
{
    override fun runThrows()
    {
        Timber.e("Web UI Launch Failure!")
        context.signalError()
    }
}
