/*
 * Picks an onboarding screen and shows it with a fluent builder. in() starts a fresh builder for a
 * flow id. One selector method then sets the screen id, builds the fragment and may change the
 * back-stack, history or transition settings. show() stamps the flow and screen ids into the
 * fragment's arguments and hands it to FragmentNavigator. Nothing is shared between builders, but
 * flags set by one selector stay on the instance, so chaining two selectors shows the last
 * fragment with the flags of both.
 */
package com.syrino.android.views.fragments.onboarding;

import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.UserCredentials;
import com.syrino.android.models.json.data.CommunityGalleryData;
import com.syrino.android.models.json.data.finance.CardData;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.bootstrap.IntroVideoFragment;
import com.syrino.android.views.fragments.bootstrap.SplashFragment;
import com.syrino.android.views.fragments.onboarding.common.AccountActionFragment;
import com.syrino.android.views.fragments.onboarding.common.ChooserFragment;
import com.syrino.android.views.fragments.onboarding.common.FeedLoadingFragment;
import com.syrino.android.views.fragments.onboarding.common.LocationFragment;
import com.syrino.android.views.fragments.onboarding.common.PaymentFragment;
import com.syrino.android.views.fragments.onboarding.common.PaymentSuccessFragment;
import com.syrino.android.views.fragments.onboarding.common.PlanSelectionFragment;
import com.syrino.android.views.fragments.onboarding.network.CreatorCategoryFragment;
import com.syrino.android.views.fragments.onboarding.network.NetworkNameFragment;
import com.syrino.android.views.fragments.onboarding.search.NetworkDiscoveryFragment;
import com.syrino.android.views.fragments.onboarding.search.RequestNetworkListFragment;
import com.syrino.android.views.fragments.onboarding.search.SearchCommunityFragment;
import com.syrino.android.views.fragments.onboarding.search.SelectCommunityFragment;
import com.syrino.android.views.fragments.onboarding.search.SendNetworksListFragment;
import com.syrino.android.views.fragments.onboarding.signin.ConfirmEmailFragment;
import com.syrino.android.views.fragments.onboarding.signin.EnterPasswordFragment;
import com.syrino.android.views.fragments.onboarding.signin.ForgotPasswordFragment;
import com.syrino.android.views.fragments.onboarding.signin.SignInEmailFragment;
import com.syrino.android.views.fragments.onboarding.signin.SignInSsoFragment;
import com.syrino.android.views.fragments.onboarding.signup.QuestionFragment;
import com.syrino.android.views.fragments.onboarding.signup.RequestAccessFragment;
import com.syrino.android.views.fragments.onboarding.signup.SendRequestAccessFragment;
import com.syrino.android.views.fragments.onboarding.signup.SignUpCredentialsFragment;
import com.syrino.android.views.fragments.onboarding.signup.SignUpNameFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import timber.log.Timber;

public class OnboardingNavigator
{
    /**
     * Argument keys under which show() stores the flow and screen ids in every fragment it shows.
     */
    public static final String ARGUMENT_FLOW = "onboarding_flow";
    public static final String ARGUMENT_SCREEN = "onboarding_screen";

    /**
     * The flow id passed to in(); it is never changed afterwards.
     */
    private int flowId;
    /**
     * Stays -1 until a selector runs. Several selectors share one id: 1000 for three
     * plan-selection modes and 9001 for all four account-action modes.
     */
    private int screenId;
    /**
     * Only requestNetworksList() sets this to true.
     */
    private boolean keepHistory = false;
    private boolean backStackEnabled;
    private int transitionType;
    /**
     * Stays null until a selector runs; show() does nothing but log an error while it is null.
     */
    private MBFragment pendingFragment;

    /**
     * The defaults here hold for any selector that does not set them: no back stack and transition
     * type 3.
     */
    private OnboardingNavigator(int flowId)
    {
        this.flowId = flowId;
        this.screenId = -1;
        this.backStackEnabled = false;
        this.transitionType = 3;
    }

    public static OnboardingNavigator in(int flowId)
    {
        return new OnboardingNavigator(flowId);
    }

    /* ################################### */
    /* Shared Entries                      */
    /* ################################### */

