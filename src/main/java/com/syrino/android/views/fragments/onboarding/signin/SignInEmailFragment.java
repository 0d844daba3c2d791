/*
 * Builds the email step of sign-in onboarding. onSetupComponents reads the back-button argument,
 * fills in the title button and the footer nav bar, and adds a title, an email EditComponent and a
 * hidden request-access link to the body. Typing enables or disables next. Next, or the keyboard's
 * done action, validates the address, stores it in the user credentials and calls
 * continueOnboarding, whose success and error callbacks turn the loading spinner off. A 403 or 432
 * error puts a message on the email field. For a private community a 403 also reveals the
 * request-access link. The title, Facebook and LinkedIn buttons branch onboarding by numeric code.
 */
package com.syrino.android.views.fragments.onboarding.signin;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.EditModel;
import com.syrino.android.models.component.generic.TextModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.EditComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.navigation.SingleInstanceNavigation;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

@SingleInstanceNavigation
public class SignInEmailFragment extends BaseOnboardingFragment
{ /* Whether the footer nav bar shows a back button. */
  private boolean showBackButton = false;

  private EditComponent emailInput;
  /**
   * Starts hidden and is shown only by a 403 on a private community; any later text change hides
   * it again.
   */
  private TextComponent requestAccessLink;

  /**
   * Assigned in onSetupComponents; every handler uses it without a null check, so none may run
   * before setup.
   */
  private BottomBarView navBar;

  public static SignInEmailFragment newInstance(boolean showBackButton)
  {
    SignInEmailFragment fragment = new SignInEmailFragment();
    // The flag is stored under "show_back", the same key onSetupComponents reads back.
    HackUtil.attachFragmentArg(fragment, "show_back", showBackButton);
    return fragment;
  }

  /*--------------*/
  /* Click Events */
  /*--------------*/

  @Override
  protected void onTitleBarButtonClicked()
  {
    super.onTitleBarButtonClicked();

    // A private community starts request access in place, and onRequestAccessResult turns the
    // title spinner off whatever the result; any other community clears the stored bundle and plan
    // before branching.
    if (Community.current().isPrivate())
    {
      Timber.d("Beginning Request Access");

      toggleTitleSpinner(true);
      OnboardingManager.getInstance().beginRequestAccess(this::onRequestAccessResult);
    }
    else
    {
      Timber.d("Branching to Sign Up");

      getUserCredentials().clearBundleAndPlan();
      branchOnboarding(100);
    }
  }

  private void onRequestAccessResult(Boolean result)
  {
    toggleTitleSpinner(false);
  }

  @Override
  protected void onNextButtonClicked()
  {
    super.onNextButtonClicked();

    boolean isNextButtonEnabled = navBar.isNextButtonEnabled();

    // The done key routes here too, so it does nothing while the field is empty or after an
    // address was rejected, since both leave next disabled.
    if (!isNextButtonEnabled)
      return;

    // Clears the previous error first so a stale message does not survive a new attempt.
    emailInput.getModel().clearErrorText().markDirty();

    if (!StringUtil.isValidEmailAddress(emailInput.getInputText()))
    {
      Timber.d("Invalid Email Address");

      emailInput.getModel()
                .setErrorText(R.string.error_email_invalid)
                .markDirty();

      // Re-renders to show the error; next stays disabled until the next edit fires
      // onEmailTextChanged.
      renderAndPopulate();
      navBar.enableNextButton(false);

      return;
    }

    AppUtil.hideKeyboard();
    // A valid address goes on to onNavFacebookClicked, which stores it and continues onboarding.
    onNavFacebookClicked();
  }

  @Override
  protected void onFacebookButtonClicked()
  {
    super.onFacebookButtonClicked();
    Timber.d("Branching to Sign In Facebook");

    branchOnboarding(201);
  }

  @Override
  protected void onLinkedInButtonClicked()
  {
    super.onLinkedInButtonClicked();
    Timber.d("Branching to Sign In LinkedIn");

    branchOnboarding(202);
  }

  /*--------*/
  /* Inputs */
  /*--------*/

  private Boolean onEmailEditorAction(EditComponent component, Integer actionId, KeyEvent event)
  {
    // Only the done action submits; returning false leaves other actions unconsumed.
    if (actionId == EditorInfo.IME_ACTION_DONE)
    {
      Timber.d("Email Field Done");
      onNextButtonClicked();
      return true;
    }
    return false;
  }

  private void onEmailTextChanged(EditComponent editComponent, String s)
  {
    // Can be null if this listener fires during onSetupComponents, where the input text is set
    // before the link is created.
    if (requestAccessLink != null)
    {
      requestAccessLink.hideView();
    }

    navBar.enableNextButton(!emailInput.isEmpty());
  }

  private void onRequestAccessLinkClicked(TextComponent component)
  {
    onSignInErrorAction(component);
  }

  /*--------*/
  /* Events */
  /*--------*/

  private void onNavActionClicked()
  {
    emailInput.requestFocus();
    AppUtil.showKeyboard();
  }

