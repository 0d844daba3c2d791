/*
 * Runs the name step of sign-up onboarding. The screen shows first and last name fields, an avatar
 * picker, social sign-up shortcuts and terms, and keeps the onboarding registration in step with
 * what is typed. onCreateView binds the views, wires each button to an onboarding branch, back or
 * continue call, and shapes the screen by the current flow number. Names and avatar travel from
 * the registration into the fields through deliverPendingResults, and back through
 * updateNextButtonAndName, which also gates the next button. Text watchers exist only between
 * onResume and onPause, and keyboard visibility decides whether the social shortcuts sit in the
 * page or in the bottom bar.
 */
package com.syrino.android.views.fragments.onboarding.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.permission.DevicePermissionHandler;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.fragments.AvatarCameraFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.SingleInstanceNavigation;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.FieldEditText;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.KeyboardHandler;
import com.syrino.android.views.utils.ViewHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import timber.log.Timber;

@SingleInstanceNavigation
public class SignUpNameFragment extends BaseOnboardingLegacyFragment
{
    @BindView(R.id.title_layout) RelativeLayout mTitleLayout;
    @BindView(R.id.network_avatar) AsyncCircularImageView mNetworkAvatar;
    @BindView(R.id.title_button) CustomTextView mTitleButton;
    @BindView(R.id.info_top_space) Space mInfoTopSpace;
    @BindView(com.syrino.techaviv.R.id.title_textview) CustomTextView mTitleTextView;

    @BindView(R.id.profile_layout) RelativeLayout mProfileLayout;

    @BindView(R.id.first_name_edittext) FieldEditText mFirstNameEditText;
    @BindView(R.id.last_name_edittext) FieldEditText mLastNameEditText;
    @BindView(R.id.avatar_image_view) CircleImageView mAvatarImage;

    @BindView(R.id.social_networks_layout) RelativeLayout mSocialNetworksLayout;
    @BindView(R.id.fb_button) ImageView mFacebookIcon;
    @BindView(R.id.linkedin_button) ImageView mLinkedInIcon;

    @BindView(R.id.terms_layout) FrameLayout mTermsLayout;
    @BindView(R.id.terms_textview) CustomTextView mTermsTextView;

    @BindView(R.id.bottom_bar) BottomBarView mNavBar;

    /**
     * Held so onPause can remove exactly the watchers onResume added; both are replaced on every
     * resume.
     */
    TextWatcher firstNameWatcher;
    TextWatcher lastNameWatcher;

    /**
     * Stores the flag as a fragment argument under show_back_button; onCreateView reads it back
     * and falls back to true when it is absent, so a fragment built without this factory still
     * shows the back button.
     */
    public static SignUpNameFragment newInstance(boolean showBackButton)
    {
        SignUpNameFragment fragment = new SignUpNameFragment();
        HackUtil.attachFragmentArg(fragment, "show_back_button", showBackButton);
        return fragment;
    }

    // ************************************************************************************************
    // Android Lifecycle Methods
    // ************************************************************************************************

    @Override
    public void onStart()
    {
        // Hides any keyboard left open by the previous step before the base class starts the
        // fragment.
        AppUtil.hideKeyboard();

        super.onStart();
    }

    // ************************************************************************************************
    // View Controller Lifecycle
    // ************************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reads the flag stored by newInstance, defaulting to true when the argument is missing.
        boolean showBackButton = (Boolean) HackUtil.magicCast(HackUtil.getOrDefault(MBFragment.extractArguments(this,
                "show_back_button"), "show_back_button", true));
        final View view = inflater.inflate(R.layout.sign_up_name_fragment, container, false);

        // The returned unbinder is kept in the base class field; until this runs every bound view
        // field is null, so all view calls below must come after it.
        mUnbinder = ButterKnife.bind(this, view);
        mNavBar.setProgress(getCurrentProgress());
        mNavBar.showBackButton(showBackButton);

        // navigateBack is static, so it is referenced through the class rather than this instance.
        mNavBar.setOnBackClickListener(SignUpNameFragment::navigateBack);
        mNavBar.setOnFacebookClickListener(this::branchToFacebook);
        mNavBar.setOnLinkedInClickListener(this::branchToLinkedIn);
        mNavBar.setOnNextClickListener(this::proceedToNext);

        ViewHelper.setOnClickToViews(this::onTitleClicked, mTitleLayout, mTitleButton);

        // Outside flow 13 the community avatar is loaded only when several communities are
        // supported; in flow 13 the title button that branches to sign in is removed instead.
        if(getCurrentFlow() != 13)
        {
            if(Config.supportMultipleCommunities())
                mNetworkAvatar.load(Community.current().getAvatarUrl());
        }
        else
        {
            ViewHelper.removeViews(mTitleButton);
        }

        // Flow 20 gets its own title and loses the social sign-up block; every other flow uses the
        // create-account title.
        if(getCurrentFlow() == 20)
        {
            mTitleTextView.setText(StringUtil.getString(R.string.tell_us_name));
            ViewHelper.removeViews(mSocialNetworksLayout);
        }
        else
        {
            mTitleTextView.setText(StringUtil.getString(R.string.group_create_account));
        }

