/*
 * Shows a popup warning that the user's subscription payment is past due, built from a header, an
 * attribution row, two text blocks and two footer buttons. The texts, the primary button label and
 * the flow it opens all test the current user in the same order: payment authorization needed
 * first, then a past-due Apple subscription, otherwise a generic billing update. A primary click
 * marks its button busy, and PaymentActionWrapper opens the matching flow with ButtonIdleAction as
 * its completion action, which returns the button to idle. Stopping the fragment records a
 * dismissal on the current community when there is one.
 */
package com.syrino.android.views.fragments.payment

import com.syrino.android.R
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.getString as getResourceString
import com.syrino.android.models.component.content.shared.AttributionTitleModel
import com.syrino.android.models.component.headers.FixedTitleHeaderModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.utils.AppConfigHelper
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.component.content.shared.AttributionTitleComponent
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.populators.TopBarPopulator

@PopupNavigation
class PastDuePopup private constructor() : FullComponentFragment()
{
    companion object {
        // Returns null when the popup is already on screen, so it is never stacked twice
        @JvmStatic
        fun create(): PastDuePopup? =
            if (FragmentNavigator.getCurrentFragment() is PastDuePopup) null
            else PastDuePopup()
    }

    override fun onSetupComponents()
    {
        // Read once per setup; the same space gives the attribution avatar and title and the
        // colour of both footer buttons.
        val space = SpaceInfo.createFromCurrentCommunity()
        val headerComponent = FixedTitleHeaderModel.newInstance(this).setTitle(getResourceString(R.string.past_due_subscription)).run {
            FixedTitleHeaderComponent(this)
        }.setCornerStyle(1).setStyle(401)

        TopBarPopulator.populate(headerComponent, this)

        addBodyComponent(
            AttributionTitleComponent(AttributionTitleModel()
                .setImageUrl(space.avatarUrl)
                .setTitleText(space.spaceTitle))
                .setStyle(5)
        )

        addBodyComponent(DividerComponent.spaceDivider20dp())
        // Both body texts test needsPaymentAuthorization first, so a user who needs authorization
        // and is also Apple past-due gets the authorization wording, never the Apple one.
        addBodyComponent(TextComponent.create(getPaymentErrorText(), 3211552))
        addBodyComponent(DividerComponent.spaceDivider10dp())
        addBodyComponent(TextComponent.create(getBillingInstructions(), 3211520))

        // The label follows the same branch order as PaymentActionWrapper, so the text always
        // names the flow a click opens; for example, an Apple past-due user who needs no
        // authorization sees the manage-Apple label and gets the browser.
        addFooterComponent(ButtonComponent.create(getFixButtonLabel(), 101)
            .setSpaceColor(space)
            .setOnClickListener { handlePayClick(it) })

        addFooterComponent(ButtonComponent.create(R.string.need_help_contact_support,
            140)
            .setSpaceColor(space)
            .setOnClickListener(HelpButtonClickListener))

        // Body and footer both take 16dp on their first two sides; the body has 0 on its fourth
        // side, while the footer has 0 on its third and 40dp on its fourth.
        withBodyMargins(
            getDimen(R.dimen.pixel_16dp),
            getDimen(R.dimen.pixel_16dp),
            getDimen(R.dimen.pixel_16dp),
            0)

        withFooterMargins(
            getDimen(R.dimen.pixel_16dp),
            getDimen(R.dimen.pixel_16dp),
            0,
            getDimen(R.dimen.pixel_40dp))
    }

    override fun onStop() {
        // The guard skips tracking when no community is current; every onStop counts as a
        // dismissal, including the app going to the background.
        if (Community.hasCurrent()) {
            Community.current().trackPastDueReminderPopupDismissed()
        }
        super.onStop()
    }

    private fun handlePayClick(it: ButtonComponent) {
        // The busy state stays until ButtonIdleAction runs, which depends on the launched flow
        // running the action it is given.
        it.model.markBusy()
        wrapAction(ButtonIdleAction(it)).run()
    }

    private fun getPaymentErrorText(): String =
        if (User.current().needsPaymentAuthorization()) getResourceString(R.string.last_payment_requires_extra_authorization)
        else getResourceString(R.string.not_able_to_process_last_payment)

    private fun getBillingInstructions(): String =
        if (User.current().needsPaymentAuthorization()) getResourceString(R.string.authorize_payments_or_be_canceled)
        else if (User.current().isPastDueSubscriptionApple) getResourceString(R.string.update_billing_info_or_subscription_canceled_apple)
        else getResourceString(R.string.update_billing_info_or_subscription_canceled)

    private fun getFixButtonLabel(): String =
        if (User.current().needsPaymentAuthorization()) getResourceString(R.string.go_to_purchases)
        else if (User.current().isPastDueSubscriptionApple) getResourceString(R.string.manage_apple_subscriptions)
        else getResourceString(R.string.update_billing_info)

    // Opens the payment flow matching the user's state; the given action runs once it is done
    private fun wrapAction(action: MNAction): MNAction =
        PaymentActionWrapper(action)

    /**
     * Chooses one of three flows per click, rereading the user's state at click time rather than
     * at setup.
     */
    private class PaymentActionWrapper(val action: MNAction) : MNAction {
        override fun runThrows() {
            if (User.current().needsPaymentAuthorization()) {
                PaymentController.launchPurchases(action)
            } else {
                if (User.current().isPastDueSubscriptionApple) {
                    // The browser gives no completion callback, so the action runs straight after
                    // launch and the button is idle again at once.
                    AppUtil.launchBrowser(AppConfigHelper.getSubscriptionAppleManageLink())
                    action.run()
                } else {
                    PaymentController.launchBillingInfo(action)
                }
            }
        }
    }

    /**
     * Holds the clicked button so the completion action can undo markBusy on that exact button.
     */
    private class ButtonIdleAction(private val button: ButtonComponent) : MNAction {
        override fun runThrows() {
            button.model.markIdle()
        }
    }

    /**
     * A stateless singleton, so one instance serves as the help button's listener each time the
     * popup is set up.
     */
    private object HelpButtonClickListener : MNConsumer<ButtonComponent> {
        override fun acceptThrows(it: ButtonComponent) {
            AppUtil.launchBrowser(AppConfigHelper.getHelpPageLink())
        }
    }
}
