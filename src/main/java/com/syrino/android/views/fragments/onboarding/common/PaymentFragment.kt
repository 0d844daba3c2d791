/*
 * Runs the payment step of onboarding. It shows a price title, the signed-in account, a payment
 * selector when the plan is not free, and a price breakdown whose confirm button starts a
 * purchase. Bundle and plan are read from userCredentials on each access, so toggling a plan
 * option in the breakdown stores the new plan and re-renders the title from it. A successful
 * purchase continues onboarding, and a 410 error starts plan-invalid recovery. The footer's
 * alternate action leads to plan reselection, first offering to save or discard newly entered card
 * details. canNavigate is cleared on every resume and set again only by these exits or the logout
 * callback.
 */
package com.syrino.android.views.fragments.onboarding.common

import android.content.Intent
import com.syrino.android.R
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isNotNull
import com.syrino.android.extensions.visible
import com.syrino.android.models.FragmentModel
import com.syrino.android.models.component.composite.PaymentSelectorModel
import com.syrino.android.models.component.composite.PriceBreakdownModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.CardData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.json.data.space.CommunityData
import com.syrino.android.presenters.AppManager
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.component.composite.PaymentSelectorComposite
import com.syrino.android.views.component.composite.PriceBreakdownComposite
import com.syrino.android.views.component.composite.PriceBreakdownDriver
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.fragments.onboarding.BaseOnboardingFragment
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.utils.DialogHelper
import com.stripe.android.model.Card
import java.io.Serializable
import timber.log.Timber

class PaymentFragment : BaseOnboardingFragment()
{
    /**
     * Assigned at the start of onSetupComponents, before setupPaymentForm can register the toggle
     * listener that rewrites its text.
     */
    private lateinit var titleComponent : TextComponent
    /**
     * Null until setupPaymentForm runs. purchase() dereferences it with !!, and purchase is
     * reached only from this driver's confirm listener, which exists only once the driver is
     * built.
     */
    private var priceBreakdownDriver : PriceBreakdownDriver? = null
    /**
     * Built once per fragment instance. The submit listener reads priceBreakdown only when it
     * fires, after both properties are initialized, even though priceBreakdown is declared below.
     * It hides the keyboard and scrolls the breakdown into view.
     */
    private val paymentSelector: PaymentSelectorComposite = PaymentSelectorComposite(PaymentSelectorModel())
        .setOnFormSubmitListener(object : MNConsumer<PaymentSelectorComposite> {
            override fun acceptThrows(paymentForm: PaymentSelectorComposite) {
                Timber.d("Form Submit Executed from Payment Selector")
                AppUtil.hideKeyboard()
                scrollToView(priceBreakdown.getRootView())
            }
        })
        .setIsDarkMode(true)
        .withDefaultLeftRightMargins()
        .withBottomMarginRes(R.dimen.pixel_40dp)
    /**
     * Wired to its driver and added to the body only in setupPaymentForm, always as the last body
     * component there.
     */
    private val priceBreakdown: PriceBreakdownComposite = PriceBreakdownComposite(PriceBreakdownModel())

    /**
     * These are getters, not stored values. Every read goes back to userCredentials, so after the
     * toggle listener calls setBundleAndPlan, purchase, buyBundle and the title all see the newly
     * chosen plan.
     */
    private val plan: PlanData get() = userCredentials.getPlan()
    private val bundle: BundleData get() = userCredentials.getBundle()

    companion object
    {
        // This overload attaches no "card" key, so onSetupComponents gets null from
        // getArgumentSafe. Unless the plan is free, it then fetches the card behind a spinner.
        @JvmStatic
        fun create(bundle: BundleData, plan: PlanData): PaymentFragment
        {
            val f = PaymentFragment()
            HackUtil.attachFragmentArgs(f, mapOf(
                "bundle" to bundle,
                "plan" to plan,
            ))
            return f
        }

        // Supplying a card lets onSetupComponents build the form at once with that card set as the
        // selector's saved card, skipping the fetch and spinner.
        @JvmStatic
        fun create(bundle: BundleData, plan: PlanData, card: CardData): PaymentFragment
        {
            val f = PaymentFragment()
            HackUtil.attachFragmentArgs(f, mapOf(
                "bundle" to bundle,
                "plan" to plan,
                "card" to card,
            ))
            return f
        }
    }

    override fun onResume()
    {
        super.onResume()
        // Navigation is blocked each time the screen resumes. It is re-enabled only by a completed
        // purchase, plan-invalid recovery, or the value the logout callback passes back.
        canNavigate = false
    }

