/*
 * Handles a failed commit of the user's profile edits by logging the error message, then showing
 * an error dialog built from the whole error object.
 */
package com.syrino.android.views.fragments.profile

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.views.utils.DialogHelper
import timber.log.Timber

internal object CommitErrorHandler : MNConsumer<CommandError> {
  override fun acceptThrows(error: CommandError) {
    showCommitError(error)
  }

  fun showCommitError(error: CommandError) {
    Timber.e("Failed to commit the user changes: ${error.message}")
    DialogHelper.showErrorDialog(error)
  }
}