    public OnboardingNavigator splash(boolean isRootScreen)
    {
        Timber.d("Requesting Splash Fragment...");
        this.screenId = 0;
        this.pendingFragment = new SplashFragment();
        this.backStackEnabled = true;
        this.transitionType = isRootScreen ? 3 : 0;
        return this;
    }

    public OnboardingNavigator introVideo()
    {
        Timber.d("Requesting Intro Video Fragment...");
        this.screenId = 1;
        this.pendingFragment = new IntroVideoFragment();
        this.backStackEnabled = true;
        return this;
    }

    /**
     * The recovery path leaves the constructor defaults in place, with the back stack off and
     * transition 3, and passes isRecoverySuccess to the fragment. The normal path ignores
     * isRecoverySuccess, enables the back stack and uses transition 0.
     */
    public OnboardingNavigator chooser(boolean isRecovery, boolean isRecoverySuccess)
    {
        Timber.d("Requesting Chooser Fragment...");
        this.screenId = 10;

        if (isRecovery)
        {
            this.pendingFragment = ChooserFragment.newInstance(isRecoverySuccess);
        }
        else
        {
            this.pendingFragment = new ChooserFragment();
            this.backStackEnabled = true;
            this.transitionType = 0;
        }
        return this;
    }

    /* ################################### */
    /* Sign Up Flow                        */
    /* ################################### */

    public OnboardingNavigator confirmEmail()
    {
        Timber.d("Requesting Confirm Email Fragment...");
        this.screenId = 1200;
        this.pendingFragment = new ConfirmEmailFragment();
        return this;
    }

    public OnboardingNavigator feedLoad()
    {
        Timber.d("Requesting Feed Load Fragment...");
        this.screenId = 2000;
        this.pendingFragment = new FeedLoadingFragment();
        return this;
    }

    /**
     * A root screen gets no back-stack entry, so back cannot return to whatever was shown before
     * it. signInEmail, signInSso and networkSelect follow the same rule.
     */
    public OnboardingNavigator signUpName(boolean isRootScreen)
    {
        Timber.d("Requesting Sign Up Name Fragment...");
        this.screenId = 200;
        this.pendingFragment = SignUpNameFragment.newInstance(isRootScreen);
        this.backStackEnabled = !isRootScreen;
        return this;
    }

    public OnboardingNavigator signUpCredentials()
    {
        Timber.d("Requesting Sign Up Credentials Fragment...");
        this.screenId = 201;
        this.pendingFragment = new SignUpCredentialsFragment();
        return this;
    }

    public OnboardingNavigator locationPrompt()
    {
        Timber.d("Requesting Location Prompt Fragment...");
        this.screenId = 1030;
        this.pendingFragment = new LocationFragment();
        this.backStackEnabled = true;
        return this;
    }

    /**
     * Chooses its screen when called, not at show() time. For example, with feature 10 enabled and
     * no real location on the user, it becomes locationPrompt(), screen 1030; otherwise it becomes
     * feedLoad(), screen 2000.
     */
    public OnboardingNavigator locationOrFeedLoad()
    {
        return Community.current().isFeatureEnabled(10)
            && !User.current().hasRealLocation()
            ? locationPrompt()
            : feedLoad();
    }

    /* ################################### */
    /* Request Access Flow                 */
    /* ################################### */

    public OnboardingNavigator signUpRequestAccess()
    {
        Timber.d("Requesting Request Access Fragment...");
        this.screenId = 150;
        this.pendingFragment = new RequestAccessFragment();
        return this;
    }

    /**
     * The index goes to the fragment unchanged; every question page shares screen id 151 and
     * differs only by this index.
     */
    public OnboardingNavigator signUpRequestAccessQuestion(int index)
    {
        Timber.d("Requesting Request Access Question Fragment...");
        this.screenId = 151;
        this.pendingFragment = QuestionFragment.newInstance(index);
        return this;
    }

    public OnboardingNavigator signUpSendRequestAccess()
    {
        Timber.d("Requesting Send Request Access Fragment...");
        this.screenId = 152;
        this.pendingFragment = new SendRequestAccessFragment();
        return this;
    }

    /* ################################### */
    /* Sign In Flow                        */
    /* ################################### */

