/*
 * Shows a terms-of-service agreement popup that is opened either during onboarding or inside an
 * existing session, as given by the Type values. newInstance attaches the type as a fragment
 * argument and onCreateView reads it back, defaulting to SESSION; the type decides whether
 * navigation and the header's left button are allowed, and what agreeing does. The agree button
 * stays disabled until the terms checkbox is checked. A single inProgress flag makes the checkbox,
 * the agree button and the different-email button ignore input while a request runs. Successful
 * acceptance sets a return intent carrying Key::accepted_tos and dismisses the full-screen
 * container.
 */
package com.syrino.android.views.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.ButtonModel;
import com.syrino.android.models.component.generic.CheckBoxModel;
import com.syrino.android.models.component.generic.ShotgunTitleModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.generic.CheckBoxComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.ShotgunTitleComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.MBDialog;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.component.DynamicComponentFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import timber.log.Timber;

@PopupNavigation
public class StrictPrivacyFragment
    extends DynamicComponentFragment
{
  /**
   * Created together with the fragment, so onSetupComponents can style the header and drop its
   * left button before TopBarPopulator uses it.
   */
  private final FixedTitleHeaderModel     headerModel     = FixedTitleHeaderModel.newInstance(this);
  private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

  public static final String ARGUMENT_TYPE = "type";

  /**
   * Holds one of the Type constants; read in onCreateView and then consulted by onSetupComponents,
   * onAgreeClicked and isTermsAgreementRequired.
   */
  private int type;
  /**
   * Set when the agree or different-email action starts; the success and error callbacks of the
   * session and logout requests clear it again.
   */
  private boolean inProgress;

  /**
   * With SOURCE retention the annotation is gone at runtime; it only marks which int values type
   * is meant to take.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Type {
    int ONBOARDING        = 1;
    int SESSION           = 2;
  }

  public static StrictPrivacyFragment newInstance(@Type int type)
  {
    StrictPrivacyFragment fragment = new StrictPrivacyFragment();
    HackUtil.attachFragmentArg(fragment, ARGUMENT_TYPE, type);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A missing argument falls back to SESSION, the mode with navigation turned off and no left
    // header button.
    this.type = HackUtil.magicCast(HackUtil.getOrDefault(extractArguments(this, ARGUMENT_TYPE), ARGUMENT_TYPE, Type.SESSION));

    Timber.d("Popup Launched As Type: %d", type);

    // Onboarding lets the user navigate away; a session popup stays locked until onAcceptSuccess
    // enables navigation.
    if (type == Type.ONBOARDING)
    {
      setCanNavigate(true);
    }
    else
    {
      setCanNavigate(false);
    }

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onSetupComponents()
  {
    headerComponent.setStyle(401)
                   .toggleShadow(true);

    // Outside onboarding, removing the left button leaves agreeing or switching email as the only
    // ways out.
    if (type != Type.ONBOARDING)
    {
      headerModel.removeLeftButton();
    }

    TopBarPopulator.populate(headerComponent, this);

    // The community avatar and name are shown in every active flow except 13.
    if (OnboardingManager.getActiveFlow() != 13)
    {
      ShotgunTitleModel model = new ShotgunTitleModel().setAvatarUrl(Community.current().getAvatarUrl())
                                                       .setTitleText(Community.current().getName());

      addBodyComponent(new ShotgunTitleComponent(model));
    }

    addBodyComponent(DividerComponent.spaceDivider20dp());
    addBodyComponent(TextComponent.create(R.string.tos_agree_to_continue, 3211552));
    addBodyComponent(DividerComponent.spaceDivider20dp());

    CheckBoxModel checkBoxModel = new CheckBoxModel();
    // The terms text uses the community's secondary color and supports hyperlinks; the last
    // argument says whether agreement is required.
    checkBoxModel.setSupportHyperlinks(true).setText(StringUtil.buildTermsText(Community.current()
                                                                                       .getSecondaryColor(), true, isTermsAgreementRequired()));
    CheckBoxComponent termsCheckBox = new CheckBoxComponent(checkBoxModel).setStyle(0)
                                                                          .setColorStyle(1)
                                                                          .setTextStyleDisabled(true);
    addBodyComponent(termsCheckBox);

    addBodyComponent(DividerComponent.spaceDivider40dp());

    // Starts disabled; onCheckChanged later enables it to match the checkbox state.
    ButtonModel buttonModel = new ButtonModel().setTitle(StringUtil.getString(R.string.agree_and_continue)).markDisabled();
    ButtonComponent agreeButton = new ButtonComponent(buttonModel).setStyle(100)
                                                                  .setOnClickListener(
                                                                      (clicked) -> this.onAgreeClicked(termsCheckBox, clicked));
    addBodyComponent(agreeButton);

    // Attached after the agree button is created, because the listener needs both components.
    termsCheckBox.setOnClickListener((checkBoxComponent) -> onCheckChanged(agreeButton, termsCheckBox, checkBoxComponent));

    // Offered only outside onboarding, since it logs out the current app session.
    if (type != Type.ONBOARDING)
    {
      ButtonComponent differentEmail = ButtonComponent.create(R.string.use_a_different_email, 301)
                                                      .setOnClickListener((button) -> onDifferentEmailClicked(button));
      addBodyComponent(differentEmail);
    }

    withBodyMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_20dp), null, null);
  }

  /**
   * The button is marked busy and inProgress is set before branching, so repeated taps during the
   * request are ignored.
   */
  private void onAgreeClicked(CheckBoxComponent checkBoxComponent, ButtonComponent agreeButton)
  {
    if (inProgress) return;

    agreeButton.getModel().markBusy();
    inProgress = true;

    switch (type)
    {
      // Onboarding acceptance is only recorded on the pending credentials, with no network call,
      // and the popup closes at once with the accepted result.
      case Type.ONBOARDING:
        OnboardingManager.getInstance()
                         .getUserCredentials()
                         .setPrivacyTermsAccepted(true);

        FragmentNavigator.setReturnIntent(new Intent().putExtra("Key::accepted_tos", true));
        FullScreenContainerDialog.dismissIfShowing();
        break;
      case Type.SESSION:
        // Hosts accept both the host and member policies, members only the member policy;
        // commitChanges then reports to onAcceptSuccess or onAcceptError.
        if (User.current().isHost())
        {
          User.current().acceptHostPrivacyPolicy();
        }
        User.current().acceptMemberPrivacyPolicy();
        User.current().commitChanges(this, () -> onAcceptSuccess(agreeButton), (error) -> onAcceptError(agreeButton, checkBoxComponent, error));
      break;
    }
  }

  private void onAcceptSuccess(ButtonComponent agreeButton)
  {
    agreeButton.getModel().markIdle();
    inProgress = false;

    FragmentNavigator.setReturnIntent(new Intent().putExtra("Key::accepted_tos", true));
    // Navigation is turned back on before dismissing, because a session popup starts with it off.
    setCanNavigate(true);
    FullScreenContainerDialog.dismissIfShowing();
  }

  private void onAcceptError(ButtonComponent agreeButton, CheckBoxComponent termsCheckBox, CommandError error)
  {
    // The button is enabled again only if the box is still checked, so the user can retry after a
    // failure.
    agreeButton.getModel().markEnabled(termsCheckBox.getModel().isChecked());
    agreeButton.getModel().markIdle();
    inProgress = false;
    DialogHelper.showErrorDialog(error);
  }

  private void onCheckChanged(ButtonComponent agreeButton, CheckBoxComponent termsCheckBox, CheckBoxComponent checkBoxComponent)
  {
    // While a request runs, checkbox changes leave the busy button alone.
    if (inProgress) return;

    agreeButton.getModel().markEnabled(termsCheckBox.getModel().isChecked());
  }

  /**
   * Logs out of the current community's app session; the result goes to onLogoutSuccess or
   * onLogoutError.
   */
  private void onDifferentEmailClicked(ButtonComponent button)
  {
    if (inProgress) return;

    button.getModel().markBusy();
    inProgress = true;

    AppManager.getInstance().logoutAppSession(this,
                                              Community.current().getId(),
                                              () -> this.onLogoutSuccess(button),
                                              (error) -> onLogoutError(button, error));
  }

  /**
   * The container host is cast to MBDialog and made dismissable before closing, then the button is
   * reset and onboarding relaunches.
   */
  private void onLogoutSuccess(ButtonComponent button)
  {
    ((MBDialog) getContainerHost()).enableDismiss(true);
    ((MBDialog) getContainerHost()).dismiss();

    button.getModel().markIdle();
    inProgress = false;

    OnboardingManager.getInstance()
                     .beginRelaunch();
  }

  private void onLogoutError(ButtonComponent button, CommandError error)
  {
    button.getModel().markIdle();
    inProgress = false;

    DialogHelper.showErrorDialog(error.getMessage());
  }

  /**
   * Used only when building the terms text in onSetupComponents.
   */
  private boolean isTermsAgreementRequired()
  {
    // Required in onboarding flow 13, or in a session when the user is a host
    return OnboardingManager.getActiveFlow() == 13 ||
            (type == Type.SESSION && User.current().isHost());
  }
}
