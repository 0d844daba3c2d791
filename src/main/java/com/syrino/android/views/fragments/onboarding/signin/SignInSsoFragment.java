/*
 * Shows the SSO sign-in step of onboarding as a view-bound legacy fragment. onCreateView inflates
 * the layout, binds its views through ButterKnife, reads the back-button argument, and sets up the
 * bottom bar, the title text and the buttons. The sign-in button shows the loading next button and
 * calls continueOnboarding, whose callback hides it again. The sign-up layout is visible only when
 * the community's SSO provider has a non-blank register link, and its button branches onboarding
 * by code. The back button hides the keyboard and passes a back press to the main activity.
 */
package com.syrino.android.views.fragments.onboarding.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.navigation.SingleInstanceNavigation;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@SingleInstanceNavigation
public class SignInSsoFragment extends BaseOnboardingLegacyFragment
{
  /*--------*/
  /* Fields */
  /*--------*/

  private boolean sshNoAccountShown = false;

  @BindView(R.id.sso_sign_in_textview) CustomTextView mSSOSignInTitleTextView;
  @BindView(R.id.sso_sign_in_button) CustomTextView mSSOSignInButton;
  @BindView(R.id.sso_no_account_textview) CustomTextView mSSONoAccountTextView;
  @BindView(R.id.sso_sign_up_layout) LinearLayout mSSOSignUpLayout;
  @BindView(R.id.sso_sign_up_button) CustomTextView mSSOSignUpButton;

  @BindView(R.id.bottom_bar) BottomBarView mNavBar;

  public static SignInSsoFragment newInstance(boolean showBackButton)
  {
    SignInSsoFragment fragment = new SignInSsoFragment();
    // Stored under "show_back_button", the key onCreateView extracts.
    HackUtil.attachFragmentArg(fragment, "show_back_button", showBackButton);
    return fragment;
  }

  /*-----------*/
  /* Lifecycle */
  /*-----------*/

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.sign_in_sso_fragment, container, false);
    // Binding has to come before any bound view field is used; the returned Unbinder is kept in
    // mUnbinder.
    mUnbinder = ButterKnife.bind(this, view);

    final var bundleArgs = extractArguments(this, "show_back_button");
    // The default passed to getOrDefault is false, and the value is cast to Boolean before it is
    // stored.
    sshNoAccountShown = (Boolean) HackUtil.magicCast(HackUtil.getOrDefault(bundleArgs, "show_back_button", false));

    mNavBar.setProgress(getCurrentProgress());
    mNavBar.showFacebookButton(false);
    mNavBar.showLinkedInButton(false);
    mNavBar.showNextButton(false);
    mNavBar.showBackButton(sshNoAccountShown);
    // The listener is static and does not touch fragment state; it goes through the main
    // activity's onBackPressed.
    mNavBar.setOnBackClickListener(SignInSsoFragment::updateViewNow);

    mSSOSignInTitleTextView.setText(StringUtil.getStringTemplate(R.string.sign_in_with_sso_template, Community.current().getSSOName()));

    mSSONoAccountTextView.setText(StringUtil.getStringTemplate(R.string.no_sso_account_template));

    ColorPainter.paint(mSSOSignInButton.getBackground(), R.color.white_alpha15);

    ViewHelper.setOnClickToViews(this::onSignInButtonClicked, mSSOSignInButton);
    // The sign-up layout is shown only when the SSO provider's registerLink is non-blank.
    ViewHelper.toggleViews(StringUtils.isNotBlank(Community.current().getData().ssoProvider.registerLink), mSSOSignUpLayout);

    ViewHelper.setOnClickToViews(this::onSignUpButtonClicked, mSSOSignUpButton);

    return view;
  }

  private static void updateViewNow()
  {
    Timber.d("Back Button Clicked");
    AppUtil.hideKeyboard();

    MBApplication
        .getMainActivity()
        .onBackPressed();
  }

  private void onSignInButtonClicked(View view)
  {
    Timber.d("Sign In Button Clicked");
    deliverPendingResults();
  }

  private void onSignUpButtonClicked(View view)
  {
    Timber.d("Sign Up Button Clicked");
    runCachedUIActions();
  }

  @Override
  public void onStop()
  {
    // Hides the keyboard whenever the fragment stops, so it does not stay open after this step
    // leaves the screen.
    super.onStop();
    AppUtil.hideKeyboard();
  }

  /*---------*/
  /* Actions */
  /*---------*/

  private void deliverPendingResults()
  {
    // The loading state stays on until onSsoSignInContinued turns it off, whatever the result.
    mNavBar.showLoadingNextButton(true);
    continueOnboarding(this::onSsoSignInContinued);
  }

  private void onSsoSignInContinued(Boolean result)
  {
    mNavBar.showLoadingNextButton(false);
  }

  private void runCachedUIActions()
  {
    Timber.d("Branching to SSO Sign Up Flow");
    branchOnboarding(101);
  }
}
