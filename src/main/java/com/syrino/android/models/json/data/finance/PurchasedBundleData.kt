/*
 * Gson-mapped model of a purchased bundle that combines a one-off purchase, a subscription,
 * invoices and a saved card with the base bundle data. Its derived getters decide which side
 * applies: a non-empty subscription with a paid plan counts as a subscription, and otherwise the
 * purchase is used. Apple payment status and price text share that rule.
 */
package com.syrino.android.models.json.data.finance

import com.google.gson.annotations.SerializedName
import com.syrino.android.models.json.data.ListData

open class PurchasedBundleData: BundleData()
{
    @SerializedName("purchase")     var purchase = PurchaseData()
    @SerializedName("subscription") var subscription = SubscriptionData()
    @SerializedName("invoices")     var invoices = ListData<InvoiceData>()
    @SerializedName("card")         var card = CardData()
    @SerializedName("can_resubscribe") var canResubscribe = true


    fun hasCard(): Boolean = !card.isEmpty()
    fun hasInvoices(): Boolean = !invoices.isEmpty()

    fun isSubscription(): Boolean = !subscription.isEmpty() && !subscription.plan.isFree()

    /**
     * Since && binds tighter than ||, this is true when a non-empty subscription has a free plan,
     * or when the base bundle already reports free.
     */
    override val isFree: Boolean get() = !subscription.isEmpty() && subscription.plan.isFree() || super.isFree

    fun isPurchase(): Boolean = !purchase.isEmpty()

    /**
     * When the bundle is free via the base class only, this reads the subscription even if it is
     * empty.
     */
    val isApplePayment: Boolean get() = if (!isSubscription() && !isFree) purchase.isApplePayment else subscription.isApplePayment()

    /**
     * Unlike isSubscription, this takes the subscription's plan even when that plan is free.
     */
    val plan: PlanData get() = if (!subscription.isEmpty()) subscription.plan else purchase.plan

    fun hasPendingPlan(): Boolean = !subscription.isEmpty() && !subscription.pendingPlan.isEmpty()

    fun getPendingPlan(): PlanData = if (hasPendingPlan()) subscription.pendingPlan else PlanData()

    /**
     * Unlike getPendingPlan, this falls back to the current plan rather than an empty PlanData.
     */
    val pendingPlanIfAvailable: PlanData get() = if (!subscription.isEmpty()) subscription.getPendingPlanIfAvailable() else purchase.plan

    val isTrialingSubscription: Boolean get() = isSubscription() && subscription.isTrialing()

    /**
     * A scheduled plan change overrides cancel_at_period_end, so such a subscription is not
     * reported as cancelling.
     */
    val isPendingCancellation: Boolean get() = isSubscription() && subscription.cancelAtPeriodEnd && !hasPendingPlan()

    fun getPriceSummaryText(isForPlanPage: Boolean = true): String =
        if (!isSubscription() && !isFree) purchase.getPriceSummaryText() else subscription.getPriceSummaryText(isForPlanPage)

}
