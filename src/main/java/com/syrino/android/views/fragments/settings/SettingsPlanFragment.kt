/*
 * Shows the plan, billing and invoice details of one purchased bundle in a popup settings screen.
 * onCreate reads the bundle passed by create(), and onSetupComponents shows a spinner while it
 * refetches that bundle by id. When the fetch succeeds, the title, price summary and a details
 * section are built; the section depends on whether the plan is a subscription, a one-time
 * purchase or free. The subscription section can offer resubscribe, plan-switch and cancel
 * buttons; resubscribing ends by refetching the bundle and rebuilding the screen. The
 * purchasedBundle field is the state shared by every population method and callback, and each
 * successful fetch replaces it.
 */
package com.syrino.android.views.fragments.settings

import android.content.Intent
import android.os.Bundle

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.iff
import com.syrino.android.models.FragmentModel
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.component.settings.SettingsButtonModel
import com.syrino.android.models.constants.SubscriptionStatus
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.PaymentResponseData
import com.syrino.android.models.json.data.finance.InvoiceData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.json.data.finance.PurchasedBundleData
import com.syrino.android.models.utils.CreditCardUtil
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.link.DeepLinkContext
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.presenters.utils.AppConfigHelper
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.settings.SettingsButtonComponent
import com.syrino.android.views.component.settings.SettingsLabelComponent
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper

import java.io.Serializable

import timber.log.Timber

@PopupNavigation
class SettingsPlanFragment : BaseSettingsFragment<SettingsPlanFragment>()
{
    /**
     * Added before the bundle fetch and removed only in its success callback; on a load error it
     * stays visible while the error dialog closes the screen.
     */
    private val spinnerPlaceholder = PlaceholderComponent.darkSpinnerPlaceholder()
    /**
     * Set in onCreate before onSetupComponents reads its id, then replaced by each fetched copy,
     * so callbacks that run later always see the newest bundle.
     */
    private lateinit var purchasedBundle: PurchasedBundleData

    //region Lifecycle
    ///////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////////////

    override fun onCreateFragmentModel(): FragmentModel =
        this.fragmentModel
            ?: super.onCreateFragmentModel()