    /**
     * Returns the fragmentModel already held, if any. Only when none is held does it ask the base
     * class to build one.
     */
    override fun onCreateFragmentModel() = fragmentModel ?: super.onCreateFragmentModel()

    override fun onFragmentResult(requestId: String, result: Serializable?)
    {
        super.onFragmentResult(requestId, result)
        // After base handling, every fragment result is also passed to
        // PaymentController.handleStripeCallback along with its request id.
        PaymentController.handleStripeCallback(this, requestId, result)
    }

    override fun onSetupComponents()
    {
        toggleTitleBar(true)
        toggleNetworkAvatar(true)
        setNetworkAvatar(Community.current().avatarUrl)
        toggleTitleButton(true)
        setTitleButton(R.string.sign_out)
        // The title text comes from priceButtonText, the same source the toggle listener uses to
        // refresh it, so both show the same price text.
        titleComponent = TextComponent.create(priceButtonText(), 2097184)
            .withTopMarginRes(R.dimen.pixel_40dp)
            .withDefaultLeftRightMargins()
        addBodyComponent(titleComponent)
        addBodyComponent(TextComponent.create(
            getStringTemplate(R.string.signed_in_as_template, User.current().email),
            4214784
        ).withDefaultLeftRightMargins())

        // With a card in the arguments, or a free plan that needs no card, the form is built
        // immediately. Otherwise a spinner fills the body while the card is fetched.
        var savedCard: CardData? = getArgumentSafe("card", null)
        if (savedCard.isNotNull() || plan.isFree)
        {
            setupPaymentForm(savedCard)
        }
        else
        {
            // The fetch callback builds the form with whatever card it receives, including null,
            // which leaves the selector without a saved card. It then removes the spinner.
            val cardSpinner = PlaceholderComponent.whiteSpinnerTallPlaceholder()
            PaymentController.fetchCard(object : MNConsumer<CardData> {
                override fun acceptThrows(card: CardData?)
                {
                    setupPaymentForm(card)
                    removeBodyComponent(cardSpinner)
                }
            })
            addBodyComponent(cardSpinner)
        }

        // Back and Next stay hidden in both branches. The footer is shown only when the community
        // has multiple bundles, and then only for the more-buying-options action.
        footerNavBar.showBackButton(false)
        footerNavBar.showNextButton(false)
        if (Community.current().hasMultipleBundles())
        {
            footerNavBar.visible(true)
            footerNavBar.showActionButton(true)
            footerNavBar.setActionButtonText(R.string.more_buying_options)
            footerNavBar.setOnActionClickListener(object : MNAction {
                override fun runThrows()
                {
                    Timber.d("More Buying Options Clicked")
                    showMoreBuyingOptions()
                }
            })
        }
        else
        {
            footerNavBar.visible(false)
        }
    }

    /**
     * The title button is the sign-out button. Confirming the prompt logs out and relaunches, and
     * the callback's boolean becomes canNavigate. Declining does nothing, so canNavigate stays
     * false.
     */
    override fun onTitleBarButtonClicked()
    {
        AppUtil.hideKeyboard()
        Timber.d("Cancel Payment Clicked...")
        DialogHelper.showCancelPurchasePrompt(object : MNConsumer<Boolean> {
            override fun acceptThrows(shouldCancelPayment: Boolean)
            {
                if (shouldCancelPayment)
                {
                    Timber.d("Confirmation to cancel payment selected...")
                    AppManager.getInstance().logoutAndRelaunch(true, object : MNConsumer<Boolean> {
                        override fun acceptThrows(canNavigate: Boolean)
                        {
                            this@PaymentFragment.canNavigate = canNavigate
                        }
                    })
                }
            }
        })
    }

    /**
     * Built by PaymentUtils from the current bundle and plan, so calling it right after
     * setBundleAndPlan yields the newly toggled plan's text.
     */
    private fun priceButtonText() =
        PaymentUtils.getPriceBreakdownButtonText(bundle, plan, true)

