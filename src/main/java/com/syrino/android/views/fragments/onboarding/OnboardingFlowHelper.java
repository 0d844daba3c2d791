/*
 * Decides what comes next once onboarding reaches the point where a community may require payment.
 * It reads the current community, the current user and the credentials held by the
 * OnboardingManager singleton, and routes through OnboardingNavigator to a payment screen, a
 * location prompt or a feed load. Each shown screen runs the caller's callback right after being
 * shown. It also turns social sign-in errors into a screen change or an error dialog.
 */
package com.syrino.android.views.fragments.onboarding;

import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.UserCredentials;
import com.syrino.android.presenters.PaymentController;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.about.AboutNetworkFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.DialogHelper;

import timber.log.Timber;

class OnboardingFlowHelper
{
    /* ##################################### */
    /* Helper Methods                        */
    /* ##################################### */

    static boolean maybeStartPayment(MNAction onNotRequired)
    {
        if (!Community.current().isPaid())
        {
            Timber.d("Target network is not paid. Skipping payment flow...");
            return false;
        }

        if (User.current().hasPaidForSpace(Community.current().getId()))
        {
            Timber.d("User has already paid for access. Skipping payment flow...");
            return false;
        }

        MNAction doPaymentFlow = () -> beginPaymentFlow(onNotRequired);

        UserCredentials userCredentials = OnboardingManager.getInstance().getUserCredentials();
        if (userCredentials.hasInviteToken())
        {
            Timber.d("User has invite token. Checking if they can skip payment flow...");
            if (userCredentials.canSkipPayment())
            {
                Timber.d("User is allowed to skip payment flow.");
                showLocationOrFeed(OnboardingManager.getActiveFlow(), onNotRequired);
            }
            else
            {
                Timber.d("User is NOT allowed to skip payment flow!");
                doPaymentFlow.run();
            }
        }
        else
        {
            doPaymentFlow.run();
        }

        return true;
    }

    /**
     * The card lookup is asynchronous, so the active flow id is read when the card arrives rather
     * than when this method is called. A null card selects the empty payment form.
     */
    private static void beginPaymentFlow(MNAction onFailureOrResume)
    {
        Timber.d("Beginning Payment Flow...");

        PaymentController.fetchCard(savedCard ->
        {
            if (savedCard != null)
            {
                Timber.d("Found Saved Card (%s). Launching Payment UI with Card...",
                         savedCard.getLast4());
                OnboardingNavigator.in(OnboardingManager.getActiveFlow())
                                   .paymentWithSavedCard(savedCard)
                                   .show(onFailureOrResume);
            }
            else
            {
                Timber.d("No Card Found. Launching Payment UI...");
                OnboardingNavigator.in(OnboardingManager.getActiveFlow())
                                   .payment()
                                   .show(onFailureOrResume);
            }
        });
    }

    /**
     * Uses the same test as OnboardingNavigator.locationOrFeedLoad. A user with no real location
     * sees the prompt only while feature 10 is enabled.
     */
    static void showLocationOrFeed(int flowId, MNAction onFailureOrResume)
    {
        if (Community.current().isFeatureEnabled(10) && !User.current().hasRealLocation())
        {
            OnboardingNavigator.in(flowId).locationPrompt().show(onFailureOrResume);
        }
        else
        {
            OnboardingNavigator.in(flowId).feedLoad().show(onFailureOrResume);
        }
    }

    static void handleSocialAuthError(int screenId, CommandError error)
    {
        // A 403 from screen 101 or 102 (SSO or password sign-in in OnboardingNavigator) or from
        // 103 leaves onboarding for AboutNetworkFragment. Any other status or screen keeps the
        // user here with the error dialog.
        if (error.isStatus(403) &&
            (screenId == 102 ||
                screenId == 103 ||
                screenId == 101))
        {
            Timber.w("Social Media Authentication Forbidden!");
            FragmentNavigator.showFragment(new AboutNetworkFragment());
        }
        else
        {
            Timber.w(error);
            LoadingDialog.close();
            DialogHelper.showErrorDialog(error);
        }
    }
}