    public OnboardingNavigator signInEmail(boolean isRootScreen)
    {
        Timber.d("Requesting Sign In Email Fragment...");
        this.screenId = 100;
        this.pendingFragment = SignInEmailFragment.newInstance(isRootScreen);
        this.backStackEnabled = !isRootScreen;
        return this;
    }

    public OnboardingNavigator signInSso(boolean isRootScreen)
    {
        Timber.d("Requesting Sign In SSO Fragment...");
        this.screenId = 101;
        this.pendingFragment = SignInSsoFragment.newInstance(isRootScreen);
        this.backStackEnabled = !isRootScreen;
        return this;
    }

    public OnboardingNavigator signInPassword()
    {
        Timber.d("Requesting Sign In Password Fragment...");
        this.screenId = 102;
        this.pendingFragment = new EnterPasswordFragment();
        return this;
    }

    public OnboardingNavigator forgotPassword()
    {
        Timber.d("Requesting Forgot Password Fragment...");
        this.screenId = 110;
        this.pendingFragment = new ForgotPasswordFragment();
        return this;
    }

    /* ################################### */
    /* Network Discovery Flow              */
    /* ################################### */

    public OnboardingNavigator networkSelect(boolean isRootScreen)
    {
        Timber.d("Requesting Network Select Fragment...");
        this.screenId = 500;
        this.pendingFragment = new SelectCommunityFragment();
        this.backStackEnabled = !isRootScreen;
        return this;
    }

    public OnboardingNavigator networkDiscovery(CommunityGalleryData galleryData)
    {
        Timber.d("Requesting Network Discovery Fragment...");
        this.screenId = 510;
        this.pendingFragment = NetworkDiscoveryFragment.newInstance(galleryData);
        return this;
    }

    /**
     * The only selector besides chooser and non-root splash that switches the transition to 0.
     */
    public OnboardingNavigator networkSearch()
    {
        Timber.d("Requesting Network Search Fragment...");
        this.screenId = 511;
        this.pendingFragment = new SearchCommunityFragment();
        this.transitionType = 0;
        return this;
    }

    public OnboardingNavigator requestNetworksList()
    {
        Timber.d("Requesting Request Network List Fragment...");
        this.screenId = 550;
        this.pendingFragment = new RequestNetworkListFragment();
        this.keepHistory = true;
        return this;
    }

    public OnboardingNavigator sendNetworksList()
    {
        Timber.d("Requesting Send Network List Fragment...");
        this.screenId = 551;
        this.pendingFragment = new SendNetworksListFragment();
        return this;
    }

    /* ################################### */
    /* Network Create Flow                 */
    /* ################################### */

    public OnboardingNavigator networkCategory()
    {
        Timber.d("Requesting Network Category Fragment...");
        this.screenId = 300;
        this.pendingFragment = new CreatorCategoryFragment();
        return this;
    }

    public OnboardingNavigator networkName()
    {
        Timber.d("Requesting Network Name Fragment...");
        this.screenId = 301;
        this.pendingFragment = new NetworkNameFragment();
        return this;
    }

    /* ################################### */
    /* Plan Selection and Payment Flow     */
    /* ################################### */

    public OnboardingNavigator planSelection(boolean isRegistrationScreen)
    {
        Timber.d("Requesting Plan Selection Fragment - New User Mode...");
        this.screenId = 1000;
        this.pendingFragment = PlanSelectionFragment.create(0);
        this.backStackEnabled = !isRegistrationScreen;
        return this;
    }

    /**
     * Picks the fragment mode from the current user at call time. A removed account gets mode 2,
     * any other user gets the half-account mode 1, and the back stack is always enabled.
     */
    public OnboardingNavigator planSelectionRecovery()
    {
        Timber.d("Requesting Plan Selection Fragment - Recovery Mode...");
        this.screenId = 1000;
        if (User.current().isRemoved())
        {
            Timber.d("Using Plan Selection Account Removed Mode...");
            this.pendingFragment = PlanSelectionFragment.create(2);
        }
        else
        {
            Timber.d("Using Plan Selection Half-Account Mode...");
            this.pendingFragment = PlanSelectionFragment.create(1);
        }
        this.backStackEnabled = true;
        return this;
    }

