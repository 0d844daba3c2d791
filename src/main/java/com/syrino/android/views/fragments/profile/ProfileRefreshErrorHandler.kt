/*
 * Handles a failed refresh of the current user: it logs the error message, shows it in an error
 * dialog, and when that dialog's callback runs, triggers back navigation.
 */
package com.syrino.android.views.fragments.profile

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.DialogHelper
import timber.log.Timber

internal object ProfileRefreshErrorHandler : MNConsumer<CommandError> {
  override fun acceptThrows(error: CommandError) {
    showRefreshError(error)
  }

  fun showRefreshError(error: CommandError) {
    Timber.e("Failed to refresh current user: ${error.message}")
    DialogHelper.showErrorDialog(error.message) {
      FragmentNavigator.handleBackPressed()
    }
  }
}
