/*
 * Builds the popup settings screen where the current user leaves the network, and only when the
 * user may do so. The components depend on the user's subscription state. With an ongoing
 * subscription the user sees extra warnings and a checkbox-and-button control. Without one, a
 * single button marks itself busy while the request runs. Both routes call leaveNetwork, which
 * runs the caller's action on success and on failure, then relaunches onboarding or shows the
 * error.
 */
package com.syrino.android.views.fragments.settings

import com.syrino.android.R
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.data.User
import com.syrino.android.presenters.AppManager
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper

@PopupNavigation
class SettingsLeaveFragment : BaseSettingsFragment<SettingsLeaveFragment>()
{
    companion object
    {
        @JvmStatic
        fun create(): SettingsLeaveFragment?
        {
            // Returns null when the user is not allowed to leave, so callers must handle a missing
            // fragment.
            return if (User.current()
                           .shouldBeAllowedNetworkLeave()) SettingsLeaveFragment()
            else null
        }
    }

    // OVERRIDDEN METHODS //////////////////////////////////////////////////////////////////////////////////////////////
    override fun onSetupComponents()
    {
        super.onSetupComponents()

        setTitle(R.string.leave_this_network)

        this.addText(R.string.leave_network_description_template)
            .withTopMarginRes(R.dimen.pixel_40dp)
            .withBottomMarginRes(R.dimen.pixel_24dp)

        // Only users with an ongoing subscription get the bold subscription notice and the
        // checkbox-and-button control instead of the plain button.
        if (User.current()
                .hasOngoingSubscription()
        )
        {
            this.addBoldText(R.string.leave_network_subscriptions_description)
                .withBottomMarginRes(R.dimen.pixel_24dp)

            // The Apple danger box sits inside the ongoing-subscription branch, so a user without
            // an ongoing subscription never sees it, whatever this flag says.
            if (User.current().hasActiveAppleSubscription)
            {
                this.addDangerBox(R.string.leave_network_subscriptions_apple)
                    .withBottomMarginRes(R.dimen.pixel_24dp)
            }

            this.addCheckboxAndButton(
                R.string.confirm_leave_network,
                R.string.leave_network,
                MNConsumer { action: MNAction -> leaveNetwork(action) }
            )
        }
        else
        {
            // The button is marked busy before the request. The action handed to leaveNetwork
            // resets it to idle, and leaveNetwork runs that action on both outcomes.
            this.addSimpleButton(true, R.string.leave_network, MNConsumer<ButtonComponent> { button ->
                (button.model as ButtonModel).markBusy()

                leaveNetwork(MNAction { (button.model as ButtonModel).markIdle() })
            }).withZeroTopMargin()
        }
    }

    // CALLBACKS ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private fun leaveNetwork(action: MNAction)
    {
        AppManager.getInstance()
            .leaveCurrentNetwork(
                this,
                MNAction {
                    // The caller's action runs before beginRelaunch, so its cleanup happens before
                    // onboarding restarts.
                    MNCallback.safeInvoke(action)
                    OnboardingManager.getInstance()
                        .beginRelaunch()
                },
                MNConsumer { error: CommandError ->

                    MNCallback.safeInvoke(action)
                    // On failure the action runs first, so the control is restored before the
                    // error message is shown.
                    DialogHelper.showErrorDialog(error.message)
                }
            )
    }
}
