/*
 * Builds a popup that switches a purchased bundle from one plan to the opposite plan. create
 * stores the given BundleData under the "bundle" argument key. onCreate reads that key back as
 * PurchasedBundleData, and onSetupComponents then uses it to show a description, the new plan's
 * price, a tax note and the date the change takes effect. The confirm button calls
 * NetworkPresenter.changeBundlePlan. Success shows a toast and navigates back, and failure logs
 * the error, restores the button and shows an error dialog.
 */
package com.syrino.android.views.fragments.settings

import android.os.Bundle
import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.component.generic.PriceModel
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.PurchasedBundleData
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.PriceComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper
import java.util.Locale
import timber.log.Timber

@PopupNavigation
class SettingsPlanToggleFragment : BaseSettingsFragment<SettingsPlanToggleFragment>()
{
    /**
     * Assigned in onCreate. Reading it earlier, such as in a setup that runs before onCreate,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var bundle: PurchasedBundleData

    companion object
    {
        fun create(bundle: BundleData): SettingsPlanToggleFragment
        {
            // The key "bundle" must match the one read in onCreate, or the screen falls back to
            // the default value.
            val bundleData = mapOf("bundle" to bundle)
            val fragment = SettingsPlanToggleFragment()
            HackUtil.attachFragmentArgs(fragment, bundleData)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // A freshly constructed PurchasedBundleData is passed as the default for when the argument
        // cannot be read.
        this.bundle = getArgumentSafe("bundle", PurchasedBundleData())
    }

    override fun onSetupComponents()
    {
        super.onSetupComponents()

        // The starting point is pendingPlanIfAvailable rather than a fixed current plan, and
        // newPlan is computed as its opposite.
        val originalPlan = bundle.pendingPlanIfAvailable
        val newPlan = bundle.getOppositePlan(originalPlan)

        setTitle(R.string.switch_subscription)

        val originalPlanPrice = originalPlan.buildPriceAmountWithIntervalText()
        // Lowercased with the device's default locale so the label reads naturally inside the
        // description sentence.
        val newPlanToggleText = newPlan.annualMonthlyText.lowercase(Locale.getDefault())

        this.addText(getStringTemplate(R.string.switch_subscription_description_template, originalPlanPrice, newPlanToggleText))
            .withTopMarginRes(R.dimen.pixel_20dp)
            .withBottomMarginRes(R.dimen.pixel_20dp)

        // The price shown is the new plan's price, coloured with the bundle's associated space.
        this.addBodyComponent(
                PriceComponent(PriceModel.createFromPlan(newPlan))
                    .setStyle(1)
                    .setSpaceColor(bundle.associatedSpace)
                    .setAlignment(1)
            )
            this.addBodyComponent(
                    TextComponent.create(R.string.excludes_taxes, 3212032)
                        .setAlignment(1)
                        .withTopMarginRes(R.dimen.pixel_12dp)
            )
        // The new plan is described as starting at the current subscription period's end,
        // formatted as month, day and year.
        val effectiveDate = TimeKeeper.formatMonthDayYear(bundle.subscription.currentPeriodEnd)

        this.addText(getStringTemplate(R.string.switch_subscription_new_plan_template, effectiveDate))
            .withTopMarginRes(R.dimen.pixel_20dp)

        // The button is marked busy on tap. Only the failure callback sets it back to idle,
        // because success leaves the screen.
        this.addSimpleButton(false, R.string.switch_subscription) { buttonComponent ->
            val button = buttonComponent as ButtonComponent
            (button.model as ButtonModel).markBusy()

            NetworkPresenter.changeBundlePlan(
                this,
                bundle.id,
                newPlan.id,
                {
                    ToastUtil.showLong(R.string.subscription_toggled)
                    // Closes this popup after the toast, returning to the previous screen.
                    FragmentNavigator.handleBackPressed()
                },
                { error: CommandError ->
                    Timber.d("Failed to toggle plan: %s", error.message)
                    (button.model as ButtonModel).markIdle()

                    // The dialog gets an empty action, so dismissing it does nothing beyond
                    // closing it.
                    DialogHelper.showErrorDialog(
                        error.message,
                        MNAction { })
                }
            )
        }.withTopMarginRes(R.dimen.pixel_32dp)
    }

}
