/*
 * An action that only reports success to the deep link context when it runs.
 */
package com.syrino.android.presenters.link

import com.syrino.android.presenters.callbacks.MNAction

internal class PlanAboutSuccessAction(
    private val context : DeepLinkContext) : MNAction {

  override fun runThrows() {
    context.signalSuccess()
  }
}
