/*
 * Action that, when run, just reports success to the deep-link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNAction

class PostSuccessActionHandler(private val context: DeepLinkContext) : MNAction
{
    override fun runThrows() {
        context.signalSuccess()
    }
}
