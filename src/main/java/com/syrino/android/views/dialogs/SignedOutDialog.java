package com.syrino.android.views.dialogs;

import com.syrino.android.views.dialogs.component.SmallContainerDialog;
import com.syrino.android.views.fragments.SignedOutFragment;
import com.syrino.android.views.fragments.component.BaseComponentFragment;

/**
 * Shown when the server answers 401 to a signed-in request: tells the member the session has
 * expired. Its dismiss listener (see CommandExecutor) starts sign-in again.
 */
public class SignedOutDialog extends SmallContainerDialog
{
    @Override
    public BaseComponentFragment onCreateInitialContainer()
    {
        return new SignedOutFragment();
    }
}
