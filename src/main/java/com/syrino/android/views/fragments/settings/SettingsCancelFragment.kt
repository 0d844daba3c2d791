/*
 * Builds a confirmation screen for cancelling a subscription bundle passed in as a fragment
 * argument, then carries out the cancellation over the network. onSetupComponents reads the bundle
 * and chooses one of two layouts. External bundles get a description, danger bullets, an optional
 * warning and a checkbox-guarded cancel button. Internal bundles get a description, the bundle's
 * products and a plain cancel button. Both layouts end in cancelSubscription, whose follow-up
 * depends on whether the bundle is external and whether it was trialing or past due.
 */
package com.syrino.android.views.fragments.settings

import com.syrino.android.R
import com.syrino.android.extensions.getString as getResourceString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.component.settings.SettingsButtonModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.finance.PurchasedBundleData
import com.syrino.android.models.json.data.finance.SubscriptionData
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.AppManager
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.presenters.utils.AppConfigHelper
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.settings.SettingsButtonComponent
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper
import timber.log.Timber

/**
 * Allows confirming cancellation of Membership Bundles.
 */
@PopupNavigation
class SettingsCancelFragment : BaseSettingsFragment<SettingsCancelFragment>() {

    /**
     * Reads the bundle argument stored by create, passing a newly constructed PurchasedBundleData
     * as the fallback; getLoseAccessText calls this again rather than taking the bundle as a
     * parameter.
     */
    private fun getBundle(): PurchasedBundleData = getArgumentSafe(ARGUMENT_BUNDLE, PurchasedBundleData())

    override fun onSetupComponents() {
        super.onSetupComponents()
        val bundle = getBundle()

        setTitle(R.string.cancel_subscription)
        addSpacer()
        // External bundles get the checkbox confirmation and bullets, while internal bundles list
        // their products instead.
        if (bundle.isExternalBundle) {
            addExternalCancelContent(bundle, bundle.subscription)
        } else {
            addInternalCancelContent(bundle, bundle.subscription)
        }
    }

    /**
     * Custom copy for External Bundles.
     */
    private fun addExternalCancelContent(bundle: PurchasedBundleData, sub: SubscriptionData) {
        // Trialing or past-due subscriptions get a fixed message about immediate effects;
        // otherwise the template is filled with currentPeriodEnd formatted as month, day and year.
        val cancelDescription = if (bundle.isTrialingSubscription || sub.isPastDue) {
            getResourceString(R.string.network_cancel_with_trial_or_past_due_effects)
        } else {
            getStringTemplate(R.string.network_cancel_description_template,
                              TimeKeeper.formatMonthDayYear(sub.currentPeriodEnd))
        }
        addText(cancelDescription)
            .withBottomMarginRes(R.dimen.pixel_40dp)
        // The bullets come, in order, from getLoseAccessText, a fixed string and
        // getAccessLossBullet, whose text depends on the community's enabled features.
        addDangerBullets(
            getLoseAccessText(),
            getResourceString(R.string.network_cancel_bullet_2),
            getAccessLossBullet()
        )

        // special case if user has an active subscription cancelable via IAP
        if (User.current().hasActiveAppleSubscription) {
            // Shown only when the current user has an active Apple subscription; tapping it opens
            // the management link from AppConfigHelper in a browser.
            addDangerBox(R.string.network_cancel_apple_warning, R.string.manage_apple_subscriptions_bold_arrow)
                    .setOnClickListener {
                        AppUtil.launchBrowser(AppConfigHelper.getSubscriptionAppleManageLink())
                    }
                    .withTopMarginRes(R.dimen.pixel_16dp)
        }

        addSpacer()
        // addCheckboxAndButton supplies an MNAction that is forwarded to cancelSubscription, which
        // invokes it on error and after a successful refetch.
        addCheckboxAndButton(
                R.string.confirm_cancel_subscription,
                R.string.cancel_subscription) { cancelSubscription(bundle, it) }
        addDontCancelButton()
    }

    private fun addInternalCancelContent(bundle: PurchasedBundleData, sub: SubscriptionData) {
        // Description
        val templateRes = if (bundle.isTrialingSubscription || sub.isPastDue) {
            getSpaceCancelTemplateRes()
        } else {
            when {
                Community.current().isAllFeatureEnabled(120, 121) -> R.string.space_cancel_description_all_template
                Community.current().isFeatureEnabled(120) -> R.string.space_cancel_description_groups_template
                else -> R.string.space_cancel_description_courses_template
            }
        }
        // Each template receives the days remaining until currentPeriodEnd first, then that date
        // formatted as month, day and year.
        addText(getStringTemplate(
            templateRes,
            TimeKeeper.getDaysFromNow(sub.currentPeriodEnd),
            TimeKeeper.formatMonthDayYear(sub.currentPeriodEnd)))

        // Products
        addDivider().withTopMarginRes(R.dimen.pixel_40dp)
        // Only products already loaded into bundle.products.items are listed, each row showing the
        // space title and avatar.
        for (product in bundle.products.items) {
            val space = SpaceInfo(product)
            val name = space.spaceTitle
            val icon = arrayListOf(space.avatarUrl)
            // The row is marked busy while selectSpaceInfo runs and marked idle on both success
            // and error, so a failed selection does not leave it busy.
            addButton(name, icon) {
                val button = it as SettingsButtonComponent
                (button.model as SettingsButtonModel).markBusy()
                ContentController.selectSpaceInfo(space)
                    .withSuccessHandler { (button.model as SettingsButtonModel).markIdle() }
                    .withErrorHandler { _ -> (button.model as SettingsButtonModel).markIdle() }
                    .go()
            }

        }
        // Offers the full list when fewer items are loaded than exist. For example, 3 loaded of a
        // totalCount of 5 shows View more, while 5 of 5 shows nothing.
        if (bundle.products.items.size < bundle.products.totalCount) {
            addButton(R.string.view_more) {
                FragmentNavigator.showFragment(SettingsProductsFragment.forBundle(bundle))
            }
        }


        // Cancel Button
        addSimpleButton(true, R.string.cancel_subscription) {
            val button = it as ButtonComponent
            (button.model as ButtonModel).markBusy()
            cancelSubscription(bundle) { (button.model as ButtonModel).markIdle() }
        }
            .withTopMarginRes(R.dimen.pixel_40dp)

        addDontCancelButton()
    }

