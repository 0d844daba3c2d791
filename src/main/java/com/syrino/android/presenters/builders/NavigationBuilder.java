/*
 * Base for fluent builders that launch a navigation step. Callers set optional success and error
 * handlers and a spinner flag, then call go(), which shows a dark loading dialog if the flag is
 * set and hands control to the subclass's loadDependenciesAndLaunch. The subclass reports the
 * outcome through onSuccess or onFailure, which run the stored handler and then close the dialog
 * if the spinner was requested.
 */
package com.syrino.android.presenters.builders;

import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.utils.DialogHelper;

public abstract class NavigationBuilder
{
    private MNAction successHandler = null;
    private MNConsumer<CommandError> errorHandler = null;
    private boolean showSpinner = false;
    private final MNAction successCallback;
    private MNConsumer<CommandError> failureCallback;

    public NavigationBuilder()
    {
        // These callbacks read the handler fields when they run, not when they are built, so
        // handlers set after construction still take effect.
        successCallback = () -> runSuccessHandler();
        failureCallback = (error) -> runErrorHandler(error);
    }

    private void runSuccessHandler()
    {
        if (successHandler != null) successHandler.run();
        if (showSpinner) LoadingDialog.close();
    }

    private void runErrorHandler(CommandError error)
    {
        if (errorHandler != null)
        {
            errorHandler.accept(error);
        }
        else
        {
            // Without a custom error handler, the error's message is shown in a dialog so the user
            // still sees the failure.
            DialogHelper.showErrorDialog(error.getMessage());
        }

        if (showSpinner) LoadingDialog.close();
    }

    protected final void onSuccess()
    {
        successCallback.run();
    }

    protected final void onFailure(CommandError error)
    {
        failureCallback.accept(error);
    }

    public NavigationBuilder withSuccessHandler(final MNAction handler)
    {
        successHandler = handler;
        return this;
    }

    public NavigationBuilder withErrorHandler(final MNConsumer<CommandError> handler)
    {
        errorHandler = handler;
        return this;
    }

    /**
     * The flag is read both in go() and again when a result arrives, so it should not change
     * between go() and the callback.
     */
    public NavigationBuilder withSpinner(boolean showSpinner)
    {
        this.showSpinner = showSpinner;
        return this;
    }

    protected abstract void loadDependenciesAndLaunch();

    public final void go()
    {
        if (showSpinner)
        {
            LoadingDialog.showDark();
        }

        loadDependenciesAndLaunch();
    }
}
