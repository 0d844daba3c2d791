/*
 * Shows a popup that confirms buying a bundle under a chosen plan and collects a payment card when
 * the plan is paid. create stores the bundle, plan and optional card as fragment arguments.
 * onSetupComponents then picks the card source and calls setupPaymentSection, which builds the
 * page and creates a PriceBreakdownDriver. The driver's confirm click runs confirmPurchase, which
 * validates any newly entered card and then calls purchaseBundle. purchaseBundle hands off to
 * PaymentController.buyBundle and reacts to success or failure. The driver field is shared state:
 * it is set in setupPaymentSection and dereferenced with !! afterwards.
 */
package com.syrino.android.views.fragments.payment

import android.content.Intent
import android.os.Bundle
import com.syrino.android.R
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.iff
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.FragmentModel
import com.syrino.android.models.component.composite.PaymentSelectorModel
import com.syrino.android.models.component.composite.PriceBreakdownModel
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.CardData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.json.data.finance.PurchasedBundleData
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.BroadcastUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.component.composite.PaymentSelectorComposite
import com.syrino.android.views.component.composite.PriceBreakdownComposite
import com.syrino.android.views.component.composite.PriceBreakdownDriver
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper
import com.stripe.android.model.Card
import java.io.Serializable
import timber.log.Timber

@PopupNavigation
class PaymentConfirmFragment : BasePaymentFragment<PaymentConfirmFragment>() {

    companion object {
        /**
         * The "card" key written here is the one hasCardArgument and cardArgument read back.
         * Calling create without a card therefore makes onSetupComponents fetch a saved card when
         * the plan is paid.
         */
        fun create(bundle: BundleData, plan: PlanData, card: CardData? = null): PaymentConfirmFragment {
            return PaymentConfirmFragment().also {
                val options = mapOf(
                    "bundle" to bundle,
                    "plan" to plan,
                    "card" to card
                )

                // Only non-null arguments are attached to the fragment
                HackUtil.attachFragmentArgs(it, options.filterValues { value -> value != null })
            }
        }
    }

    /**
     * Stays null until setupPaymentSection runs. The !! uses in confirmPurchase and purchaseBundle
     * depend on the confirm click coming from the driver created there, so the field is already
     * set by then.
     */
    private var priceBreakdownDriver: PriceBreakdownDriver? = null

    /**
     * Built once for each fragment instance. onSetupComponents clears its children first, so
     * running setup again does not stack a second heading and selector.
     */
    private val paymentContainer: ContainerComponent = ContainerComponent(ContainerModel().setWhiteColor(true))
        .setStyle(20)
        .withTopMarginRes(R.dimen.pixel_8dp)
        .withTopPaddingRes(R.dimen.pixel_16dp)
        .withBottomPaddingRes(R.dimen.pixel_16dp)
        .withLeftMarginRes(R.dimen.pixel_8dp)
        .withRightMarginRes(R.dimen.pixel_8dp)
        .withBottomMarginRes(R.dimen.pixel_8dp)

    /**
     * On submit the keyboard is hidden and the view scrolls to priceBreakdown, which holds the
     * confirm action. The lambda reads priceBreakdown, which is declared below, but it only runs
     * on submit, after construction has finished.
     */
    private val paymentSelector: PaymentSelectorComposite = PaymentSelectorComposite(PaymentSelectorModel())
        .setOnFormSubmitListener { _ ->
            Timber.d("Form Submit Executed from Payment Selector")
            AppUtil.hideKeyboard()
            scrollToComponent(priceBreakdown,true)
        }.withDefaultLeftRightMargins()
        .withBottomMarginRes(R.dimen.pixel_40dp)

    private val priceBreakdown: PriceBreakdownComposite = PriceBreakdownComposite(PriceBreakdownModel())

    /**
     * Reuses an already-set fragmentModel, so the base model is built only when none exists.
     */
    override fun onCreateFragmentModel(): FragmentModel {
        return run {
            if (fragmentModel != null)
                fragmentModel
            else
                super.onCreateFragmentModel()
        }
    }

    override fun onFragmentResult(requestId: String, result: Serializable?) {
        super.onFragmentResult(requestId, result)
        // Every result, from any request, is passed on to PaymentController after the base class
        // has handled it.
        PaymentController.handleStripeCallback(this, requestId, result)
    }

    override fun onSetupComponents() {
        super.onSetupComponents()

        paymentContainer.clearChildren()
        setTitle(getStringTemplate(
            R.string.purchase_template,
            this.selectedPlan.name
        ))

        // There are three cases. With a card argument, that card is used directly. With a free
        // plan and no card, the empty default from cardArgument is passed; setupPaymentSection
        // ignores it because free plans skip the payment block. With a paid plan and no card, a
        // spinner shows while fetchCard runs, and its callback builds the section and then removes
        // the spinner.
        if (!hasCardArgument() && !this.selectedPlan.isFree) {
            val placeholder = PlaceholderComponent.darkSpinnerTallPlaceholder()

            PaymentController.fetchCard { data ->
                setupPaymentSection(data)
                removeBodyComponent(placeholder)
            }

            addBodyComponent(placeholder)
        } else {
            setupPaymentSection(cardArgument)
        }
    }

    private fun hasCardArgument(): Boolean {
        return hasArgumentSafe("card")
    }

    /**
     * Falls back to a new empty CardData when no "card" argument is stored, so the result is never
     * null.
     */
    private val cardArgument: CardData
        get() {
            return getArgumentSafe("card", CardData())
        }