    /**
     * A free plan gets only a 32dp spacer in place of the selector. A paid plan gets the selector,
     * preset with savedCard when one is given. In both cases a new breakdown driver is created and
     * the breakdown is appended below.
     */
    private fun setupPaymentForm(savedCard: CardData?)
    {
        if (!plan.isFree)
        {
            if (savedCard != null)
            {
                paymentSelector.model.setSavedCard(savedCard)
            }
            addBodyComponent(paymentSelector)
            paymentSelector.renderAndPopulate()
        }
        else
        {
            addBodyComponent(DividerComponent.spaceDivider(getDimen(R.dimen.pixel_32dp)))
        }
        priceBreakdownDriver = PriceBreakdownDriver(priceBreakdown, bundle, plan, true, true)
            .setOnConfirmClickListener(object : MNConsumer<PlanData> {
                // The selectedPlan argument is ignored. purchase() reads plan from
                // userCredentials, which the toggle listener keeps current.
                override fun acceptThrows(selectedPlan: PlanData)
                {
                    purchase()
                }
            })
            .setOnToggleListener(object : MNConsumer<PlanData> {
                // Stores the toggled plan with the unchanged bundle. It then sets the title
                // model's text and marks it dirty so the title shows the new price.
                override fun acceptThrows(option: PlanData)
                {
                    userCredentials.setBundleAndPlan(bundle, option)
                    (titleComponent.model as TextModel).setText(priceButtonText()).markDirty()
                }
            })
        addBodyComponent(priceBreakdown)
    }

    /**
     * The form is locked and the breakdown set busy before any branch. Every outcome therefore
     * undoes both: the completion actions passed to buyBundle, or the invalid-card branch
     * directly.
     */
    private fun purchase()
    {
        AppUtil.hideKeyboard()
        AppUtil.clearCurrentFocus()
        if (!plan.isFree)
        {
            paymentSelector.setCardFormReadOnly(true)
        }
        Timber.d("Beginning Purchase Process...")
        priceBreakdownDriver!!.toggleBusy(true)
        // A free plan or a selected saved card needs no new card object, so buyBundle receives
        // null.
        if (plan.isFree || paymentSelector.savedCardSelected())
        {
            Timber.d("Payment method already saved or not required. Executing purchase...")
            buyBundle(null, object : MNAction {
                override fun runThrows()
                {
                    priceBreakdownDriver!!.toggleBusy(false)
                    paymentSelector.setCardFormReadOnly(false)
                }
            })
            return
        }
        // A null result means the form did not yield a usable card. Nothing is bought and the UI
        // is simply unlocked.
        val card = PaymentController.buildAndValidateCard(paymentSelector, this)
        if (card.isNotNull())
        {
            buyBundle(card, object : MNAction {
                override fun runThrows()
                {
                    priceBreakdownDriver!!.toggleBusy(false)
                    paymentSelector.setCardFormReadOnly(false)
                }
            })
        }
        else
        {
            priceBreakdownDriver!!.toggleBusy(false)
            paymentSelector.setCardFormReadOnly(false)
        }
    }

    /**
     * onComplete is invoked exactly once on each of the four exits: success, 410 with a refreshed
     * network, 410 with a failed refresh, and any other error. The busy state therefore lasts
     * through the whole request.
     */
    private fun buyBundle(card: Card?, onComplete: MNAction)
    {
        Timber.d("Buying Bundle [%s] with selected plan [%s]...", bundle.name, plan.name)
        // plan.id is read at call time, so the plan bought is the one most recently stored by the
        // toggle listener.
        PaymentController.buyBundle(this, bundle, plan.id, card, object : MNAction {
            override fun runThrows()
            {
                // On success, PaymentController.onBundleBuyOrCancel runs its own step first.
                // Navigation is re-enabled and onboarding continues only inside its completion.
                PaymentController.onBundleBuyOrCancel(object : MNAction {
                    override fun runThrows()
                    {
                        Timber.d("Purchase Successful. Proceeding with Onboarding...")
                        this@PaymentFragment.canNavigate = true
                        OnboardingManager.getInstance().continueOnboarding()
                        MNCallback.safeInvoke(onComplete)
                    }
                })
            }
        }, object : MNConsumer<CommandError> {
            override fun acceptThrows(error: CommandError)
            {
                // HTTP 410 Gone is treated as the selected plan no longer being valid. The
                // community is reloaded by its id, and onboarding switches to plan-invalid
                // recovery instead of showing an error.
                if (error.status == 410)
                {
                    Timber.w("Selected Plan is no longer valid. Redirecting Onboarding...")
                    NetworkPresenter.getNetwork(this@PaymentFragment, Community.current().id, object : MNConsumer<CommunityData> {
                        override fun acceptThrows(profileData: CommunityData)
                        {
                            Timber.d("Refreshed Network. Executing Plan Selection Recovery...")
                            this@PaymentFragment.canNavigate = true
                            OnboardingManager.getInstance().beginPlanInvalid()
                            MNCallback.safeInvoke(onComplete)
                        }
                    }, object : MNConsumer<CommandError> {
                        override fun acceptThrows(error: CommandError)
                        {
                            Timber.w("Could not refresh network: %s", error.message)
                            // onComplete runs before the dialog opens, so the form is already
                            // unlocked while the error is shown.
                            MNCallback.safeInvoke(onComplete)
                            DialogHelper.showErrorDialog(error)
                        }
                    })
                }
                else
                {
                    Timber.w("Buy Bundle Failed with Error: %s", error.message)
                    MNCallback.safeInvoke(onComplete)
                    DialogHelper.showErrorDialog(error)
                }
            }
        })
    }

