/*
 * Logs a web UI launch success at debug level and reports success to the deep link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNAction
import timber.log.Timber

internal class WebUiSuccessAction(
    private val context : DeepLinkContext) : MNAction {

  override fun runThrows() {
    Timber.d("Web UI Launch Success...")
    context.signalSuccess()
  }
}