    /**
     * Runs base handling first, then passes the same request id and result to PaymentController,
     * so payment flows and the plan toggle screen opened from here report back through this
     * screen.
     */
    override fun onFragmentResult(requestId: String, result: Serializable?)
    {
        super.onFragmentResult(requestId, result)
        PaymentController.handleStripeCallback(this, requestId, result)
    }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The key must match the one written by create(); if the argument is missing, an empty
        // PurchasedBundleData is used, and its id is what the fetch below sends.
        this.purchasedBundle = this.getArgumentSafe("bundle", PurchasedBundleData())
    }

    /**
     * Called on first setup and again by reloadComponents; each call adds a new spinner and starts
     * a new fetch.
     */
    override fun onSetupComponents()
    {
        super.onSetupComponents()
        addBodyComponent(spinnerPlaceholder)

        // The argument copy only supplies the id; all displayed data comes from this response.
        NetworkPresenter.getPurchasedBundle(this, this.purchasedBundle.id, { response ->
            removeBodyComponent(spinnerPlaceholder)
            this.purchasedBundle = response
            // Read after the assignment above, so the details use the freshly fetched plan.
            val plan = this.purchasedBundle.plan

            setTitle(this.purchasedBundle.name)
            populateSummary()
            populatePlanDetails(plan)
            // Runs last, after every component for this bundle has been added to the body.
            renderAndPopulate()
        }, LoadErrorConsumer)
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    /**
     * Rebuilds the screen after a change such as a resubscribe: the body is emptied and setup
     * re-runs, which shows the spinner and refetches the bundle.
     */
    private fun reloadComponents()
    {
        clearBodyComponents()
        onSetupComponents()

        // Posted with a zero delay, so the scroll runs after the current call returns rather than
        // during the rebuild.
        runWithDelay(Runnable {
            scrollToTop()
        }, 0L)
    }
    //endregion

    //region Population
    ///////////////////////////////////////////////////////////////////////////////////
    // Population
    ///////////////////////////////////////////////////////////////////////////////////

    private fun populateSummary()
    {
        // The summary goes at the top, before the plan details section is added.
        setPriceSummary(this.purchasedBundle)
        addPastDueSubscriptionDangerBoxIfNecessary(this, this.purchasedBundle)
    }


    private fun populatePlanDetails(plan: PlanData)
    {
        // The first true flag decides the section. If none of the three is true, no details are
        // added, but the spacer below still is.
        when
        {
            plan.isSubscription -> populateSubscriptionDetails(plan)
            plan.isOneTimePurchase -> populatePurchaseDetails(plan)
            plan.isFree -> populateFreeDetails()
        }

        addSpacer()
    }

    private fun populateSubscriptionDetails(plan: PlanData)
    {
        Timber.d("Entering Subscription Plan Mode...")
        val startedAt = TimeKeeper.formatMonthDayYear(this.purchasedBundle.subscription.startedAt)
        // The cycle comes from pendingPlanIfAvailable, not from plan, so a bundle with a pending
        // plan shows that plan's cycle.
        val cycle = iff(this.purchasedBundle.pendingPlanIfAvailable.isYearly, R.string.annual, R.string.monthly)

        addSection(R.string.plan_details)
        addAccessDetails()
        addLabeledText(R.string.subscription_billing_cycle, cycle)
        addLabeledText(R.string.start_date, startedAt)

        // The date is hidden only for a subscription that cancels at period end with no pending
        // plan. For example, cancelAtPeriodEnd true with no pending plan hides it, while
        // cancelAtPeriodEnd true with a pending plan still shows it.
        if (!(this.purchasedBundle.subscription.cancelAtPeriodEnd && !this.purchasedBundle.hasPendingPlan()))
        {
            val nextBillingAt =
                TimeKeeper.formatMonthDayYear(this.purchasedBundle.subscription.currentPeriodEnd)
            addLabeledText(R.string.next_billing_date, nextBillingAt)
        }

        // The cost row is left out when isApplePayment is true; otherwise it uses the pending
        // plan's price when one is available.
        if (!this.purchasedBundle.isApplePayment)
        {
            val monthlyPrice = this.purchasedBundle.pendingPlanIfAvailable
                .buildPriceAmountText(true, false)
            addLabeledText(R.string.subscription_cost, monthlyPrice)
        }

        // The same test as the next-billing check, so this branch is exactly the case where that
        // date was hidden.
        if (this.purchasedBundle.subscription.cancelAtPeriodEnd
            && !this.purchasedBundle.hasPendingPlan())
        {
            // The status is fixed to "canceled" here, whatever subscription.status holds, which
            // gives style code 119.
            addLabeledText(getString(R.string.status), SubscriptionStatus.getDisplayString("canceled"), getStatusCode("canceled"))

            if (!this.purchasedBundle.isApplePayment)
            {
                if (this.purchasedBundle.canResubscribe)
                {
                    val resubscribeDate =
                        TimeKeeper.formatMonthDayYear(this.purchasedBundle.subscription.currentPeriodEnd)
                    // The resubscribe date shown is the end of the current period, the same value
                    // used for the hidden next-billing date.
                    addText(getStringTemplate(R.string.resubscribe_template, resubscribeDate))
                    addSimpleButton(false, R.string.resubscribe, { v ->
                        val button = v as ButtonComponent
                        Timber.d("Resubscribing...")
                        // Having a card on file decides the path: without one a payment flow
                        // collects payment details; with one the bundle is bought directly.
                        val hasCC = this.purchasedBundle.hasCard()

                        if (!hasCC)
                        {
                            (button.model as ButtonModel).markBusy()
                            // Uses firstPlan, not plan. ResubscribeDoneAction returns the button
                            // to idle when the flow ends, and the resulting intent is ignored.
                            PaymentController.beginPaymentFlow(this.purchasedBundle,
                                this.purchasedBundle.firstPlan,
                                ResubscribeDoneAction(button),
                                ResubscribeIntentConsumer)

                        }
                        else
                        {
                            (button.model as ButtonModel).markBusy()

                            //region Resubscribe Action
                            val resubscribeAction = MNAction {
                                // Buys with plan.id, the plan currently shown. The bundle token
                                // may be null when no deep link supplied one.
                                NetworkPresenter.buyBundle(this,
                                    this.purchasedBundle.id,
                                    plan.id,
                                    DeepLinkContext.getBundleTokenOrNull(),
                                    { v ->
                                        val response = v as PaymentResponseData
                                        // The refetch action runs through PaymentController, so
                                        // the screen reloads only when that controller calls it
                                        // back.
                                        PaymentController.onBundleBuyOrCancel(
                                            MNAction {
                                                NetworkPresenter.getPurchasedBundle(this, this.purchasedBundle.id,
                                                    { v ->
                                                        val refreshedBundle = v as PurchasedBundleData
                                                        // The field is replaced before reloadComponents,
                                                        // though that reload fetches the bundle again by the
                                                        // same id.
                                                        this.purchasedBundle = refreshedBundle
                                                        (button.model as ButtonModel).markIdle()
                                                        ToastUtil.showShort(getStringTemplate(
                                                            R.string.resubscribed_template,
                                                            this.purchasedBundle.name))
                                                        // Clears and rebuilds the body, so the busy button
                                                        // itself is removed; markIdle above still runs
                                                        // first.
                                                        this.reloadComponents()
                                                        renderAndPopulate()
                                                    }, { v ->
                                                        val error = v as CommandError
                                                        (button.model as ButtonModel).markIdle()
                                                        // On a refetch error the button goes idle and the
                                                        // screen keeps its old components.
                                                        Timber.d("Could not refetch bundle: %s",
                                                            error.message)
                                                        DialogHelper.showErrorDialog(error)
                                                    })
                                            })
                                    }, { v ->
                                        val error = v as CommandError
                                        (button.model as ButtonModel).markIdle()
                                        // Logged with both ids so a failed buy can be traced; the
                                        // button goes idle before the error dialog opens.
                                        Timber.d("Could not resubscribe to bundle %s with plan %s because: %s",
                                            this.purchasedBundle.id,
                                            plan.id,
                                            error.message)
                                        DialogHelper.showErrorDialog(error)
                                    })
                            }
                            //endregion

                            if (this.purchasedBundle.isExternalBundle)
                            {
                                // External bundles skip the network-subscription check and buy
                                // straight away.
                                resubscribeAction.run()
                            }
                            else
                            {
                                // The callback receives a Boolean. If it is true, the user must
                                // confirm before buying; if false, the buy runs at once.
                                PaymentController.checkExpiringNetworkSubscription({ v ->
                                    val isCanceledAndExpired = v as Boolean

                                    if (isCanceledAndExpired)
                                    {
                                        Timber.d("Network plan has been canceled and will expire. Showing prompt...")
                                        DialogHelper.showExpiringNetworkSubscriptionDialog(
                                            this.purchasedBundle,
                                            plan) { v ->
                                            val continuePurchase = v as Boolean

                                            // Declining only returns the button to idle; nothing
                                            // is bought.
                                            if (continuePurchase)
                                            {
                                                Timber.d("User chose to continue the purchase anyway...")
                                                resubscribeAction.run()

                                            }
                                            else
                                            {
                                                (button.model as ButtonModel).markIdle()
                                            }
                                        }
                                    }
                                    else
                                    {
                                        resubscribeAction.run()
                                    }
                                })
                            }
                        }
                    }).withTopMarginRes(R.dimen.pixel_16dp)

                    // A support button is added only in the resubscribe case; the canceled branch
                    // has none otherwise.
                    addSimpleButton(false, R.string.contact_support, { v ->
                        val button = v as ButtonComponent

                        val url = AppConfigHelper.reportProblemLink

                        AppUtil.launchBrowser(url)
                    }).withTopMarginRes(R.dimen.pixel_8dp)
                }
            }

            // Canceled subscriptions still list their billing details and any invoices after the
            // status and buttons.
            addBillingDetails()
            addInvoices()
        }
        else
        {
            // Plan is active or has a pending plan
            addLabeledText(getString(R.string.status),
                SubscriptionStatus.getDisplayString(this.purchasedBundle.subscription.status),
                getStatusCode(this.purchasedBundle.subscription.status))

            // Subscriptions with isApplePayment true get no switch or cancel buttons here; their
            // billing section points to outside management instead.
            if (!this.purchasedBundle.isApplePayment)
            {
                if (this.purchasedBundle.canResubscribe)
                {
                    // Switching needs a dual-plan bundle whose subscription is active, trialing or
                    // past due. For example, a dual-plan bundle that is past due gets a switch
                    // button, while a single-plan bundle never does.
                    val canSwitch = if (this.purchasedBundle.isDualPlan())
                    {
                        this.purchasedBundle.subscription.isActiveOrTrialing ||
                                this.purchasedBundle.subscription.isPastDue
                    }
                    else
                    {
                        false
                    }

                    if (canSwitch)
                    {
                        // The opposite of the pending plan if there is one, otherwise of the
                        // current plan, so the label names the cycle the user would move to.
                        val oppositePlan =
                            this.purchasedBundle.getOppositePlan(this.purchasedBundle.pendingPlanIfAvailable)
                        addSimpleButton(false,
                            getStringTemplate(R.string.switch_to_subscription_template, oppositePlan.annualMonthlyText),
                            { v ->
                                val button = v as ButtonComponent

                                // During a trial the switch is refused with a dialog; otherwise
                                // the toggle screen opens for a result, which reaches
                                // onFragmentResult.
                                if (this.purchasedBundle.subscription.isTrialing())
                                {
                                    DialogHelper.showNoPlanToggleDuringTrialDialog(oppositePlan)
                                }
                                else
                                {
                                    FragmentNavigator.showFragmentForResult(
                                        SettingsPlanToggleFragment.create(this.purchasedBundle)
                                    )
                                }
                            })
                    }

                    addSimpleButton(false, R.string.cancel_subscription, { v ->
                        val button = v as ButtonComponent
                        // The cancel button gets an 8dp top margin when a switch button sits above
                        // it, and 24dp when it starts the group.
                        FragmentNavigator.showFragment(SettingsCancelFragment.create(this.purchasedBundle))
                    }).withTopMarginRes(iff(canSwitch, R.dimen.pixel_8dp, R.dimen.pixel_24dp))
                }
            }

            val component = addSimpleButton(false, R.string.contact_support, { v ->
                val button = v as ButtonComponent

                val url = AppConfigHelper.reportProblemLink

                AppUtil.launchBrowser(url)
            })

            // 24dp when isApplePayment is true, because no switch or cancel buttons come before
            // it; otherwise 8dp, including when canResubscribe is false.
            component.withTopMarginRes(
                iff(this.purchasedBundle.isApplePayment, R.dimen.pixel_24dp, R.dimen.pixel_8dp)
            )

            addBillingDetails()
            addInvoices()
        }
    }

    /**
     * The date comes from purchase.createdAt and the status is always shown as "paid". Billing
     * details appear only when isApplePayment is true, and invoices are added when any exist.
     */
    private fun populatePurchaseDetails(plan: PlanData)
    {
        Timber.d("Entering Purchased Plan Mode...")
        val purchaseDate = TimeKeeper.formatMonthDayYear(this.purchasedBundle.purchase.createdAt)

        addSection(R.string.plan_details)
        addAccessDetails()
        addLabeledText(R.string.purchase_date, purchaseDate)

        if (!this.purchasedBundle.isApplePayment)
        {
            addLabeledText(R.string.purchase_cost,
                plan.buildPriceAmountText(true, false))
        }

        addLabeledText(getString(R.string.status),
            SubscriptionStatus.getDisplayString("paid"),
            getStatusCode("paid"))

        addSimpleButton(false, R.string.contact_support, PurchasedPlanSupportConsumer)

        if (this.purchasedBundle.isApplePayment)
        {
            addBillingDetails()
        }

        addInvoices()
    }

    /**
     * The date comes from subscription.createdAt, the cost row shows the free string, and the
     * status is shown as "paid". No billing or invoice sections are added.
     */
    private fun populateFreeDetails()
    {
        Timber.d("Entering Free Plan Mode...")
        val purchaseDate =
            TimeKeeper.formatMonthDayYear(this.purchasedBundle.subscription.createdAt)

        addSection(R.string.plan_details)
        addAccessDetails()
        addLabeledText(R.string.purchase_date, purchaseDate)
        addLabeledText(R.string.purchase_cost, R.string.free)
        addLabeledText(getString(R.string.status),
            SubscriptionStatus.getDisplayString("paid"),
            getStatusCode("paid"))

        addSimpleButton(false, R.string.contact_support, FreePlanSupportConsumer)
    }

    private fun addAccessDetails()
    {
        Timber.d("Adding Provides Access Information...")

        // A single product gets a plain label. Several products get a tappable row that opens the
        // product list, and an external bundle adds a membership row before it.
        if (this.purchasedBundle.isSingleProductBundle)
        {
            Timber.d("Single Product")
            if (this.purchasedBundle.isExternalBundle)
            {
                // External bundles are described by the current community's name, not by their
                // product.
                val networkName = Community.current().name
                addLabeledText(R.string.provides_membership_to, networkName)
            }
            else
            {
                val provider = SpaceInfo(this.purchasedBundle.firstProduct)
                addLabeledText(R.string.provides_access_to, provider.spaceTitle)
            }
        }
        else
        {
            Timber.d("Multiple Products")
            if (this.purchasedBundle.isExternalBundle)
            {
                val networkName = Community.current().name
                addLabeledButton(R.string.provides_membership_to,
                    networkName,
                    NetworkInfoConsumer)
            }

            val hasGroupProducts = this.purchasedBundle.hasGroupProducts()
            val hasCourseProducts = this.purchasedBundle.hasCourseProducts()
            // The template depends on the product kinds, but every case passes the same
            // totalCount. The else case also covers a bundle with neither groups nor courses.
            val accessText = when
            {
                hasGroupProducts && hasCourseProducts -> getStringTemplate(
                    R.string.groups_and_courses_template,
                    this.purchasedBundle.products.totalCount)
                hasGroupProducts -> getStringTemplate(R.string.groups_template,
                    this.purchasedBundle.products.totalCount)
                else -> getStringTemplate(R.string.courses_template, this.purchasedBundle.products.totalCount)
            }

            addLabeledButton(R.string.provides_access_to, accessText, { v ->
                val component = v as SettingsLabelComponent
                // Opens the product list for the bundle held at tap time, not at build time.
                FragmentNavigator.showFragment(SettingsProductsFragment.forBundle(this.purchasedBundle))
            })
        }
    }

    private fun addBillingDetails()
    {
        Timber.d("Adding Billing Information...")
        addSection(R.string.billing_information)

        // With isApplePayment true, the card rows are replaced by a management note, and
        // subscriptions also get a button that opens the management link.
        if (this.purchasedBundle.isApplePayment)
        {
            Timber.d("Purchased with Apple")
            if (this.purchasedBundle.isSubscription())
            {
                addText(R.string.apple_manage_purchase_subscription)
                    .withTopMarginRes(R.dimen.pixel_24dp)
                addSimpleButton(false, R.string.manage_apple_subscription, AppleManageConsumer)
                    .withTopMarginRes(R.dimen.pixel_16dp)
            }
            else
            {
                addText(R.string.apple_manage_purchase_purchase)
                    .withTopMarginRes(R.dimen.pixel_24dp)
            }
        }
        else
        {
            Timber.d("Purchased with Stripe")
            // Card rows show the name, the last four digits through a template, and an expiry
            // built from month and year; without a card, a note is shown instead.
            if (this.purchasedBundle.hasCard())
            {
                val ccData = this.purchasedBundle.card
                addLabeledText(R.string.cc_name, ccData.name)
                addLabeledText(R.string.cc_number,
                    getStringTemplate(R.string.card_number_hint_template, ccData.last4))
                val expiration =
                    CreditCardUtil.buildExpirationString(ccData.expMonth, ccData.expYear)
                addLabeledText(R.string.cc_expiration, expiration)
            }
            else
            {
                addText(R.string.no_cc_on_file_manage_billing)
                    .withTopMarginRes(R.dimen.pixel_16dp)
            }

            // Only subscriptions get the manage-billing button; one-time purchases show the card
            // or the note alone.
            if (this.purchasedBundle.isSubscription())
            {
                addDivider().withTopMarginRes(R.dimen.pixel_24dp)
                addButton(R.string.manage_billing_info, BillingInfoConsumer)
            }
        }
    }

    private fun addInvoices()
    {
        Timber.d("Adding Invoices...")
        // Returns before adding the section header, so a bundle with no invoices shows no empty
        // Invoices heading.
        if (!this.purchasedBundle.hasInvoices())
        {
            Timber.d("No Invoices Found. Skipping")
            return
        }

        addSection(R.string.invoices)

        // One button per invoice, in list order, labelled with its date; each gets its own
        // consumer holding that invoice.
        for (invoice in this.purchasedBundle.invoices.items)
        {
            val date = TimeKeeper.formatMonthDayYear(invoice.invoicedAt)
            addButton(date, InvoiceConsumer(invoice))
        }
    }
    //endregion

    //region Data
    ///////////////////////////////////////////////////////////////////////////////////
    // Data
    ///////////////////////////////////////////////////////////////////////////////////

    // Style code shown with the status label for the given subscription status
    private fun getStatusCode(status: String): Int
    {
        // "paid", "active" and "trialing" share one code, both past-due statuses share another,
        // and any other string, including an unknown one, falls back to 5.
        return when (status)
        {
            "paid",
            "active",
            "trialing" -> 105

            "canceled" -> 119

            "past_due_incomplete",
            "past_due" -> 115

            else -> 5
        }
    }
    //endregion

    //region Internal Classes - Consumers
    ///////////////////////////////////////////////////////////////////////////////////
    // Internal Classes - Consumers
    ///////////////////////////////////////////////////////////////////////////////////
    private object NetworkInfoConsumer : MNConsumer<SettingsLabelComponent>
    {
        override fun acceptThrows(component: SettingsLabelComponent)
        {
            // Opens the network info screen; the tapped label itself is not used.
            ContentController.selectNetworkInfo().go()
        }
    }

    private object BillingInfoConsumer : MNConsumer<SettingsButtonComponent>
    {
        override fun acceptThrows(button: SettingsButtonComponent)
        {
            // The button is marked busy until PaymentController runs BillingInfoDoneAction, which
            // sets it back to idle.
            Timber.d("Launching Billing Information...")
            (button.model as SettingsButtonModel).markBusy()
            PaymentController.launchBillingInfo(BillingInfoDoneAction(button))
        }

        //region Internal Classes
        ///////////////////////////////////////////////////////////////////////////////////
        // Internal Classes
        ///////////////////////////////////////////////////////////////////////////////////
        private class BillingInfoDoneAction(private val button: SettingsButtonComponent) : MNAction
        {
            override fun runThrows()
            {
                (this.button.model as SettingsButtonModel).markIdle()
            }
        }
        //endregion
    }

    private class InvoiceConsumer(private val invoice: InvoiceData) : MNConsumer<SettingsButtonComponent>
    {
        override fun acceptThrows(button: SettingsButtonComponent)
        {
            Timber.d("Opening Invoice...")
            // Opens the invoice's own link in the browser.
            AppUtil.launchBrowser(this.invoice.link)
        }
    }

    /**
     * Passed as the completion of the no-card resubscribe flow; it only returns the button to
     * idle, and the screen is not reloaded.
     */
    private class ResubscribeDoneAction(private val button: ButtonComponent) : MNAction
    {
        override fun runThrows()
        {
            (this.button.model as ButtonModel).markIdle()
        }
    }

    private object LoadErrorDismissAction : MNAction
    {
        override fun runThrows()
        {
            // Closes the whole screen, because without a fetched bundle there is nothing to show.
            FragmentNavigator.closeCurrent()
        }
    }

    private object LoadErrorConsumer : MNConsumer<CommandError>
    {
        override fun acceptThrows(error: CommandError)
        {
            // The error is logged in full, and the dialog shows only its message; dismissing it
            // runs LoadErrorDismissAction.
            Timber.e(error)
            DialogHelper.showErrorDialog(error.message, LoadErrorDismissAction)
        }
    }

    private object AppleManageConsumer : MNConsumer<ButtonComponent>
    {
        override fun acceptThrows(button: ButtonComponent)
        {
            // The link comes from AppConfigHelper.getSubscriptionAppleManageLink() each time the
            // button is tapped.
            val url = AppConfigHelper.getSubscriptionAppleManageLink()

            AppUtil.launchBrowser(url)
        }
    }

    private object PurchasedPlanSupportConsumer : MNConsumer<ButtonComponent>
    {
        override fun acceptThrows(button: ButtonComponent)
        {
            // Opens the same report-problem link as the subscription support buttons.
            val url = AppConfigHelper.reportProblemLink

            AppUtil.launchBrowser(url)
        }
    }

    private object FreePlanSupportConsumer : MNConsumer<ButtonComponent>
    {
        override fun acceptThrows(button: ButtonComponent)
        {
            // Opens the same report-problem link as FreePlanSupportConsumer's siblings; it is kept
            // as a separate object for the free plan.
            val url = AppConfigHelper.reportProblemLink

            AppUtil.launchBrowser(url)
        }
    }

    /**
     * Passed to beginPaymentFlow so the flow has an intent consumer; the button's busy state is
     * reset by ResubscribeDoneAction instead.
     */
    private object ResubscribeIntentConsumer : MNConsumer<Intent>
    {
        override fun acceptThrows(intent: Intent)
        {
            // The resulting intent is not used
        }
    }
    //endregion

    //region Companion Object
    ///////////////////////////////////////////////////////////////////////////////////
    // Companion Object
    ///////////////////////////////////////////////////////////////////////////////////
    companion object
    {
        fun create(bundle: PurchasedBundleData): SettingsPlanFragment
        {
            val frag = SettingsPlanFragment()
            // Stored under "bundle", the key onCreate reads; only its id is used before the first
            // fetch replaces it.
            HackUtil.attachFragmentArgs(frag, mapOf("bundle" to bundle))

            return frag
        }
    }
    //endregion
}
