/*
 * No-argument action whose only work, when run, is to report success to the deep-link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNAction

class ChildPostSuccessActionHandler(private val context: DeepLinkContext) : MNAction
{
    override fun runThrows() {
        context.signalSuccess()
    }
}
