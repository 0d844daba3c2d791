/*
 * Opens the web UI chat view for a given SpaceInfo and maps its outcome onto the DeepLinkContext:
 * the first action passed to show() logs and signals success, and the second logs and signals an
 * error with no argument.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.WebUiNavigator

import timber.log.Timber

class WebUiLaunchHandler constructor(private val context: DeepLinkContext) : MNConsumer<SpaceInfo>
{
    override fun acceptThrows(obj: SpaceInfo)
    {
        launchWebUi(obj)
    }

    private fun launchWebUi(space: SpaceInfo)
    {
        // Nothing is signalled directly in this method; the context is only updated when one of
        // the two callbacks handed to show() is run.
        WebUiNavigator.inSpace(space).chat()
                .show(object : MNAction
                      {
                          override fun runThrows()
                          {
                              Timber.d("Web UI Launch Success...")
                              context.signalSuccess()
                          }
                      }, object : MNAction
                      {
                          override fun runThrows()
                          {
                              Timber.e("Web UI Launch Failure!")
                              context.signalError()
                          }
                      })
    }
}
