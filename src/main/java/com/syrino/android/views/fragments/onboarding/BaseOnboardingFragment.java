/*
 * Base screen for onboarding steps that are built from components. Everything is placed in group
 * 0, which is backed by the body LinearLayout inside a scroll view, and the screen has a title bar
 * and a footer navigation bar. onSetupContainer maps the group and wires the clicks;
 * onCreateComponents then inflates each group-0 component into the body and applies the group
 * margins. Clicks on the title bar and the footer bar are logged and forwarded to empty protected
 * hooks that subclasses override. Back navigation and every flow step are handed to the
 * OnboardingManager singleton, while the flow and screen numbers come from the fragment arguments.
 * The bound views are null until the view is bound, so most title-bar setters check
 * isViewAvailable before touching them.
 */
package com.syrino.android.views.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.data.NetworkRegistration;
import com.syrino.android.models.data.UserCredentials;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.callbacks.OnBackInterceptListener;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.component.ComponentGroup;
import com.syrino.android.views.fragments.component.BaseComponentFragment;
import com.syrino.android.views.interfaces.ScrollableUI;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.List;

import timber.log.Timber;

public abstract class BaseOnboardingFragment extends BaseComponentFragment
        implements OnBackInterceptListener, ScrollableUI
{
    /**
     * These fields are assigned by BaseOnboardingFragment_ViewBinding and set back to null by its
     * unbind; they are package-private so that class can write them.
     */
    @BindView(R.id.footer_navbar)          BottomBarView     mFooterNavBar;
    @BindView(R.id.onboarding_scroll_container) ScrollView   mScrollContainer;
    @BindView(R.id.title_layout)           RelativeLayout    mTitleLayout;
    @BindView(R.id.network_avatar)         AsyncCircularImageView mNetworkAvatar;
    @BindView(R.id.title_button)           CustomTextView         mTitleButton;
    @BindView(R.id.title_spinner)          SpinnerView       mTitleSpinner;
    @BindView(R.id.body_container)         LinearLayout      mBodyContainer;

//*********************************************************************************************************************
// FOUNDATION
//*********************************************************************************************************************

    @Override
    protected void onSetupContainer()
    {
        Timber.d("Initializing Onboarding Container...");

        // Group 0 holds the body components
        createGroup(0, mBodyContainer);

        // The title layout and the title button share one handler, so a tap on either reaches
        // onTitleBarButtonClicked.
        ViewHelper.setOnClickToViews(this::onTitleBarClicked, mTitleLayout, mTitleButton);

        // The back handler is static because it only hides the keyboard and pops onboarding, using
        // no fragment state.
        mFooterNavBar.setOnBackClickListener(BaseOnboardingFragment::onNavBackClicked);
        mFooterNavBar.setOnNextClickListener(this::onNavNextClicked);
        mFooterNavBar.setOnActionClickListener(this::onNavActionClicked);
        mFooterNavBar.setOnLinkedInClickListener(this::onNavLinkedInClicked);
        mFooterNavBar.setOnFacebookClickListener(this::onNavFacebookClicked);
    }

//*********************************************************************************************************************
// MANAGERS / LISTENERS
//*********************************************************************************************************************

    protected void onTitleBarButtonClicked()
    {
    }

    private void onTitleBarClicked(View view)
    {
        Timber.d("Title Bar Button Clicked");
        onTitleBarButtonClicked();
    }

    /**
     * Empty hook for the footer Next button; subclasses override it to react to the tap.
     */
    protected void onNextButtonClicked()
    {
    }

    private static void onNavBackClicked()
    {
        Timber.d("Nav Bar Back Button Clicked");
        // The keyboard is hidden before popping, so it does not stay open over the previous
        // onboarding screen.
        AppUtil.hideKeyboard();
        OnboardingManager.getInstance().popOnboarding();
    }

    private void onNavNextClicked()
    {
        Timber.d("Nav Bar Next Button Clicked");
        onNextButtonClicked();
    }

    /**
     * Empty hook for the footer action button; it is reached through onNavActionClicked.
     */
    protected void onActionButtonClicked()
    {
    }

    private void onNavActionClicked()
    {
        Timber.d("Nav Bar Action Button Clicked");
        onActionButtonClicked();
    }

    /**
     * Empty hook for the footer LinkedIn button.
     */
    protected void onLinkedInButtonClicked()
    {
    }

    private void onNavLinkedInClicked()
    {
        Timber.d("Nav Bar LinkedIn Button Clicked");
        onLinkedInButtonClicked();
    }

    /**
     * Empty hook for the footer Facebook button.
     */
    protected void onFacebookButtonClicked()
    {
    }

    private void onNavFacebookClicked()
    {
        Timber.d("Nav Bar Facebook Button Clicked");
        onFacebookButtonClicked();
    }

//*********************************************************************************************************************
// BASE COMPONENT DATA
//*********************************************************************************************************************

    @Override
    protected void onCreateComponents(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        Timber.d("Creating Onboarding Container Components...");

        Timber.d("Creating Component Groups...");
        // The array lists only group 0, the same group that onSetupContainer maps to
        // mBodyContainer.
        for (int group : new int[]{0})
        {
            ComponentGroup activeGroup = getComponentGroup(group);
            ViewGroup groupContainer = getViewGroup(group);
            Timber.d(StringUtil.formatTemplate("{0} Components in Group {1}", activeGroup.size(), group));
            for (BaseComponent component : activeGroup)
            {
                Timber.d(StringUtil.formatTemplate("Creating {0}", component.getClass().getSimpleName()));
                View createdView = component.createView(layoutInflater, container, savedInstanceState);
                // A component can hand back a view that is still attached elsewhere. It is
                // detached first because Android's addView throws IllegalStateException for a
                // child that already has a parent.
                if (createdView.getParent() != null)
                    ((ViewGroup) createdView.getParent()).removeView(createdView);
                groupContainer.addView(createdView);
            }

            // Margins are applied after all of the group's views have been added; they are the
            // values set through withBodyMargins.
            activeGroup.applyMargins(groupContainer);
        }
    }

//*********************************************************************************************************************
// OVERRIDES
//*********************************************************************************************************************

    @Override
    protected void setBackgroundColor(int color)
    {
    }

//*********************************************************************************************************************
// DEPENDENCIES
//*********************************************************************************************************************

    @Override
    public boolean onBackPressed()
    {
        Timber.d("Intercepting Back Press");

        // While onboarding is active, back pops one onboarding step and returns true to consume
        // the press. Otherwise it returns false so the press goes to the host's normal handling.
        if (OnboardingManager.isActive())
        {
            OnboardingManager.getInstance().popOnboarding();

            return true;
        }

        return false;
    }

    @Override
    protected FragmentModel onCreateFragmentModel()
    {
        // Every onboarding screen's model carries the disable_drawer flag set to true.
        return new FragmentModel(this)
                .setFlag("flag:disable_drawer", true);
    }

//*********************************************************************************************************************
// SCROLLABLE UI
//*********************************************************************************************************************

    @Override
    public void scrollToTop()
    {
        mScrollContainer.scrollTo(0, 0);
    }

    @Override
    public void scrollToView(View view)
    {
        ViewHelper.scrollToView(mScrollContainer, view);
    }

    @Override
    public void scrollToBottom()
    {
        // Scrolls down to the y position of the body container's bottom edge.
        mScrollContainer.scrollTo(0, mBodyContainer.getBottom());
    }

//*********************************************************************************************************************
// UI
//*********************************************************************************************************************

    public void toggleTitleBar(boolean visible)
    {
        // This setter and the others that check isViewAvailable do nothing when called before the
        // view exists or after the bindings are cleared.
        if (isViewAvailable())
            ViewHelper.toggleViews(visible, mTitleLayout);
    }

    public void toggleNetworkAvatar(boolean visible)
    {
        if (isViewAvailable())
            ViewHelper.toggleViews(visible, mNetworkAvatar);
    }

    public void setNetworkAvatar(String avatarUrl)
    {
        if (isViewAvailable())
            mNetworkAvatar.load(avatarUrl);
    }

    public void toggleTitleSpinner(boolean visible)
    {
        if (isViewAvailable())
        {
            // The spinner and the title button swap places: passing true shows the spinner and
            // hides the button, and passing false does the reverse.
            ViewHelper.toggleViews(visible, mTitleSpinner);
            ViewHelper.toggleViews(!visible, mTitleButton);
        }
    }

    public void toggleTitleButton(boolean visible)
    {
        if (isViewAvailable())
            ViewHelper.toggleViews(visible, mTitleButton);
    }

    public void setTitleButton(String text)
    {
        if (isViewAvailable())
            mTitleButton.setText(text);
    }

    public void setTitleButton(int textResId)
    {
        // Resolves the resource through StringUtil and then goes through the same availability
        // check as the String overload.
        this.setTitleButton(StringUtil.getStringTemplate(textResId));
    }

    public BottomBarView getFooterNavBar()
    {
        return mFooterNavBar;
    }

    public void showFooterNavBar(boolean show)
    {
        ViewHelper.toggleViews(show, mFooterNavBar);
    }

    public void addBodyComponent(BaseComponent... components)
    {
        // Components are added to group 0 in argument order, which is the order onCreateComponents
        // inflates them into the body.
        for (BaseComponent component : components)
            addComponent(0, component);
    }

    public void removeBodyComponent(BaseComponent component)
    {
        removeComponent(0, component);
    }

    public void replaceBodyComponent(BaseComponent componentToReplace, BaseComponent... componentsToReplaceWith)
    {
        replaceComponent(0, componentToReplace, componentsToReplaceWith);
    }

    public void replaceBodyComponent(BaseComponent componentToReplace, List<BaseComponent> componentsToReplaceWith)
    {
        replaceComponent(0, componentToReplace, componentsToReplaceWith);
    }

    /**
     * Sets all four margins of group 0. Callers such as the switcher page pass null for sides they
     * leave unset.
     */
    public void withBodyMargins(Integer left, Integer right, Integer top, Integer bottom)
    {
        getComponentGroup(0)
                .withLeftMargin(left)
                .withRightMargin(right)
                .withTopMargin(top)
                .withBottomMargin(bottom);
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
        // Returns -1 when the fragment has no arguments or the onboarding_flow key is missing;
        // getCurrentScreen follows the same rule for onboarding_screen.
        if (getArguments() != null)
        {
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
        // Continues with both callbacks null, so the caller gets no notice of the result.
        continueOnboarding(null, null);
    }

    protected void continueOnboarding(MNConsumer<Boolean> callback)
    {
        // Turns the two callbacks into one Boolean: true on success and false on failure. The
        // CommandError itself is not passed to the callback.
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
        // All three continueOnboarding overloads end here, in the manager's continueOnboarding.
        OnboardingManager.getInstance().continueOnboarding(onSuccess, onError);
    }

    public void branchOnboarding(int nextScreen)
    {
        // Jumps the flow to the given screen number instead of the next one in order.
        OnboardingManager.getInstance().branchOnboarding(nextScreen);
    }

    public void beginLoadNetwork(CommunityData communityData, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        // Loading by CommunityData and loading by numeric id both go to the manager, which reports
        // through the given success and error callbacks.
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

    public UserCredentials getUserCredentials()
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

//*********************************************************************************************************************
// OVERRIDES
//*********************************************************************************************************************

    @Override
    protected int getLayout()
    {
        // The inflated layout must contain every id that BaseOnboardingFragment_ViewBinding looks
        // up.
        return R.layout.container_onboarding;
    }
}
