/*
 * Builds the purchases settings screen from a server payments summary. Setup shows a spinner and
 * requests the summary. A successful reply clears the body and rebuilds it as up to four sections:
 * upcoming charges, active subscriptions, one-time purchases and free items. A section gets a
 * view-more button when the server reports more items than it sent. Tapping an item marks its
 * button busy while plan info launches, and an idle action clears that state; view-more buttons
 * open a detail fragment for their category, and a failed load shows an error dialog and navigates
 * back.
 */
package com.syrino.android.views.fragments.settings

import com.syrino.android.R
import com.syrino.android.extensions.getDimen
import com.syrino.android.models.data.Community
import com.syrino.android.models.json.data.finance.PaymentsSummaryData
import com.syrino.android.models.json.data.finance.PurchasedBundleTinyData
import com.syrino.android.models.json.data.finance.SubscriptionData
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.settings.SettingsButtonComponent
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper

@PopupNavigation
class SettingsPurchasesFragment : BaseSettingsFragment<SettingsPurchasesFragment>() {
    /**
     * The base setup runs first, then the title is set, and only then does loading start, so the
     * spinner goes into a body the base class has already set up.
     */
    override fun onSetupComponents() {
        super.onSetupComponents()
        setTitle(R.string.purchases)
        loadSummary()
    }

    private fun loadSummary() {
        // The spinner stays visible until the summary arrives or the error consumer leaves the
        // screen.
        addBodyComponent(PlaceholderComponent.darkSpinnerPlaceholder())
        NetworkPresenter.getPaymentsSummary(
            this,
            { onSummaryLoaded(it) },
            ErrorDialogConsumer
        )
    }

    private fun onSummaryLoaded(summary: PaymentsSummaryData) {
        // reset runs before populateSummary, so the rebuild starts from a cleared body instead of
        // adding content after the spinner.
        reset()
        populateSummary(summary)
    }

    private fun populateSummary(data: PaymentsSummaryData) {
        // This test uses the server's total, not the length of the returned page, and it decides
        // both the price header and the upcoming section.
        val hasUpcomingCharges = data.upcomingCharges.totalCount > 0
        if (hasUpcomingCharges) {
            // The first upcoming charge feeds the price summary header.
            val nextCharge = data.upcomingCharges.items.first()
            setPriceSummary(nextCharge)
        }

        // There may be no danger box, hence the null-safe call. It gets a 20dp top margin only
        // when no price header sits above it, and 0 otherwise.
        val pastDueBox = addPastDueSubscriptionDangerBoxIfNecessary(this)
        pastDueBox?.withTopMargin(
            if (!hasUpcomingCharges) getDimen(R.dimen.pixel_20dp) else 0
        )

        if (hasUpcomingCharges) {
            addSection(R.string.upcoming_charges)
            data.upcomingCharges.items.forEach {
                addSubscriptionItem(it)
            }

            // For example, totalCount 7 with 3 items returned lists those 3 and adds view-more;
            // totalCount 3 with 3 items adds no button.
            if (data.upcomingCharges.totalCount > data.upcomingCharges.items.size) {
                addButton(R.string.view_more, ViewMoreUpcomingConsumer)
            }
        }

        // Each category is checked on its own, so a category with a total of zero adds no header
        // and no buttons.
        if (data.subscriptions.totalCount > 0) {
            addSection(R.string.active_subscriptions)
            data.subscriptions.items.forEach {
                addPurchasedItem(it)
            }

            if (data.subscriptions.totalCount > data.subscriptions.items.size) {
                addButton(R.string.view_more, ViewMoreSubscriptionsConsumer)
            }
        }

        if (data.purchases.totalCount > 0) {
            addSection(R.string.one_time_purchases)
            data.purchases.items.forEach {
                addPurchasedItem(it)
            }

            if (data.purchases.totalCount > data.purchases.items.size) {
                addButton(R.string.view_more, ViewMorePurchasesConsumer)
            }
        }

        if (data.free.totalCount > 0) {
            addSection(R.string.free)
            data.free.items.forEach {
                addPurchasedItem(it)
            }

            if (data.free.totalCount > data.free.items.size) {
                addButton(R.string.view_more, ViewMoreFreeConsumer)
            }
        }

        // The spacer is the last component added, and renderAndPopulate runs only after the full
        // component list is built.
        addSpacer()
        renderAndPopulate()
    }

