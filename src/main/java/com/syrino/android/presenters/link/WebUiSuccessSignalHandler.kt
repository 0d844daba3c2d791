/*
 * Action that does nothing when run except report success to the deep-link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNAction

class WebUiSuccessSignalHandler(private val context: DeepLinkContext) : MNAction
{
    override fun runThrows() {
        context.signalSuccess()
    }
}
