/*
 * Shows a settings popup for one space: a header, a notifications switch, and a footer that offers
 * either leaving the space or managing purchases. The SpaceInfo given to newInstance travels in
 * the argument bundle and is read back into the spaceInfo field in onCreateView, which
 * onSetupComponents and every callback then depend on. Flipping the switch sends the new value to
 * the server, then either stores it in spaceInfo or flips the switch back. Leaving goes through a
 * confirmation dialog, a dark loading dialog and a server call, then updates the local membership
 * data and pops to the main feed.
 */
package com.syrino.android.views.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.ButtonModel;
import com.syrino.android.models.component.generic.SwitchModel;
import com.syrino.android.models.component.generic.TextModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.PaymentController;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.SwitchComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.component.FullComponentFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

@PopupNavigation
public class SpaceManagementFragment
    extends FullComponentFragment
{
  /**
   * Bundle key shared by newInstance, which stores the space, and onCreateView, which reads it
   * back.
   */
  public static final String ARGUMENT_SPACE_INFO = "space_info";

  /**
   * Set from the arguments in onCreateView and then updated in place by the notification and leave
   * callbacks.
   */
  private SpaceInfo spaceInfo;

  public static SpaceManagementFragment newInstance(SpaceInfo space)
  {
    SpaceManagementFragment fragment = new SpaceManagementFragment();
    Bundle b = new Bundle();

    b.putSerializable(ARGUMENT_SPACE_INFO, space);
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Assigned before delegating to the superclass; onSetupComponents and all the callbacks
    // dereference spaceInfo.
    spaceInfo = (SpaceInfo) getArguments().getSerializable(ARGUMENT_SPACE_INFO);
    View parentView = super.onCreateView(inflater, container, savedInstanceState);

    setBackgroundColor(ViewHelper.getColor(R.color.white));

    return parentView;
  }

  @Override
  public void onSetupComponents()
  {
    FixedTitleHeaderModel model = FixedTitleHeaderModel.newInstance(this)
                                                       .setTitle(StringUtil.getString(R.string.personal_settings));
    FixedTitleHeaderComponent header = new FixedTitleHeaderComponent(model).setCornerStyle(1)
                                                                           .setStyle(401);
    // When this runs as a popup inside a visible full-screen container dialog, the header goes
    // into that dialog's top bar; otherwise it is added to this fragment's own header area.
    if (FragmentNavigator.isPopupNavigation(this) && FullScreenContainerDialog.isShowing())
    {
      FullScreenContainerDialog.setTopBarComponent(header);
    }
    else
    {
      addHeaderComponent(header);
    }

    addBodyComponent(DividerComponent.spaceDivider40dp());

    TextModel textModel = new TextModel().setText(R.string.receive_notifications);
    TextComponent textComponent = new TextComponent(textModel);

    addBodyComponent(textComponent.setStyle(3211536));

    // The label fills the template with the space title, and the switch starts from the stored
    // notification preference.
    SwitchModel switchModel = new SwitchModel().setTitle(StringUtil.getStringTemplate(R.string.space_notification_settings_label_template, spaceInfo.getSpaceTitle()))
                                               .setToggled(spaceInfo.getReceiveNotifications());
    SwitchComponent switchComponent = new SwitchComponent(switchModel).setOnClickListener((switchButton) -> this.toggleNotifications(switchModel,
                                                                                                                                     switchButton));

    addBodyComponent(switchComponent);


    // Footer choice: an unpaid space with more than one member gets a leave button, and any paid
    // space gets a manage-purchases button whatever its member count. An unpaid space with one
    // member gets no footer, so for example memberCount 1 and unpaid shows nothing below the
    // switch.
    if (spaceInfo.getMemberCount() > 1 && !spaceInfo.isPaid())
    {
      this.addFooterComponent(DividerComponent.lineDividerLightBg());

      ButtonModel buttonModel = new ButtonModel().setTitle(this.getLeaveButtonTitle());
      ButtonComponent leaveComponent = new ButtonComponent(buttonModel).setStyle(121)
                                                                       .setOnClickListener(this::onLeaveClicked);
      this.addFooterComponent(leaveComponent);
      this.addFooterComponent(DividerComponent.spaceDivider20dp());
    }
    else if (spaceInfo.isPaid())
    {
      this.addFooterComponent(DividerComponent.lineDividerLightBg());

      ButtonModel buttonModel = new ButtonModel().setTitle(StringUtil.getString(R.string.manage_purchases));
      ButtonComponent manageComponent = new ButtonComponent(buttonModel).setStyle(124)
                                                                        .setOnClickListener(SpaceManagementFragment::onManagePurchasesClicked);
      this.addFooterComponent(manageComponent);
      this.addFooterComponent(DividerComponent.spaceDivider20dp());
    }
    withBodyMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_20dp), null, null);
  }

  private void toggleNotifications(SwitchModel model, com.syrino.android.views.component.generic.SwitchComponent switchComponent)
  {
    // The model's current toggled state is captured once, so success stores exactly this value and
    // failure restores its negation.
    boolean update = model.isToggled();
    NetworkPresenter.updateCircleNotification(this, spaceInfo.getSpaceId(), update,
        (response) -> this.onNotificationUpdated(model, update, response),
        (error) -> onNotificationUpdateError(model, update, error));
  }

  private void onNotificationUpdated(SwitchModel model, boolean update, Object response)
  {
    // Success clears the switch's busy state and records the new preference on spaceInfo.
    model.markIdle();
    spaceInfo.setReceiveNotifications(update);
  }

  private static void onNotificationUpdateError(SwitchModel model, boolean update, CommandError error)
  {
    // On failure the error is logged and shown, and the switch is set to the opposite of the value
    // sent; a failed request to enable leaves the switch off again.
    Timber.w(error);
    DialogHelper.showErrorDialog(error.getMessage());
    model.markIdle();
    model.setToggled(!update);
  }

  private void onLeaveClicked(ButtonComponent component)
  {
    confirmLeave();
  }

  private static void onManagePurchasesClicked(ButtonComponent component)
  {
    // Opens the purchases flow with an empty completion action, so nothing further happens here
    // when it ends.
    PaymentController.launchPurchases(RxUtil.getEmptyAction());
  }

  /**
   * Builds the shared success and error callbacks, then asks for confirmation with the circle or
   * the course dialog depending on the space kind; the leave request itself only starts from the
   * dialog's confirm action.
   */
  private void confirmLeave()
  {
    MNAction onLeft = () -> onLeft();
    MNConsumer<CommandError> onLeaveError = (error) -> onLeaveError(error);

    if (spaceInfo.isCircle())
    {
      DialogHelper.showLeaveCircleDialog(() -> leaveCircle(onLeft, onLeaveError));
    }
    else
    {
      DialogHelper.showLeaveCourseDialog(() -> leaveCourse(onLeft, onLeaveError));
    }
  }

  /**
   * Closes the loading dialog opened by leaveCircle or leaveCourse, then returns to the main feed.
   */
  private static void onLeft()
  {
    LoadingDialog.close();
    FragmentNavigator.popToMainFeedFragment();
  }

  /**
   * The loading dialog is closed on error too, so the user is left on this screen with the error
   * dialog.
   */
  private static void onLeaveError(CommandError error)
  {
    Timber.w(error);

    DialogHelper.showErrorDialog(error.getMessage());
    LoadingDialog.close();
  }

  private void leaveCircle(MNAction onSuccess, MNConsumer<CommandError> onError)
  {
    LoadingDialog.showDark();
    AppPresenter.leaveCircle(this, spaceInfo, () -> markCircleLeft(onSuccess), onError);
  }

  /**
   * Runs only after the server confirms the leave: clears membership and lowers the circle's count
   * by one, e.g. 3 becomes 2, before onLeft runs.
   */
  private void markCircleLeft(MNAction action)
  {
    spaceInfo.getCircle().isMember = false;
    spaceInfo.getCircle().memberCount--;
    action.run();
  }

  private void leaveCourse(MNAction onSuccess, MNConsumer<CommandError> onError)
  {
    LoadingDialog.showDark();
    AppPresenter.leaveCourse(this, spaceInfo, () -> markCourseLeft(onSuccess), onError);
  }

  /**
   * Same as markCircleLeft, but updates the course held by spaceInfo.
   */
  private void markCourseLeft(MNAction action)
  {
    spaceInfo.getCourse().isMember = false;
    spaceInfo.getCourse().memberCount--;
    action.run();
  }

  /**
   * Uses the space template for circles and the course template otherwise, matching the dialog
   * that confirmLeave picks.
   */
  private String getLeaveButtonTitle()
  {
    return spaceInfo.isCircle() ? StringUtil.getStringTemplate(R.string.leave_space_template)
                                : StringUtil.getStringTemplate(R.string.leave_course_template);
  }
}