    private fun addSubscriptionItem(data: SubscriptionData) {
        // A past-due subscription gets the past-due badge; otherwise the badge is null. The click
        // consumer holds the data so the tap handler knows which plan to open.
        addButton(
            PaymentUtils.getSubscriptionSettingsTitle(data),
            if (data.isPastDue) BadgeModel.createSettingsPastDueBadge() else null,
            SubscriptionInfoConsumer(data)
        )
    }

    private fun addPurchasedItem(data: PurchasedBundleTinyData) {
        val urls = data.avatarUrls
        if (data.external) {
            // For external bundles the current community's avatar is inserted at index 0 of the
            // bundle's avatar list, so it is listed first.
            urls.add(0, Community.current().avatarUrl)
        }

        addButton(
            data.name,
            urls,
            if (data.isPastDue()) BadgeModel.createSettingsPastDueBadge() else null,
            PurchaseInfoConsumer(data)
        )
    }

    //region Actions
    private class PurchaseInfoConsumer(val data: PurchasedBundleTinyData) : MNConsumer<SettingsButtonComponent> {
        /**
         * Every tap goes to the same handler, which is bound to the purchase this consumer was
         * built with.
         */
        override fun acceptThrows(it: SettingsButtonComponent) {
            onButtonClicked(it)
        }

        private fun onButtonClicked(button: SettingsButtonComponent) {
            // The button is marked busy before the launch, and only PurchaseIdleAction sets it
            // back to idle, so its model shows busy until that action runs.
            button.model.markBusy()
            PaymentController.launchPlanInfo(data.id, PurchaseIdleAction(button))
        }

        // Returns the button to its idle state once the plan info call is done.
        private class PurchaseIdleAction(val component: SettingsButtonComponent) : MNAction {
            /**
             * Holds the exact button that was tapped, so only that button is reset.
             */
            override fun runThrows() {
                component.model.markIdle()
            }
        }
    }

    private class SubscriptionInfoConsumer(val data: SubscriptionData) : MNConsumer<SettingsButtonComponent> {
        override fun acceptThrows(it: SettingsButtonComponent) {
            onButtonClicked(it)
        }

        private fun onButtonClicked(button: SettingsButtonComponent) {
            button.model.markBusy()
            // Subscriptions pass their bundleId to launchPlanInfo, where purchased bundles pass
            // their id.
            PaymentController.launchPlanInfo(
                data.bundleId,
                SubscriptionIdleAction(button)
            )
        }

        // Returns the button to its idle state once the plan info call is done.
        private class SubscriptionIdleAction(val component: SettingsButtonComponent) : MNAction {
            override fun runThrows() {
                component.model.markIdle()
            }
        }
    }

    /**
     * Each view-more handler is a stateless singleton, so one instance serves every render. The
     * tapped button is passed in but not used.
     */
    private object ViewMoreUpcomingConsumer : MNConsumer<SettingsButtonComponent> {
        override fun acceptThrows(it: SettingsButtonComponent) {
            onViewMore(it)
        }

        private fun onViewMore(it: SettingsButtonComponent) {
            FragmentNavigator.showFragment(SettingsPurchasesViewMoreFragment.forUpcomingCharges())
        }
    }

    private object ViewMoreSubscriptionsConsumer : MNConsumer<SettingsButtonComponent> {
        override fun acceptThrows(it: SettingsButtonComponent) {
            onViewMore(it)
        }

        private fun onViewMore(it: SettingsButtonComponent) {
            FragmentNavigator.showFragment(SettingsPurchasesViewMoreFragment.forActiveSubscriptions())
        }
    }

    private object ViewMorePurchasesConsumer : MNConsumer<SettingsButtonComponent> {
        override fun acceptThrows(it: SettingsButtonComponent) {
            onViewMore(it)
        }

        private fun onViewMore(it: SettingsButtonComponent) {
            FragmentNavigator.showFragment(SettingsPurchasesViewMoreFragment.forOneTimePurchases())
        }
    }

    private object ViewMoreFreeConsumer : MNConsumer<SettingsButtonComponent> {
        override fun acceptThrows(it: SettingsButtonComponent) {
            onViewMore(it)
        }

        private fun onViewMore(it: SettingsButtonComponent) {
            FragmentNavigator.showFragment(SettingsPurchasesViewMoreFragment.forFreePurchases())
        }
    }

    private object ErrorDialogConsumer : MNConsumer<CommandError> {
        override fun acceptThrows(it: CommandError) {
            onError(it)
        }

        /**
         * The dialog is shown first, then the screen is popped, because no summary is available to
         * show.
         */
        private fun onError(it: CommandError) {
            DialogHelper.showErrorDialog(it)
            FragmentNavigator.handleBackPressed()
        }
    }
    //endregion
}
