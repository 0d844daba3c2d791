/*
 * Wraps a caller's action so it runs after a commit succeeds: it logs the success, then invokes
 * the wrapped action through MNCallback.safeInvoke.
 */
package com.syrino.android.views.fragments.profile

import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import timber.log.Timber

internal class CommitSuccessAction(
    private val action: MNAction) : MNAction {
  override fun runThrows() {
    Timber.d("Successfully committed the user changes")
    MNCallback.safeInvoke(action)
  }
}
