/*
 * Stateless handler for sign-out failures with the same body as LogoutErrorHandler: it logs the
 * message, closes the loading dialog and shows the message in an error dialog.
 */
package com.syrino.android.views.fragments.onboarding.common

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.utils.DialogHelper

import timber.log.Timber

object SignOutErrorHandler : MNConsumer<CommandError>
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