  private void onNavFacebookClicked()
  {
    // Stores the typed address and clears any password; the loading spinner stays on until
    // onNavLinkedInClicked or onSignInError turns it off.
    getUserCredentials().setEmail(emailInput.getInputText())
                        .setPassword(null, null);

    navBar.showLoadingNextButton(true);
    continueOnboarding(this::onNavLinkedInClicked, this::onSignInError);
  }

  private void onNavLinkedInClicked()
  {
    navBar.showLoadingNextButton(false);
  }

  private void onSignInError(CommandError error)
  {
    navBar.showLoadingNextButton(false);

    // A 403 on a public community, and any status other than 403 or 432, change nothing beyond the
    // spinner already being stopped.
    switch (error.getStatus())
    {
      case 403:
        if (Community.current().isPrivate())
        {
          requestAccessLink.showView();
          requestAccessLink.getModel().setText(R.string.request_access_arrow).markDirty();

          emailInput.getModel().setErrorText(R.string.error_email_wrong_private_network).markDirty();

          renderAndPopulate();
        }
        else if (Community.current().isSecret())
        {
          emailInput.getModel().setErrorText(R.string.error_email_wrong).markDirty();
          renderAndPopulate();
        }
        break;
      case 432:
        emailInput.getModel().setErrorText(R.string.error_invite_pending_template).markDirty();
        renderAndPopulate();
        break;
    }
  }

  private void onSignInErrorAction(TextComponent component)
  {
    // Public communities use the same branch code as the sign-up path in onTitleBarButtonClicked;
    // otherwise the link is marked busy until markRequestAccessIdle marks it idle, whatever the
    // result.
    if (Community.current().isPublic())
    {
      Timber.d("Branching to sign up from sign in error");
      branchOnboarding(100);
    }
    else
    {
      Timber.d("Branching to request access from sign in error");
      component.getModel().markBusy();
      OnboardingManager.getInstance().beginRequestAccess(value -> markRequestAccessIdle(component, value));
    }
  }

  private static void markRequestAccessIdle(TextComponent component, Boolean result)
  {
    TextModel model = component.getModel();
    model.markIdle();
  }

  /*------------*/
  /* Structural */
  /*------------*/

  @Override
  public void onSetupComponents()
  {
    // The arguments are optional; without the "show_back" key the field keeps its default of
    // false.
    if ((getArguments() != null) && getArguments().containsKey("show_back"))
      showBackButton = getArguments().getBoolean("show_back");

    SpaceInfo spaceInfo = SpaceInfo.createFromCurrentCommunity();

    toggleTitleBar(true);
    // Secret spaces hide the title button, but the switch below still sets a label, with an empty
    // one for any unlisted privacy value.
    toggleTitleButton(!spaceInfo.isSecret());

    switch (spaceInfo.getPrivacy())
    {
      case "public":
        setTitleButton(StringUtil.getString(R.string.create_account));
        break;
      case "paid":
        setTitleButton(StringUtil.getString(R.string.choose_plan));
        break;
      case "private":
        setTitleButton(StringUtil.getString(R.string.request_to_join));
        break;
      default:
        setTitleButton("");
        break;
    }

    // navBar must be assigned here, before the email text is set and onEmailTextChanged or
    // enableNextButton can read it.
    navBar = getFooterNavBar();
    navBar.setProgress(getCurrentProgress());
    navBar.showBackButton(showBackButton);
    navBar.showFacebookButton(true);
    navBar.showLinkedInButton(true);

    addBodyComponent(DividerComponent.spaceDivider(ViewHelper.getDimen(R.dimen.pixel_30dp)));

    TextComponent titleComponent = TextComponent.create(R.string.sign_in, 2097184);
    addBodyComponent(titleComponent);

    addBodyComponent(DividerComponent.spaceDivider20dp());

    emailInput = new EditComponent(new EditModel())
        .setStyle(0)
        .setInputStyle(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT)
        .setImeOptions(EditorInfo.IME_ACTION_DONE)
        .setEditorActionListener(this::onEmailEditorAction)
        .setTextChangedListener(this::onEmailTextChanged);
    // The field is prefilled from the stored credentials, so returning to this step keeps the
    // earlier address, and next starts enabled when the address is non-empty.
    emailInput.getModel()
              .setHintText(R.string.email_lowercase)
              .setInputLimit(254)
              .setInputText(getUserCredentials().getEmail());
    addBodyComponent(emailInput);
    navBar.enableNextButton(!emailInput.isEmpty());

    addBodyComponent(DividerComponent.spaceDivider20dp());

    requestAccessLink = TextComponent.create(R.string.request_access_arrow, 60)
                                     .setOnClickListener(this::onRequestAccessLinkClicked);
    addBodyComponent(requestAccessLink);
    requestAccessLink.hideView();

    withBodyMargins(ViewHelper.getDimen(R.dimen.pixel_15dp), ViewHelper.getDimen(R.dimen.pixel_15dp), null, null);

    Analytics.sendGAScreen("Email Login");

    // After 500 ms onNavActionClicked focuses the email field and shows the keyboard.
    runWithDelay(this::onNavActionClicked, 500L);
  }
}