    public OnboardingNavigator planSelectionInvalid()
    {
        Timber.d("Requesting Plan Selection Fragment - Plan Gone Mode...");
        this.screenId = 1000;
        this.pendingFragment = PlanSelectionFragment.create(3);
        return this;
    }

    /**
     * Uses the same mode 0 fragment as planSelection but screen id 1001, so a fragment can tell
     * the two apart by its screen argument.
     */
    public OnboardingNavigator planReselection()
    {
        Timber.d("Requesting Plan Selection Fragment - Reselection Mode...");
        this.screenId = 1001;
        this.pendingFragment = PlanSelectionFragment.create(0);
        return this;
    }

    /**
     * Plan and bundle are read from the OnboardingManager credentials when this selector runs, so
     * they must be set before it is called.
     */
    public OnboardingNavigator payment()
    {
        Timber.d("Requesting Card and Payment Fragment...");
        this.screenId = 1010;
        UserCredentials uc = OnboardingManager.getInstance().getUserCredentials();
        this.pendingFragment = PaymentFragment.create(uc.getBundle(), uc.getPlan());
        return this;
    }

    /**
     * Same screen id as payment(); only the prefilled card differs.
     */
    public OnboardingNavigator paymentWithSavedCard(CardData savedCard)
    {
        Timber.d("Requesting Card and Payment Fragment, with prefilled Card...");
        this.screenId = 1010;
        UserCredentials uc = OnboardingManager.getInstance().getUserCredentials();
        this.pendingFragment = PaymentFragment.create(uc.getBundle(), uc.getPlan(), savedCard);
        return this;
    }

    public OnboardingNavigator paymentSuccess()
    {
        Timber.d("Requesting Payment Success Fragment...");
        this.screenId = 1100;
        this.pendingFragment = new PaymentSuccessFragment();
        return this;
    }

    /* ################################### */
    /* Account Action Flow                 */
    /* ################################### */

    public OnboardingNavigator accountBroken()
    {
        Timber.d("Requesting Account Action Fragment - Generic Problem Mode...");
        this.screenId = 9001;
        this.pendingFragment = AccountActionFragment.create(0);
        return this;
    }

    public OnboardingNavigator accountIncomplete()
    {
        Timber.d("Requesting Account Action Fragment - Half-Account Problem Mode...");
        this.screenId = 9001;
        this.pendingFragment = AccountActionFragment.create(1);
        return this;
    }

    public OnboardingNavigator accountRemoved()
    {
        Timber.d("Requesting Account Action Fragment - Account Removed Problem Mode...");
        this.screenId = 9001;
        this.pendingFragment = AccountActionFragment.create(2);
        return this;
    }

    public OnboardingNavigator accountBanned()
    {
        Timber.d("Requesting Account Action Fragment - Account Banned Problem Mode...");
        this.screenId = 9001;
        this.pendingFragment = AccountActionFragment.create(3);
        return this;
    }

    /* ################################### */
    /* Execution                           */
    /* ################################### */

    public void show()
    {
        if (this.pendingFragment != null)
        {
            Timber.d("Showing Fragment (Screen: %d) for Flow %d", screenId, flowId);

            // The ids are attached just before showing so that they always match the selector last
            // called on this builder.
            HackUtil.attachFragmentArgs(pendingFragment, HackUtil.createMap(
                new String[]{ ARGUMENT_FLOW, ARGUMENT_SCREEN },
                new Integer[]{ flowId, screenId }
            ));
            FragmentNavigator.showFragment(pendingFragment, backStackEnabled, keepHistory, transitionType);
        }
        else
        {
            Timber.e("Attempted to show an Onboarding Fragment without selecting which one to show!");
        }
    }

    /**
     * The action runs right after show() returns, even when no fragment was selected and nothing
     * was shown.
     */
    public void show(MNAction onShowed)
    {
        this.show();
        MNCallback.safeInvoke(onShowed);
    }

    /**
     * Always passes true to the consumer, whether or not a fragment was shown.
     */
    public void show(MNConsumer<Boolean> onShowed)
    {
        this.show();
        MNCallback.safeInvoke(onShowed, true);
    }
}
