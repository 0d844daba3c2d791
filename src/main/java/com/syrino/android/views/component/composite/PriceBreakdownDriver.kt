/*
 * Drives a price breakdown composite for one bundle and keeps its model in step with whichever
 * plan is currently chosen. The constructor wires the composite's confirm, see-more and switch
 * callbacks, then renders once from the plan it was given. Each switch toggle swaps currentPlan
 * between the bundle's first and second plan, re-renders, and only then notifies the toggle
 * listener. Every render clears and refills the model's price entry, texts, amounts and interval
 * state from the private builders, and ends by marking the model dirty.
 */
package com.syrino.android.views.component.composite

import com.syrino.android.R
import com.syrino.android.extensions.appendWithSpace
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.composite.PriceBreakdownModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.json.data.finance.PurchasedBundleData
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.fragments.about.plans.ExternalPlanAboutFragment
import com.syrino.android.views.fragments.about.plans.ProductListPopup
import com.syrino.android.views.fragments.component.DynamicComponentFragment
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.navigation.FragmentNavigator
import org.apache.commons.text.WordUtils
import timber.log.Timber

/**
 * currentPlan is replaced only by selectPlan, and every builder and click handler reads it at call
 * time rather than capturing it.
 */
class PriceBreakdownDriver(
    private val component: PriceBreakdownComposite,
    private val bundle: BundleData,
    private var currentPlan: PlanData,
    private val isConfirmationPage: Boolean,
    private val isDarkMode: Boolean,
) {
    /**
     * Stays null until setOnToggleListener is called, so toggles made before then still re-render
     * but notify nobody.
     */
    private var onToggle: MNConsumer<PlanData>? = null
    private var onConfirmClick: MNConsumer<PlanData>? = null

    init {
        component.apply {
            setOnButtonClickListener {
                Timber.d("Confirm Button Clicked")
                // Passes the plan selected at the moment of the click, so after a toggle the
                // handler receives the newly chosen plan.
                MNCallback.safeInvoke(onConfirmClick, currentPlan)
            }
            setOnSeeMoreClickListener {
                Timber.d("See More Button Clicked")
                FragmentNavigator.showFragment(ProductListPopup.forBundle(bundle, currentPlan))
            }
            setOnSwitchToggleListener { _, toggled ->
                Timber.d("Plan Switch Toggled: %s", toggled)
                // selectPlan runs before accept so the listener sees the new plan and an already
                // refreshed view.
                selectPlan(isChecked = toggled)
                onToggle?.accept(currentPlan)
            }
        }

        // Runs after the listeners are attached, so the first render uses the plan passed to the
        // constructor.
        refreshView()
    }

    /**
     * Returns this driver so the setters can be chained right after construction.
     */
    fun setOnConfirmClickListener(handler: MNConsumer<PlanData>): PriceBreakdownDriver = apply { onConfirmClick = handler }

    fun setOnToggleListener(handler: MNConsumer<PlanData>): PriceBreakdownDriver = apply { onToggle = handler }

    /**
     * Only flips the model's busy state and does not call markDirty itself.
     */
    fun toggleBusy(busy: Boolean) = apply {
        if (busy) component.model.markBusy() else component.model.markIdle()
    }

    fun isConfirmButtonWithinScrollBounds(fragment: DynamicComponentFragment) =
        component.isConfirmButtonWithinScrollBounds(fragment)

    /**
     * A checked switch picks secondPlan and an unchecked one picks firstPlan, whatever plan the
     * driver was built with, then re-renders.
     */
    private fun selectPlan(isChecked: Boolean) {
        currentPlan = if (isChecked) {
            bundle.secondPlan
        } else {
            bundle.firstPlan
        }

        refreshView()
    }

    private fun refreshView() {

        // External bundles with a single product are titled with the current community's name, and
        // every other bundle uses its own name.
        val priceEntry = PriceBreakdownModel.PriceEntry()
            .setTitle(if (bundle.isExternalBundle && bundle.isSingleProductBundle) Community.current().name else bundle.name)
            .setTitleClickListener(object : MNAction {
                override fun runThrows() {
                    // The title click does nothing unless onboarding is active.
                    if (OnboardingManager.isActive()) {
                        Timber.d("Plan Name Clicked")
                        FragmentNavigator.showFragment(ExternalPlanAboutFragment.createLite(bundle))
                    }
                }
            })
            .setPrice(currentPlan.amount)
            .setSubTitle(buildSubtitle())


        if (bundle.isMultiProductBundle && isConfirmationPage) {
            priceEntry.setFeaturesList(buildFeatureList())
        }
        // Shows how many products were not delivered in the list, e.g. totalCount 7 with 4 items
        // gives 3 more.
        if (bundle.products.totalCount > bundle.products.items.size) {
            priceEntry.setMoreFeatureCount(bundle.products.totalCount - bundle.products.items.size)
        }
        if (bundle.hasFreeTrialPeriod()) {
            priceEntry.setBadge(buildFreeTrialBadge())
        }

        // Counts as a resubscription only when the user holds the bundle and it is a
        // PurchasedBundleData pending cancellation; any other bundle type yields false.
        val isResubscription = User.current().hasAcquiredBundle(bundle.id) &&
                (bundle as? PurchasedBundleData)?.isPendingCancellation ?: false

        // Price entries are cleared first so repeated refreshes do not stack entries; exactly one
        // entry is added per render.
        component.model
            .clearPriceEntries()
            .setPriceCurrency(currentPlan.currency)
            .setButtonText(PaymentUtils.getPriceBreakdownButtonText(bundle, currentPlan, isConfirmationPage))
            .setFootnote(buildLegalFooter())
            .setTax(currentPlan.taxAmount)
            .addPriceEntry(priceEntry)
            .setIsResubscription(isResubscription)

        // An already purchased bundle gets a disabled button, while any other gets an enabled one
        // tied to the bundle's associated space.
        if (PaymentUtils.hasPurchasedBundle(bundle)) {
            component.apply {
                setButtonStyle(600)
                setButtonEnabled(false)
            }
        } else {
            component.apply {
                setButtonStyle(101)
                setButtonSpace(bundle.associatedSpace)
                setButtonEnabled(true)
            }
        }

        //account for free trial
        if (currentPlan.hasTrial() || isResubscription) {
            // With a trial or a resubscription nothing is charged now and the full total moves to
            // the later amount; otherwise this call sets only the today amount.
            component.model.setPriceDueToday(0)
            component.model.setPriceDueLater(currentPlan.total)
        } else {
            component.model.setPriceDueToday(currentPlan.total)
        }

        // incorporate multiple interval logic
        if (bundle.getPlanCount() > 1) {
            // The interval toggle is on exactly when the current plan has the same id as the
            // bundle's second plan.
            component.model
                .setMultipleIntervals(true)
                .setAnnualDiscount(bundle.annualDiscountPercent)
                .toggleInterval(bundle.secondPlan.id == currentPlan.id)
        }

        component.model.setIsConfirmationPage(isConfirmationPage)
        component.setIsDarkMode(isDarkMode)
        // Called last so the composite redraws once every setter above has been applied.
        component.model.markDirty()

    }

    /**
     * Returns an empty footer for purchased bundles; otherwise the text depends on the page and on
     * whether the plan is one-time, free, or a subscription with or without a trial.
     */
    private fun buildLegalFooter(): String {
        val legalText = StringBuilder()

        if (PaymentUtils.hasPurchasedBundle(bundle)) return ""

        if (isConfirmationPage) {
            if (currentPlan.isOneTimePurchase) {
                legalText.append(R.string.one_time_payment_access_member_template.getStringTemplate())
                    .appendWithSpace(R.string.payments_non_refundable)
                    .appendWithSpace(R.string.authorize_mighty_payments)
                    .appendWithSpace(R.string.see_purchases_in_settings)
            } else if (currentPlan.isFree) {
                legalText.append(R.string.free_plan_no_payment_required.getString())
            } else {
                if (currentPlan.hasTrial()) {
                    legalText
                        .append(R.string.cancel_any_time.getString())
                        .appendWithSpace(
                            R.string.payment_confirm_legal_text_subscription_free_trial_template,
                            TimeKeeper.getDaysAsText(currentPlan.freeTrialDays, true),
                            currentPlan.buildPriceAmountText(true, false)
                        )
                } else {
                    legalText
                        .append(R.string.cancel_any_time.getString())
                        .appendWithSpace(
                            R.string.subscription_auto_renew_template,
                            currentPlan.buildPriceAmountText(true, false)
                        )
                }

                // Both subscription branches end with the same authorization and
                // manage-in-settings sentences.
                legalText.appendWithSpace(R.string.authorize_mighty_payments)
                    .appendWithSpace(R.string.manage_subscription_in_settings)
            }
        } else {
            legalText.append(R.string.review_purchase_later.getString())
            // Off the confirmation page only subscriptions get the cancel-any-time sentence after
            // the review text.
            if (currentPlan.isSubscription) {
                legalText
                    .append(" ")
                    .append(R.string.cancel_any_time.getString())
            }
        }

        return legalText.toString()
    }

    /**
     * Free plans get no interval label, and any interval other than "year" or "one_time" is
     * labelled monthly.
     */
    private fun buildSubtitle(): String {
        val subtitle = StringBuilder()
        if (!currentPlan.isFree) {
            when (currentPlan.interval) {
                "year" -> {
                    subtitle.append(R.string.annual_subscription.getString())
                }
                "one_time" -> {
                    subtitle.append(R.string.one_time_payment.getString())
                }
                else -> {
                    subtitle.append(R.string.monthly_subscription.getString())
                }
            }
        }

        // The trial date is computed from the bundle's freeTrialDays, not the plan's, counted
        // forward from today.
        if (bundle.hasFreeTrialPeriod()) {
            if (currentPlan.isOneTimePurchase) {
                subtitle.appendWithSpace(
                    R.string.due_template,
                    TimeKeeper.getFutureDateFromToday(bundle.freeTrialDays)
                )
            } else {
                subtitle.appendWithSpace(
                    R.string.starting_template,
                    TimeKeeper.getFutureDateFromToday(bundle.freeTrialDays)
                )
            }

        }

        return subtitle.toString()
    }

    /**
     * External bundles start with a membership line, then each listed product adds one access
     * line; products beyond the listed items are covered by the more-feature count instead.
     */
    private fun buildFeatureList(): ArrayList<String> {
        val spaceFeatures = arrayListOf<String>()

        if (bundle.isExternalBundle) {
            spaceFeatures.add(R.string.membership_to_template.getStringTemplate())
        }

        for (spaceResult in bundle.products.items) {
            spaceFeatures.add(
                R.string.access_to_template.getStringTemplate(
                    SpaceInfo(spaceResult).spaceTitle
                )
            )
        }

        return spaceFeatures
    }

    /**
     * Badge text uses the current plan's trial days, capitalized, while its colour comes from the
     * bundle.
     */
    private fun buildFreeTrialBadge(): BadgeModel {
        return BadgeModel.createSimpleBadge(
            text = R.string.x_free_template.getStringTemplate(
                WordUtils.capitalize(TimeKeeper.getDaysAsText(currentPlan.freeTrialDays))
            ),
            badgeColor = bundle.associatedColor,
            textColor = R.color.white.getColor(), upperCaseText = true, size = 2
        )
    }
}