    /**
     * Cancels bundle.id on the server, then branches on the bundle's state. An external bundle
     * that was trialing or past due logs out of the current community session. In other cases,
     * PaymentController is notified, and the screen either pops to the main feed for trial or past
     * due, or refetches the bundle and goes back.
     */
    private fun cancelSubscription(bundle: PurchasedBundleData,
                                    action: MNAction) {
        NetworkPresenter.cancelBundle(this, bundle.id, {
            // Check if we've cancelled a trial or past_due subscription before it was ever active. Logout if so
            if (bundle.isExternalBundle && (bundle.isTrialingSubscription || bundle.subscription.isPastDue)) {
                // On logout success, the cancelled toast is shown and onboarding is relaunched; on
                // failure, the action is invoked and an error dialog is shown.
                AppManager.getInstance().logoutAppSession(this, Community.current().id,
                        {
                            ToastUtil.showLong(R.string.subscription_canceled)
                            OnboardingManager.getInstance().beginRelaunch()
                        },
                        {
                            MNCallback.safeInvoke(action)
                            DialogHelper.showErrorDialog(it)
                        })
            } else {
                PaymentController.onBundleBuyOrCancel {
                    // check if the subscription is still active. if it was a trial / past_due, don't attempt to fetch it.
                    if (bundle.isTrialingSubscription || bundle.subscription.isPastDue) {
                        // we can only get here if the bundle isn't external. just leave.
                        ToastUtil.showLong(R.string.subscription_canceled)
                        FragmentNavigator.popToMainFeedFragment()
                    } else {
                        // we're not trialing, fetch the bundle & go back.
                        NetworkPresenter.getPurchasedBundle(this, bundle.id, {
                            MNCallback.safeInvoke(action)
                            ToastUtil.showLong(R.string.subscription_canceled)
                            FragmentNavigator.handleBackPressed()
                        }, {
                            MNCallback.safeInvoke(action)
                            timber.log.Timber.d("Could not fetch bundle: %s", it.message)
                            DialogHelper.showErrorDialog(it)
                        })
                    }
                }
            }
        }, {
            // A failed cancellation releases the caller's busy state, logs the message and shows
            // it in an error dialog.
            MNCallback.safeInvoke(action)
            timber.log.Timber.d("Could not cancel subscription: %s", it.message)
            DialogHelper.showErrorDialog(it)
        })
    }

    /**
     * Picks the immediate-loss template from features 120 and 121; when neither is enabled it
     * falls back to the same template as when both are.
     */
    private fun getSpaceCancelTemplateRes(): Int {
        return if (Community.current().isAllFeatureEnabled(120, 121)) {
            R.string.space_cancel_immediate_lose_access_all_template
        } else if (Community.current().isFeatureEnabled(120)) {
            R.string.space_cancel_immediate_lose_access_circle_template
        } else if (Community.current().isFeatureEnabled(121)) {
            R.string.space_cancel_immediate_lose_access_course_template
        } else {
            R.string.space_cancel_immediate_lose_access_all_template
        }
    }

    private fun getLoseAccessText(): String {
        // For a trialing subscription, the bullet states the days left until currentPeriodEnd;
        // otherwise it uses a fixed string.
        return if (getBundle().isTrialingSubscription) {
            getStringTemplate(R.string.network_cancel_lose_access_immediately_template,
                              TimeKeeper.getDaysFromNow(getBundle().subscription.currentPeriodEnd))
        } else {
            getResourceString(R.string.network_cancel_bullet_1)
        }
    }

    private fun getAccessLossBullet(): String {
        // Uses the same precedence as getSpaceCancelTemplateRes: both features first, then 120
        // alone, then 121 alone.
        return if (Community.current().isAllFeatureEnabled(120, 121)) {
            getStringTemplate(R.string.network_cancel_bullet_3_with_all_template)
        } else if (Community.current().isFeatureEnabled(120)) {
            getStringTemplate(R.string.network_cancel_bullet_3_with_group_template)
        } else if (Community.current().isFeatureEnabled(121)) {
            getStringTemplate(R.string.network_cancel_bullet_3_with_course_template)
        } else {
            ""
        }
    }

    private fun addDontCancelButton() {
        // Builds a tappable text row that leaves the screen through the same back-press handler
        // used after a successful refetch.
        addBodyComponent(TextComponent(TextModel()
                                .setText(R.string.no_dont_cancel))
                                .setStyle(3212544)
                                .setAlignment(1)
                                .withDefaultLeftRightMargins()
                                .setOnClickListener { FragmentNavigator.handleBackPressed() })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARGUMENT_BUNDLE = "bundle"

        /**
         * Returns null and logs the bundle id when the bundle is not a subscription, so callers
         * must handle a missing fragment.
         */
        fun create(bundle: PurchasedBundleData): SettingsCancelFragment? {
            return if (bundle.isSubscription()) {
                SettingsCancelFragment().apply {
                    HackUtil.attachFragmentArgs(this, mapOf(ARGUMENT_BUNDLE to bundle))
                }
            } else {
                Timber.d("Supplied bundle was not a subscription: %s", bundle.id)
                null
            }
        }
    }

}
