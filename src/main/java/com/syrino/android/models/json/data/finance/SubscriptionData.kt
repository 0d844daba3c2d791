/*
 * Gson-mapped subscription record whose string status, payment platform and ISO-like date fields
 * are turned into flags and user-facing text. Many checks go through getPendingPlanIfAvailable, so
 * a scheduled plan change is judged instead of the current plan. Text is built from string
 * resources, with dates formatted by TimeKeeper, and the past-due message also consults the
 * current user's authorization state.
 */
package com.syrino.android.models.json.data.finance

import com.google.gson.annotations.SerializedName
import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isEqualAny
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.JsonData
import com.syrino.android.presenters.time.TimeKeeper

class SubscriptionData: JsonData()
{
    @SerializedName("cancel_at_period_end") var cancelAtPeriodEnd = false
    /**
     * The -1 default is what isEmpty tests, so a record whose JSON omits id counts as empty.
     */
    @SerializedName("id") var id = -1L
    @SerializedName("bundle_id") var bundleId = -1L
    @SerializedName("status") var status = ""
    @SerializedName("payment_platform") var paymentPlatform = ""
    @SerializedName("created_at") var createdAt = ""
    @SerializedName("started_at") var startedAt = ""
    @SerializedName("canceled_at") var canceledAt = ""
    @SerializedName("ended_at") var endedAt = ""
    @SerializedName("trial_end") var trialEnd = ""
    @SerializedName("current_period_start") var currentPeriodStart = ""
    @SerializedName("current_period_end") var currentPeriodEnd = ""
    @SerializedName("plan") var plan = PlanData()
    @SerializedName("pending_plan") var pendingPlan = PlanData()

    override fun isEmpty(): Boolean = id < 0

    fun isActive(): Boolean = status == "active"
    fun isTrialing(): Boolean = status == "trialing"
    val isActiveOrTrialing: Boolean get() = isActive() || isTrialing()
    fun isCancelled(): Boolean = status == "canceled"
    val isPastDue: Boolean get() = status.isEqualAny("past_due", "past_due_incomplete")
    fun isApplePayment(): Boolean = paymentPlatform == "apple"
    fun isStripePayment(): Boolean = paymentPlatform == "stripe"
    val hasPendingPlan: Boolean
        get() = !pendingPlan.isEmpty()
    fun getPendingPlanIfAvailable(): PlanData = if (hasPendingPlan) pendingPlan else plan

    /**
     * The branches are checked in order. A free effective plan shows its creation date. Otherwise,
     * a cancellation with no pending plan shows the access end date. Otherwise, the next payment
     * or upcoming charge date is shown, chosen by isForPlanPage. For example,
     * cancelAtPeriodEnd=true with a paid pending plan skips the access-until branch and shows the
     * next payment date.
     */
    fun getPriceSummaryText(isForPlanPage: Boolean = true): String
    {
        var summary = if (getPendingPlanIfAvailable().isFree())
        {
            getStringTemplate(R.string.purchased_free_on_template, TimeKeeper.formatMonthDayYear(createdAt))
        }
        else if (cancelAtPeriodEnd && !hasPendingPlan)
        {
            getStringTemplate(R.string.access_until_template, TimeKeeper.formatMonthDayYear(currentPeriodEnd))
        }
        else if (isForPlanPage)
        {
            getStringTemplate(R.string.next_payment_template, TimeKeeper.formatMonthDayYear(currentPeriodEnd))
        }
        else
        {
            getStringTemplate(R.string.upcoming_charge_template, TimeKeeper.formatMonthDayYear(currentPeriodEnd))
        }

        val paymentSummary = StringBuilder(summary)

        // The tax note follows a period and is added only for non-Apple payments on a paid
        // effective plan.
        if (!isApplePayment() && !getPendingPlanIfAvailable().isFree()) paymentSummary
            .append(".")
            .append(getStringTemplate(R.string.excludes_taxes_new_line_template))

        return paymentSummary.toString()
    }
    fun getPastDueBillingInfoText(bundleName: String): String
    {
        // When the current user needs payment authorization, that message replaces the failure
        // text entirely.
        if (User.current().needsPaymentAuthorization())
        {
            return getStringTemplate(R.string.payment_needs_authorization_plan_settings_template, bundleName)
        }
        // The trailing space separates the fixed sentence from the platform-specific template that
        // follows.
        val statusString = StringBuilder(getString(R.string.not_able_to_process_last_payment))
            .append(" ")
        if (isApplePayment())
        {
            statusString.append(getStringTemplate(R.string.update_billing_info_or_subscription_canceled_bundle_apple_template, bundleName))
        }
        else
        {
            statusString.append(getStringTemplate(R.string.update_billing_info_or_subscription_canceled_bundle_template, bundleName))
        }
        return statusString.toString()
    }
}