        // With state saving off, the platform does not restore old field text over what
        // deliverPendingResults writes, so the registration stays the only source of the names.
        mFirstNameEditText.getEditText().setSaveEnabled(false);
        mLastNameEditText.getEditText().setSaveEnabled(false);
        // Fills the fields first so the next-button check below sees the restored names; that
        // check also writes the trimmed names back into the registration.
        deliverPendingResults();
        updateNextButtonAndName();
        ViewHelper.setOnClickToViews(this::onFacebookIconClicked, mFacebookIcon);
        ViewHelper.setOnClickToViews(this::onLinkedInIconClicked, mLinkedInIcon);

        // Toggle Terms Text
        if(AppConfigHelper.hasStrictPrivacy())
        {
            // With strict privacy the terms block is removed entirely instead of being filled.
            ViewHelper.removeViews(mTermsLayout);
        }
        else
        {
            mTermsTextView.setText(StringUtil.buildTermsText(ViewHelper.getColor(R.color.white), false, false));
            // Without this movement method the links inside the terms text would not react to
            // taps.
            mTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Shows the new-community alert at most once while the stored preference remains: it needs
        // multiple-community support, exactly one saved network and a public current community,
        // and the preference is set before the dialog opens so a recreated view does not show it
        // again.
        if(Config.supportMultipleCommunities() && AppManager.getInstance().getSavedNetworksCount() == 1 && Community.current().isPublic() && !SharedPrefUtil.getBoolean("pref_showed_new_community_alert", false))
        {
            SharedPrefUtil.putBoolean("pref_showed_new_community_alert", true);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(StringUtil.getString(R.string.new_community_description));

            // The empty action means dismissing the dialog triggers nothing further.
            DialogHelper.showInfoDialog(StringUtil.getString(R.string.new_community_alert_title), stringBuilder.toString(), RxUtil.getEmptyAction());
        }

        AppUtil.hideKeyboard();
        // Registers the keyboard listener for this view; each visibility change drives the
        // collapse or expand methods below.
        KeyboardHandler.bindKeyboardListener(view, this, this::onKeyboardVisibilityChanged);
        Analytics.sendGAScreen("User Info");

        // The funnel view event is skipped in flow 13, although the screen view above is sent in
        // every flow.
        if (getCurrentFlow() != 13) {
            Analytics.sendEvent("viewed member_funnel",
                                "view",
                                "member_funnel",
                                "sign_up_names");
        }

        return view;
    }

    // ************************************************************************************************
    // Event Handling
    // ************************************************************************************************

    /** Navigates back in the OnboardingManager */
    private static void navigateBack()
    {
        Timber.d("Back Button Pressed");
        OnboardingManager.getInstance().popOnboarding();
    }

    /** Branches to Sign Up via Facebook via the OnboardingManager */
    private void branchToFacebook()
    {
        Timber.d("Branching to Sign Up Facebook (Nav Bar Click)");
        branchOnboarding(102);
    }

    /** Branches to Sign Up via LinkedIn via the OnboardingManager */
    private void branchToLinkedIn()
    {
        Timber.d("Branching to Sign Up LinkedIn (Nav Bar Click)");
        branchOnboarding(103);
    }

    /** Continues the OnboardingManager */
    private void proceedToNext()
    {
        Timber.d("Continuing Onboarding...");
        continueOnboarding();
    }

    /** Called when the title or title button are clicked; branches to sign in via the OnboardingManager */
    private void onTitleClicked(View view)
    {
        Timber.d("Branching from Sign Up to Sign In");
        branchOnboarding(200);
    }

    /** Called when the Facebook sign in icon is clicked; branches to sign up via Facebook via the OnboardingManager */
    private void onFacebookIconClicked(View view)
    {
        Timber.d("Branching to Sign Up Facebook (Icon Click)");
        branchOnboarding(102);
    }

    /** Called when the LinkedIn sign in icon is clicked; branches to sign up via LinkedIn via the OnboardingManager */
    private void onLinkedInIconClicked(View view)
    {
        Timber.d("Branching to Sign Up LinkedIn (Icon Click)");
        branchOnboarding(103);
    }

    /** Called when the keyboard visibility changes */
    private void onKeyboardVisibilityChanged(Boolean visible)
    {
        // Both branches hand the layout change to ViewHelper.viewPost on the title view rather
        // than changing the layout inside the listener call.
        if(visible)
        {
            ViewHelper.viewPost(mTitleTextView, this::collapseOnKeyboardShown);
        }
        else
        {
            ViewHelper.viewPost(mTitleTextView, this::expandOnKeyboardHidden);
        }
    }

    /** Collapses the social network and top bar layouts when the keyboard is visible */
    private void collapseOnKeyboardShown()
    {
        runCachedUIActions();
    }

    /** Expands the social network and top bar layouts when the keyboard is hidden */
    private void expandOnKeyboardHidden()
    {
        updateViewNow();
    }

