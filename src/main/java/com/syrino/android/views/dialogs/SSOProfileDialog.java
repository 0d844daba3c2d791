package com.syrino.android.views.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import timber.log.Timber;

/**
 * The member's profile page at the community's sign-in (SSO) provider, where a member of an SSO
 * community edits the name, email and photo. With syncOnDismiss the member is synchronized with
 * the server when the page is closed, and the screen beneath refreshed.
 */
public class SSOProfileDialog extends SSODialog
{
    public static SSOProfileDialog newInstance(boolean syncOnDismiss)
    {
        SSOProfileDialog dialog = new SSOProfileDialog();
        Bundle arg = new Bundle();
        arg.putSerializable("title", StringUtil.getString(R.string.edit));
        arg.putSerializable("url", User.current().getSsoProfileUrl());
        dialog.setArguments(arg);

        if (syncOnDismiss)
        {
            dialog.addOnDismissListener(SSOProfileDialog::syncUser);
        }
        return dialog;
    }

    private static void syncUser(Intent intent)
    {
        MBFragment fragment = FragmentNavigator.getCurrentFragment();
        AppManager.getInstance().syncSSOUser(fragment,
                () -> onSynced(fragment),
                SSOProfileDialog::onSyncFailed);
    }

    private static void onSynced(MBFragment fragment)
    {
        if (fragment != null)
        {
            fragment.updateViewIfReady();
        }
    }

    private static void onSyncFailed(CommandError error)
    {
        Timber.w("Could not synchronize the SSO profile: %s", error.getMessage());
    }
}