    private fun setupPaymentSection(data: CardData?) {
        val plan = this.selectedPlan
        val bundleData = this.bundle

        // A paid plan gets a payment container with a heading and the card selector, filled with
        // the fetched card when one exists. A free plan gets only a 32dp spacer.
        if (!plan.isFree) {
            addBodyComponent(paymentContainer)

            paymentContainer.addChild(
                TextComponent.create(
                    R.string.payment_method,
                    2162976
                ).withDefaultLeftRightMargins()
            )

            if (null != data) {
                paymentSelector.model.setSavedCard(data)
            }
            paymentContainer.addChild(paymentSelector)
            paymentSelector.renderAndPopulate()
        } else {
            addBodyComponent(DividerComponent.spaceDivider(getDimen(R.dimen.pixel_32dp)))
        }

        // The toggle listener updates both the title and selectedPlan. This lets confirmPurchase
        // and purchaseBundle, which read selectedPlan each time, charge the plan the user switched
        // to rather than the one passed to create.
        priceBreakdownDriver = PriceBreakdownDriver(priceBreakdown, bundleData, plan, true, false)
            .setOnConfirmClickListener {
                Timber.d("Confirm Button Clicked from Driver")
                confirmPurchase()
            }
            .setOnToggleListener { newSelectedPlan: PlanData ->
                setTitle(getStringTemplate(
                    R.string.purchase_template,
                    newSelectedPlan.name
                ))
                this.selectedPlan = newSelectedPlan
            }

        addBodyComponent(priceBreakdown)

        // Rendering happens last, after all children are added and the listeners are attached.
        paymentContainer.renderAndPopulate()
        priceBreakdown.renderAndPopulate()
    }

    private fun confirmPurchase() {
        val plan = this.selectedPlan

        AppUtil.hideKeyboard()
        AppUtil.clearCurrentFocus()

        // The card form is locked and the driver marked busy before validation, so the input
        // cannot change while the purchase is in progress.
        if (!plan.isFree) {
            paymentSelector.setCardFormReadOnly(true)
        }

        Timber.d("Beginning Purchase Process...")
        priceBreakdownDriver!!.toggleBusy(true)

        // Only a paid plan with a newly typed card goes through buildAndValidateCard. A null
        // result undoes both the busy state and the form lock, so the user can correct the card. A
        // saved card or a free plan buys with no card.
        if (!plan.isFree && !paymentSelector.savedCardSelected()) {
            val card = PaymentController.buildAndValidateCard(paymentSelector, this)

            if (card.isNotNull) {
                purchaseBundle(card)
            } else {
                priceBreakdownDriver!!.toggleBusy(false)
                paymentSelector.setCardFormReadOnly(false)
            }

        } else {
            Timber.d("Payment method already saved or not required. Executing purchase...")
            purchaseBundle(null)
        }
    }

    private fun purchaseBundle(card: Card?) {
        val plan = this.selectedPlan
        val bundleData = this.bundle

        Timber.d("Buying Bundle [%s] with selected plan [%s]...", bundleData.name, plan.name)

        priceBreakdownDriver!!.toggleBusy(true)
        AppUtil.hideKeyboard()

        // Decides which success message to show. A PurchasedBundleData whose isPendingCancellation
        // is true uses resubscribed_template. A first purchase, or any other bundle type, uses
        // just_purchased_template.
        val resubscribing = bundleData is PurchasedBundleData && bundleData.isPendingCancellation
        PaymentController.buyBundle(this, bundleData, plan.id, card, {
            // The success path runs through onBundleBuyOrCancel. It then sets the return intent
            // flag "Key::payment_success", sends the "event:payment_success" broadcast, closes the
            // full-screen dialog and shows the toast. Unlike the error paths, it leaves the card
            // form locked.
            PaymentController.onBundleBuyOrCancel({
                Timber.d("Purchase Successful")

                priceBreakdownDriver!!.toggleBusy(false)
                FragmentNavigator.setReturnIntent(Intent().putExtra("Key::payment_success", true))
                BroadcastUtil.sendLocalBroadcast("event:payment_success", Bundle())

                FullScreenContainerDialog.forceDismissIfShowing()

                val resourceId = resubscribing
                    .iff(
                        R.string.resubscribed_template,
                        R.string.just_purchased_template
                    )
                val message =
                    getStringTemplate(resourceId, bundleData.name)

                ToastUtil.showLong(message)

                PaymentUtils.showPaymentCoachmarkIfNeeded()

            })
        }, { error ->
            // 410: the plan is no longer available
            if (error.isStatus(410)) {
                // Both error paths clear the busy state and unlock the card form. In this path the
                // info dialog's callback closes the whole full-screen dialog, because retrying
                // cannot succeed.
                priceBreakdownDriver!!.toggleBusy(false)
                paymentSelector.setCardFormReadOnly(false)

                DialogHelper.showInfoDialog(
                    getStringTemplate(
                        R.string.plan_no_longer_available_template,
                        bundleData.name
                    )
                ) {
                    FullScreenContainerDialog.forceDismissIfShowing()
                }
            } else {
                // Any other error is logged and shown in an error dialog. The screen stays open so
                // the purchase can be retried.
                Timber.w("Could not purchase the bundle: %s", error.message)

                priceBreakdownDriver!!.toggleBusy(false)
                paymentSelector.setCardFormReadOnly(false)

                DialogHelper.showErrorDialog(error)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
