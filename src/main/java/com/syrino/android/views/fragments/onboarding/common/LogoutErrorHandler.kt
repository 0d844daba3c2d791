/*
 * Stateless handler for sign-out failures: acceptThrows forwards to onSignOutError, which logs the
 * error message, closes the shared loading dialog and shows the message in an error dialog.
 */
package com.syrino.android.views.fragments.onboarding.common

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.utils.DialogHelper

import timber.log.Timber

object LogoutErrorHandler : MNConsumer<CommandError>
{
    @Throws(Throwable::class)
    override fun acceptThrows(o: CommandError)
    {
        onSignOutError(o)
    }

    fun onSignOutError(error: CommandError)
    {
        Timber.e("Sign Out Error: %s", error.message)
        LoadingDialog.close()
        DialogHelper.showErrorDialog(error.message)
    }
}