    /**
     * The save-card prompt appears only when no saved card is selected, the selector model reports
     * isSufficientlyDirty, and the bundle is not free. Otherwise the method falls through to the
     * direct reselection below.
     */
    private fun showMoreBuyingOptions()
    {
        AppUtil.hideKeyboard()
        AppUtil.clearCurrentFocus()
        Timber.d("Beginning More Buying Options Alternate Flow...")
        // Don't prompt for save card if there isn't a card or if card is already saved.
        if (!paymentSelector.savedCardSelected() && paymentSelector.model.isSufficientlyDirty() && !bundle.isFree)
        {
            Timber.d("New payment information found. Showing Save Card prompt...")
            // Loading stays on until the dialog's outcome is handled. Every branch below,
            // including each network success and failure, turns it off again.
            footerNavBar.showActionButtonLoading(true)
            DialogHelper.showSavePaymentPrompt(object : MNConsumer<Intent> {
                override fun acceptThrows(data: Intent)
                {
                    // The prompt returns an Intent with boolean extras. "save" is checked before
                    // "don't save", and an Intent with neither flag set counts as no choice.
                    if (data.getBooleanExtra("Key::save_card", false))
                    {
                        Timber.d("Saving card information...")
                        val card = PaymentController.buildAndValidateCard(paymentSelector, this@PaymentFragment)
                        if (card.isNotNull())
                        {
                            // The elvis throw gives commitCard a non-null card. The isNotNull
                            // check above is what keeps this branch from running with null.
                            PaymentController.commitCard(this@PaymentFragment, card ?: throw NullPointerException(), object : MNConsumer<CardData> {
                                override fun acceptThrows(saved: CardData)
                                {
                                    Timber.d("Card saved. Starting reselection flow...")
                                    userCredentials.clearTemporaryCardId()
                                    OnboardingManager.getInstance().beginPlanReselection()
                                    footerNavBar.showActionButtonLoading(false)
                                }
                            }, object : MNConsumer<CommandError> {
                                override fun acceptThrows(error: CommandError)
                                {
                                    footerNavBar.showActionButtonLoading(false)
                                    DialogHelper.showErrorDialog(error)
                                }
                            })
                        }
                        else
                        {
                            footerNavBar.showActionButtonLoading(false)
                        }
                    }
                    else if (data.getBooleanExtra("Key::dont_save_card", false))
                    {
                        Timber.d("Discarding card information")
                        val cardId = userCredentials.getTemporaryCardId()
                        val paymentMethodId = userCredentials.getTemporaryPaymentMethodId()
                        // The temporary card is deleted only when one is recorded and its payment
                        // method differs from the selector's saved card. If they match, or no id
                        // is recorded, the id is just cleared and reselection starts without a
                        // network call.
                        if (userCredentials.hasTemporaryCardId() && paymentMethodId != paymentSelector.model.savedCard?.paymentMethodId)
                        {
                            NetworkPresenter.deletePaymentCard(this@PaymentFragment, cardId, paymentMethodId, object : MNConsumer<Any> {
                                override fun acceptThrows(command: Any)
                                {
                                    footerNavBar.showActionButtonLoading(false)
                                    userCredentials.clearTemporaryCardId()
                                    OnboardingManager.getInstance().beginPlanReselection()
                                }
                            }, object : MNConsumer<CommandError> {
                                override fun acceptThrows(error: CommandError)
                                {
                                    footerNavBar.showActionButtonLoading(false)
                                    DialogHelper.showErrorDialog(error)
                                }
                            })
                        }
                        else
                        {
                            footerNavBar.showActionButtonLoading(false)
                            userCredentials.clearTemporaryCardId()
                            OnboardingManager.getInstance().beginPlanReselection()
                        }
                    }
                    else
                    {
                        Timber.d("No option selected")
                        footerNavBar.showActionButtonLoading(false)
                    }
                }
            })
            return
        }
        // Reached when there is nothing new to save. Any temporary card id is dropped and plan
        // reselection begins immediately.
        userCredentials.clearTemporaryCardId()
        OnboardingManager.getInstance().beginPlanReselection()
    }
}
