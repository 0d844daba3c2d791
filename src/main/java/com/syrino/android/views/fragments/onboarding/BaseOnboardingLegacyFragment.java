/*
 * Onboarding base for screens built on a plain MBFragment, without the component layout, title bar
 * or footer bar of BaseOnboardingFragment. It gives back-press handling and the same delegating
 * helpers: flow and screen numbers read from the arguments, plus continue, branch and
 * network-loading calls that all go to the OnboardingManager singleton. The credentials accessor
 * here is named getUserRegistration, but it returns the manager's user credentials.
 */
package com.syrino.android.views.fragments.onboarding;

import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.data.NetworkRegistration;
import com.syrino.android.models.data.UserCredentials;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.callbacks.OnBackInterceptListener;
import com.syrino.android.views.fragments.MBFragment;

import timber.log.Timber;

public abstract class BaseOnboardingLegacyFragment extends MBFragment
        implements OnBackInterceptListener
{
//*********************************************************************************************************************
// DEPENDENCIES
//*********************************************************************************************************************

    @Override
    protected FragmentModel onCreateFragmentModel()
    {
        // Sets the disable_drawer flag to true on the fragment model, as the component-based
        // onboarding base also does.
        return new FragmentModel(this)
                .setFlag("flag:disable_drawer", true);
    }

    @Override
    public boolean onBackPressed()
    {
        Timber.d("Intercepting Back Press");

        // Back pops one onboarding step and returns true only while onboarding is active;
        // otherwise it returns false and the press is not consumed.
        if (OnboardingManager.isActive())
        {
            OnboardingManager.getInstance().popOnboarding();

            return true;
        }

        return false;
    }

//*********************************************************************************************************************
// UTILITIES
//*********************************************************************************************************************

    protected int getCurrentProgress()
    {
        return OnboardingManager.getInstance().getOnboardingProgress();
    }

    protected int getCurrentFlow()
    {
        if (getArguments() != null)
        {
            // Returns -1 when arguments are absent or the onboarding_flow key is missing;
            // getCurrentScreen below uses -1 the same way.
            return getArguments().getInt("onboarding_flow", -1);
        }

        return -1;
    }

    protected int getCurrentScreen()
    {
        if (getArguments() != null)
        {
            return getArguments().getInt("onboarding_screen", -1);
        }

        return -1;
    }

    protected OnboardingManager getOnboarding()
    {
        return OnboardingManager.getInstance();
    }

    protected void continueOnboarding()
    {
        // Both callbacks are null, so the result is not reported back.
        continueOnboarding(null, null);
    }

    protected void continueOnboarding(MNConsumer<Boolean> callback)
    {
        // Reduces the outcome to true or false for the Boolean callback; the CommandError is not
        // forwarded.
        continueOnboarding(
                () -> notifySuccess(callback),
                commandError -> notifyFailure(callback, commandError));
    }

    private static void notifySuccess(MNConsumer callback)
    {
        MNCallback.safeInvoke(callback, true);
    }

    private static void notifyFailure(MNConsumer callback, CommandError commandError)
    {
        MNCallback.safeInvoke(callback, false);
    }

    protected void continueOnboarding(MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        // Each continueOnboarding overload reaches the manager through this one call.
        OnboardingManager.getInstance().continueOnboarding(onSuccess, onError);
    }

    public void branchOnboarding(int nextScreen)
    {
        OnboardingManager.getInstance().branchOnboarding(nextScreen);
    }

    public void beginLoadNetwork(CommunityData communityData, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        OnboardingManager.getInstance().beginLoadNetwork(communityData, onSuccess, onError);
    }

    public void beginLoadNetworkWithId(long networkId, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        OnboardingManager.getInstance().beginLoadNetworkWithId(networkId, onSuccess, onError);
    }

    public boolean hasUserCredentials()
    {
        return OnboardingManager.getInstance().hasUserCredentials();
    }

    /**
     * Despite the name, returns the manager's UserCredentials, the same object that
     * getUserCredentials returns in BaseOnboardingFragment.
     */
    public UserCredentials getUserRegistration()
    {
        return OnboardingManager.getInstance().getUserCredentials();
    }

    public boolean hasNetworkRegistration()
    {
        return OnboardingManager.getInstance().hasNetworkRegistration();
    }

    public NetworkRegistration getNetworkRegistration()
    {
        return OnboardingManager.getInstance().getNetworkRegistration();
    }
}