    /** Called when we resume; adds name listeners */
    @Override
    public void onResume()
    {
        super.onResume();
        // Watchers are added here, after onCreateView, so text written by deliverPendingResults
        // during view creation does not pass through them; onPause removes them so repeated
        // resumes do not stack duplicates.
        firstNameWatcher = mFirstNameEditText.getEditText().addAfterTextChangedWatcher(this::onFirstNameChanged);
        lastNameWatcher = mLastNameEditText.getEditText().addAfterTextChangedWatcher(this::onLastNameChanged);
    }

    /** Called when the first name EditText text changed; updates the next button's state  */
    private void onFirstNameChanged(Editable editable)
    {
        updateNextButtonAndName();
    }

    /** Called when the last name EditText text changed; updates the next button's state  */
    private void onLastNameChanged(Editable editable)
    {
        updateNextButtonAndName();
    }

    /** Called when we pause; removes name listeners */
    @Override
    public void onPause()
    {
        mFirstNameEditText.getEditText().removeTextChangedListener(firstNameWatcher);
        mLastNameEditText.getEditText().removeTextChangedListener(lastNameWatcher);
        super.onPause();
    }

    /** Called when the fragment view is updated; repopulates the names and avatar */
    @Override
    protected void onUpdateFragmentView(Intent intent)
    {
        super.onUpdateFragmentView(intent);
        // Reapplies the registration's names and avatar whenever the base class pushes a view
        // update.
        deliverPendingResults();
    }

    // ************************************************************************************************
    // Butterknife Methods
    // ************************************************************************************************

    /** Takes the user to the avatar camera once the camera permission is granted */
    @OnClick(R.id.avatar_image_view)
    protected void goToCamera()
    {
        // The permission handler reports one granted flag for the camera permission to
        // onCameraPermissionResult.
        DevicePermissionHandler.handlePermission(this::onCameraPermissionResult,
                new DevicePermissionHandler.Permission[]{DevicePermissionHandler.Permission.CAMERA});
    }

    private void onCameraPermissionResult(Boolean granted)
    {
        // A denial ends the flow quietly and the avatar keeps its current image.
        if(!granted)
            return;

        // onAvatarCaptured ignores the result intent and re-reads the registration to pick up the
        // captured avatar.
        FragmentNavigator.showFragment(new AvatarCameraFragment(), this::onAvatarCaptured);
    }

    private void onAvatarCaptured(Intent result)
    {
        deliverPendingResults();
    }

    // ************************************************************************************************
    // Miscellaneous Methods
    // ************************************************************************************************

    /**
     * Applies the registration's names and avatar (e.g. from the {@link AvatarCameraFragment}) to the layout
     */
    private void deliverPendingResults()
    {
        // Missing names become empty strings, so a registration without names clears both fields.
        mFirstNameEditText.setText(getUserRegistration().hasFirstName() ? getUserRegistration().getFirstName() : "");
        mLastNameEditText.setText(getUserRegistration().hasLastName() ? getUserRegistration().getLastName() : "");

        if(getUserRegistration().hasAvatarBitmap())
        {
            // Clears any color filter on the view before the photo is set so it is not drawn
            // tinted; without a photo the placeholder is painted white instead.
            mAvatarImage.setColorFilter(null);
            mAvatarImage.setImageBitmap(getUserRegistration().getAvatarBitmap());
        }
        else
        {
            ColorPainter.paint(mAvatarImage, R.color.white);
        }
    }

    /** Collapses the social network and top bar layouts without animation */
    private void runCachedUIActions()
    {
        // Runs when the keyboard appears: the social block and top space are removed to free room,
        // and outside flow 20 the social buttons move into the bottom bar so they stay reachable.
        ViewHelper.removeViews(mSocialNetworksLayout);
        ViewHelper.removeViews(mInfoTopSpace);

        if(getCurrentFlow() != 20)
        {
            mNavBar.showFacebookButton(true);
            mNavBar.showLinkedInButton(true);
        }
    }

    /** Expands the social network and top bar layouts without animation */
    private void updateViewNow()
    {
        // Runs when the keyboard hides and undoes runCachedUIActions; the social block returns
        // only outside flow 20, where it was never removed at creation, while the bottom bar's
        // social buttons are hidden in every flow.
        ViewHelper.showViews(mInfoTopSpace);

        if(getCurrentFlow() != 20)
        {
            ViewHelper.showViews(mSocialNetworksLayout);
        }

        mNavBar.showFacebookButton(false);
        mNavBar.showLinkedInButton(false);
    }

    /**
     * Updates the next button depending on if first and last names were entered
     * and stores the trimmed names in the user registration
     */
    private void updateNextButtonAndName()
    {
        // While the next button shows loading, neither its state nor the stored names change, so
        // typing during that state leaves both untouched.
        if(mNavBar.isNextButtonLoading())
            return;

        // Example: first name filled and last name empty gives enableNextButton(false); both
        // filled gives true. The names are stored on every call that gets past the loading check,
        // even when next stays disabled.
        mNavBar.enableNextButton(!mFirstNameEditText.isBlank() && !mLastNameEditText.isBlank());
        getUserRegistration().setName(mFirstNameEditText.getTrimmedText(), mLastNameEditText.getTrimmedText());
    }
}
