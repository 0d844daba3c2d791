/*
 * Action that, when run, signals success on the DeepLinkContext it holds.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNAction

class SuccessSignalAction constructor(private val context: DeepLinkContext) : MNAction
{
    override fun runThrows()
    {
        context.signalSuccess()
    }
}
