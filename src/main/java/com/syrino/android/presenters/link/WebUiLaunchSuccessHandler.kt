/*
 * When run, writes a debug-level web UI launch message, then signals success to the deep-link
 * context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNAction

import timber.log.Timber

class WebUiLaunchSuccessHandler(private val context: DeepLinkContext) : MNAction
{
    override fun runThrows()
    {
        Timber.d("Web UI Launch Success...")
        context.signalSuccess()
    }
}
