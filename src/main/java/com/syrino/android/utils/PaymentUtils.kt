/*
 * Turns bundle, plan, space and subscription state into localized button and title text, and
 * fetches full bundle data over the network. Each label comes from an ordered when-expression in
 * which the first matching branch wins, so a free trial usually outranks the plan type.
 * hasPurchasedBundle reads the current User, and its result takes priority in
 * getPriceBreakdownButtonText. The payments coachmark helpers pass the same preference key and the
 * current community id to CoachmarksModel, both to check whether the coachmark is due and to
 * record that it was shown.
 */
package com.syrino.android.utils

import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.models.global.CoachmarksModel
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.json.data.finance.PurchasedBundleData
import com.syrino.android.models.json.data.finance.SubscriptionData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.navigation.FragmentNavigator

import kotlin.jvm.JvmStatic

class PaymentUtils {

  companion object {

    @JvmStatic
    fun fetchFullBundle(
      bundle: BundleThinData,
      onSuccess: MNConsumer<BundleData>,
      onError: MNConsumer<CommandError>,
    ) =
      fetchFullBundle(bundle.id, onSuccess, onError)

    /**
     * The main activity is cast to SubscriptionHandler, so this throws ClassCastException unless
     * the activity implements it; failures reach onError through BundleFetchErrorHandler, which
     * logs them first.
     */
    @JvmStatic
    fun fetchFullBundle(
      bundleId: Long,
      onSuccess: MNConsumer<BundleData>,
      onError: MNConsumer<CommandError>,
    ) =
      NetworkPresenter.getBundle(
        MBApplication.getMainActivity() as SubscriptionHandler,
        bundleId,
        onSuccess,
        BundleFetchErrorHandler(onError)
      )

    @JvmStatic
    fun getBuyButtonText(bundle: BundleThinData, plan: PlanData) =
      when {
        // For example, a multi-plan bundle without a trial and with a monthly plan yields
        // buy_monthly, and any other plan in that bundle yields buy_annually.
        bundle.hasFreeTrialPeriod() -> getString(R.string.try_free)
        bundle.isSinglePlan ->
          when {
            plan.isFree -> getString(R.string.access)
            plan.isOneTimePurchase -> getString(R.string.buy)
            else -> getString(R.string.subscribe)
          }
        plan.isMonthly -> getString(R.string.buy_monthly)
        else -> getString(R.string.buy_annually)
      }

    /**
     * Unlike getBuyButtonText, a multi-plan bundle gets the generic choose label whatever the plan
     * is.
     */
    @JvmStatic
    fun getBuyButtonShort(bundle: BundleThinData, plan: PlanData) =
      when {
        bundle.hasFreeTrialPeriod() -> getString(R.string.try_text)
        bundle.isSinglePlan ->
          when {
            plan.isFree -> getString(R.string.access)
            plan.isOneTimePurchase -> getString(R.string.buy)
            else -> getString(R.string.subscribe)
          }
        else -> getString(R.string.choose)
      }

    /**
     * Ignores whether the bundle has one plan or several, so the label depends only on the trial
     * and the plan.
     */
    @JvmStatic
    fun getBuyButtonShortDefinitive(bundle: BundleThinData, plan: PlanData) =
      when {
        bundle.hasFreeTrialPeriod() -> getString(R.string.try_text)
        plan.isFree -> getString(R.string.access)
        plan.isOneTimePurchase -> getString(R.string.buy)
        else -> getString(R.string.subscribe)
      }

    @JvmStatic
    fun getSpacePaidButtonText(space: SpaceInfo) =
      when {
        // Branch order matters: a multiple-type bundle shows choose_plan even when the plan has a
        // trial.
        space.isSuggestedPlanBundleTypeMultiple -> getString(R.string.choose_plan)
        space.suggestedPlan.hasTrial() -> getString(R.string.try_free)
        space.suggestedPlan.isFree -> getString(R.string.access)
        // Checked before isSubscription, so a "month_year" subscription plan shows choose_plan
        // rather than subscribe.
        space.suggestedPlanBundlePlanType == "month_year" ->
          getString(R.string.choose_plan)
        space.suggestedPlan.isSubscription -> getString(R.string.subscribe)
        else -> getString(R.string.buy)
      }

    /**
     * There is no JvmOverloads, so Java callers must pass isConfirmationPage explicitly.
     */
    @JvmStatic
    fun getPriceBreakdownButtonText(
      bundle: BundleData,
      plan: PlanData,
      isConfirmationPage: Boolean = true,
    ) =
      when {
        // An owned bundle shows already_purchased on every page, ahead of the confirmation-page
        // check.
        hasPurchasedBundle(bundle) -> getString(R.string.already_purchased)
        !isConfirmationPage -> getBuyButtonText(bundle, plan)
        plan.hasTrial() -> getString(R.string.start_free_trial)
        plan.isFree -> getString(R.string.confirm_free)
        plan.isOneTimePurchase -> getString(R.string.confirm_purchase)
        else -> getString(R.string.confirm_subscription)
      }

    @JvmStatic
    fun getSubscriptionSettingsTitle(subscription: SubscriptionData) =
      if (subscription.isApplePayment()) {
        TimeKeeper.formatMonthDayYear(subscription.currentPeriodEnd)
      } else {
        val price = subscription.plan.buildPriceAmountText(true, false)
        val date = TimeKeeper.formatMonthDayYear(subscription.currentPeriodEnd)
        getStringTemplate(R.string.amount_due_on_date_template, price, date)
      }

    @JvmStatic
    fun getSubscribeToOrPurchase(plan: PlanData) =
      when {
        plan.isFree -> getString(R.string.access)
        plan.isSubscription -> getString(R.string.subscribe_to)
        else -> getString(R.string.purchase)
      }

    /**
     * Without JvmStatic, Java callers reach this through Companion. It returns false when no user
     * is signed in or the user has not acquired the bundle id.
     */
    fun hasPurchasedBundle(bundle: BundleData): Boolean {
      return if (!User.hasCurrent() || !User.current().hasAcquiredBundle(bundle.id)) {
        false
      } else {
        val bundleData = bundle
        if (bundleData is PurchasedBundleData) {
          // For example, an acquired subscription with cancelAtPeriodEnd true and no pending plan
          // counts as not purchased; setting either flag the other way makes it count as
          // purchased. subscription is assumed non-null whenever isSubscription is true.
          if (bundleData.isSubscription() && bundleData.subscription!!.cancelAtPeriodEnd && !bundleData.subscription!!.hasPendingPlan) {
            return false
          }
        }
        true
      }
    }


    // show payments coachmark on the user profile tab if the user has any purchases or subscriptions
    // and hasn't already seen the payments coachmark for the current space
    @JvmStatic
    fun shouldShowPaymentsCoachmark() =
      if (User.current().hasPurchasesOrSubscriptions()) {
        // The key and community id must match those passed to markCoachmarkShown below, or the
        // shown mark will not suppress this check.
        CoachmarksModel.getInstance().shouldShowCoachmark(
          "pref_bottom_bar_payments_tip",
          Community.current().id)
      } else
        false

    @JvmStatic
    fun showPaymentCoachmarkIfNeeded() {
      // A pending past-due reminder takes precedence, and the tip needs the main fragment, so
      // either condition defers the coachmark to a later call.
      if (shouldShowPaymentsCoachmark() &&
          !User.current().shouldShowPastDueReminderPopup() &&
          FragmentNavigator.isMainFragmentShowing()) {

        FragmentNavigator.getMainFragment().showProfileTabTip(StringUtil.getString(R.string.purchases_access_tip))
        // The coachmark is marked as shown only after the tip is displayed, so a call that is
        // skipped leaves it due.
        CoachmarksModel.getInstance().markCoachmarkShown(
          "pref_bottom_bar_payments_tip",
          Community.current().id)
      }
    }
  }
}
