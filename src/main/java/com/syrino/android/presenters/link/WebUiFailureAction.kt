/*
 * Logs a web UI launch failure and reports an error, without a CommandError, to the deep link
 * context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNAction
import timber.log.Timber

internal class WebUiFailureAction(
    private val context : DeepLinkContext) : MNAction {

  override fun runThrows() {
    Timber.e("Web UI Launch Failure!")
    context.signalError()
  }
}
