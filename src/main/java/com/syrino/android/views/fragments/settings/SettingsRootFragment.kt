/*
 * Builds the settings screen for the current community: a list of settings buttons, a past-due
 * subscription warning, the community's avatar, name and subtitle, and a sign-out button. Each
 * button is wired to a stateless private object callback, and most of these open another fragment
 * through FragmentNavigator. Sign-out shows a loading dialog and then asks AppManager to end the
 * community session. AppManager then calls either RemovalSuccessAction or RemovalErrorHandler, and
 * both of them close that dialog.
 */
package com.syrino.android.views.fragments.settings

import android.view.Gravity

import com.syrino.android.R
import com.syrino.android.models.component.content.shared.StackedAvatarModel
import com.syrino.android.models.component.settings.SettingsButtonModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.User
import com.syrino.android.presenters.AppManager
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.Analytics
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.views.component.content.shared.StackedAvatarComponent
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.settings.SettingsButtonComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.fragments.profile.ProfileEditFragment
import com.syrino.android.views.fragments.settings.legacy.AccountFragment
import com.syrino.android.views.fragments.settings.legacy.InfoFragment
import com.syrino.android.views.fragments.settings.legacy.NotificationSettingFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper

import timber.log.Timber

@PopupNavigation
class SettingsRootFragment : BaseSettingsFragment<SettingsRootFragment>()
{
  //region Lifecycle
  override fun onSetupComponents()
  {
    super.onSetupComponents()
    setTitle(R.string.settings)

    // The purchases button is added only when the current user has purchases or subscriptions, so
    // when present it is the first entry in the list.
    if (User.current().hasPurchasesOrSubscriptions())
    {
      addButton(R.string.settings_purchases, PurchasesClickListener)
    }
    addButton(R.string.settings_account, AccountClickListener)
    addButton(R.string.notifications, NotificationsClickListener)
    addButton(R.string.edit_profile, EditProfileClickListener)
    addButton(R.string.settings_feedback_and_info, FeedbackClickListener)
    // The safe call means the top margin is applied only when the helper returns a component; when
    // it returns null, nothing is added and nothing else changes.
    addPastDueSubscriptionDangerBoxIfNecessary(this)?.withTopMarginRes(R.dimen.pixel_20dp)

    // These components are appended in argument order after the buttons and the warning, so the
    // community block sits below the list between a 20dp and a 40dp space divider.
    addBodyComponent(
      DividerComponent.spaceDivider20dp(),
      StackedAvatarComponent(
        StackedAvatarModel()
          .addAvatar(Community.current().avatarUrl, 0)
          .setSize(R.dimen.pixel_64dp))
        .setAlignment(Gravity.CENTER_HORIZONTAL)
        .withBottomMarginRes(R.dimen.pixel_10dp),
      TextComponent.create(Community.current().name, 2162976)
        .setAlignment(Gravity.CENTER_HORIZONTAL)
        .withDefaultLeftRightMargins(),
      TextComponent.create(Community.current().subtitle, 3212288)
        .setAlignment(Gravity.CENTER_HORIZONTAL)
        .withDefaultLeftRightMargins(),
      ButtonComponent.create(R.string.sign_out, 200)
        .withDefaultLeftRightMargins()
        .withTopMarginRes(R.dimen.pixel_40dp)
        .setOnClickListener {
          Timber.d("Sign Out Clicked")

          // The dialog is opened before the logout request, and both outcome callbacks close it,
          // so the dialog is dismissed whether removal succeeds or fails.
          LoadingDialog.showDark()
          // The fragment itself and the current community id are passed along, and the result is
          // reported only through the two callback objects.
          AppManager.getInstance().logoutAppSession(
            this,
            Community.current().id,
            RemovalSuccessAction,
            RemovalErrorHandler)
        },
      DividerComponent.spaceDivider40dp())

    // The screen view is reported each time the components are set up, not once per fragment
    // instance.
    Analytics.sendGAScreen("Settings")
  }
  //endregion

  // region Callbacks
  private object AccountClickListener : MNConsumer<SettingsButtonComponent>
  {
    override fun acceptThrows(it: SettingsButtonComponent)
    {
      Timber.d("Account Clicked")
      FragmentNavigator.showFragment(AccountFragment())
    }
  }

  private object EditProfileClickListener : MNConsumer<SettingsButtonComponent>
  {
    override fun acceptThrows(it: SettingsButtonComponent)
    {
      Timber.d("Edit Profile Clicked")
      FragmentNavigator.showFragment(ProfileEditFragment.create())
    }
  }

  private object FeedbackClickListener : MNConsumer<SettingsButtonComponent>
  {
    override fun acceptThrows(it: SettingsButtonComponent)
    {
      Timber.d("Feedback and Info Clicked")
      FragmentNavigator.showFragment(InfoFragment())
    }
  }

  private object NotificationsClickListener : MNConsumer<SettingsButtonComponent>
  {
    override fun acceptThrows(it: SettingsButtonComponent)
    {
      Timber.d("Notifications Clicked")
      FragmentNavigator.showFragment(NotificationSettingFragment())
    }
  }

  private object PurchasesClickListener : MNConsumer<SettingsButtonComponent>
  {
    override fun acceptThrows(button: SettingsButtonComponent)
    {
      Timber.d("Purchases Clicked")
      (button.model as SettingsButtonModel).markBusy()

      // The button stays busy until PaymentController runs this action, which sets the same model
      // back to idle.
      PaymentController.launchPurchases(MNAction {
        Timber.d("Launching Purchases...")
        (button.model as SettingsButtonModel).markIdle()
      })
    }
  }

  /**
   * On success the dialog is closed first, and then the onboarding manager begins a relaunch.
   */
  private object RemovalSuccessAction : MNAction
  {
    override fun runThrows()
    {
      Timber.d("Community Removal Success")
      LoadingDialog.close()
      OnboardingManager.getInstance().beginRelaunch()
    }
  }

  /**
   * On failure the dialog is closed, and the command's error message is shown in an error dialog.
   */
  private object RemovalErrorHandler : MNConsumer<CommandError>
  {
    override fun acceptThrows(error: CommandError)
    {
      Timber.e("Community Removal Error: %s", error.message)
      LoadingDialog.close()
      DialogHelper.showErrorDialog(error.message)
    }
  }
  // endregion
}
