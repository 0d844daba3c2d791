/*
 * Drives subscription purchases and payment-card updates by linking card forms, Stripe
 * tokenization, network requests and fragment navigation. Each entry point wraps the caller's
 * MNAction or MNConsumer in a small callback object. A Stripe token from createStripeToken feeds a
 * buy or card-update request, and the response either finishes through a user refresh or starts
 * Stripe authentication. handleStripeCallback receives the authentication result, reads the
 * StripePayload stored on the fragment model and confirms the purchase or card, retrying the
 * confirmation once. Several calls cast the current fragment or the given handler to
 * SubscriptionHandler, so that fragment must implement it or the cast throws.
 */
package com.syrino.android.presenters

import android.content.Intent
import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.isEqualAny
import com.syrino.android.models.data.SerializableStripeIntent
import com.syrino.android.models.data.StripePayload
import com.syrino.android.models.data.User
import com.syrino.android.models.json.CardUpdateData
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.PaymentResponseData
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.CardData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.json.data.finance.PurchasedBundleData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.link.DeepLinkContext
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.payments.StripeHandler
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.callbacks.OnDialogDismissListener
import com.syrino.android.views.component.composite.CreditCardComposite
import com.syrino.android.views.component.composite.PaymentSelectorComposite
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.fragments.MBFragment
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.fragments.payment.PaymentConfirmFragment
import com.syrino.android.views.fragments.settings.SettingsBillingFragment
import com.syrino.android.views.fragments.settings.SettingsPlanFragment
import com.syrino.android.views.fragments.settings.SettingsPurchasesFragment
import com.syrino.android.views.interfaces.ScrollableUI
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.DialogHelper
import com.stripe.android.model.Card
import com.stripe.android.model.StripeIntent
import java.io.Serializable
import kotlin.jvm.JvmStatic
import timber.log.Timber

/**
 * Has no instance state; every member is in the companion object and is called statically.
 */
class PaymentController
{
    companion object
    {
        // Refreshes the user first so the flag reads fresh data. The consumer gets
        // hasCancelingNetworkSubscription on success and false on refresh failure, so false can
        // also mean the state is unknown.
        fun checkExpiringNetworkSubscription(onComplete: MNConsumer<Boolean>)
        {
            User.current().refresh(CancelingSubscriptionCheckAction(onComplete), UserRefreshErrorConsumer(onComplete))
        }

        // Three-argument form that passes NoOpIntentConsumer, so dismissal of the confirm screen
        // is ignored.
        @JvmStatic
        fun beginPaymentFlow(bundle: BundleData, plan: PlanData, onProcessingComplete: MNAction)
        {
            beginPaymentFlow(bundle, plan, onProcessingComplete, NoOpIntentConsumer)
        }

        // During onboarding this returns at once without calling onProcessingComplete or showing
        // anything. Otherwise the processing callback runs first and then PaymentConfirmFragment
        // opens, and its dismissal Intent goes to onDismiss.
        @JvmStatic
        fun beginPaymentFlow(bundle: BundleData, plan: PlanData, onProcessingComplete: MNAction, onDismiss: MNConsumer<Intent> = NoOpIntentConsumer)
        {
            Timber.d("Beginning Payment Flow...")
            if (OnboardingManager.isActive())
            {
                Timber.e("Attempting to use non-onboarding payment flow helper in an onboarding context!")
                return
            }
            MNCallback.safeInvoke(onProcessingComplete)
            FragmentNavigator.showFragment(PaymentConfirmFragment.create(bundle, plan), DismissListenerForwarder(onDismiss))
        }

        // Refreshes the user, then BillingInfoAction fetches the first card and opens the billing
        // screen. If the refresh fails, an error dialog is shown and onProcessingComplete still
        // runs, so the caller's loading state ends either way.
        @JvmStatic
        fun launchBillingInfo(onProcessingComplete: MNAction)
        {
            User.current().refresh(BillingInfoAction(onProcessingComplete), UserRefreshDialogErrorConsumer(onProcessingComplete))
        }

        // Needs no network call: the processing callback runs and the purchases screen opens
        // directly.
        @JvmStatic
        fun launchPurchases(onProcessingComplete: MNAction)
        {
            MNCallback.safeInvoke(onProcessingComplete)
            FragmentNavigator.showFragment(SettingsPurchasesFragment())
        }

        // Loads the purchased bundle by id. On success the plan screen opens with it; on failure
        // the error message is shown in a dialog. onProcessingComplete runs in both cases.
        @JvmStatic
        fun launchPlanInfo(bundleId: Long, onProcessingComplete: MNAction)
        {
            NetworkPresenter.getPurchasedBundle(FragmentNavigator.getCurrentFragment() as SubscriptionHandler, bundleId, PlanInfoSuccessConsumer(onProcessingComplete), PlanInfoErrorConsumer(onProcessingComplete))
        }

        // Runs after a buy or cancel so the local user reflects the change. onSuccess runs only
        // after a successful refresh, either the first one or a later one started from the retry
        // dialog.
        @JvmStatic
        fun onBundleBuyOrCancel(onSuccess: MNAction)
        {
            User.current().refresh(ForwardingAction(onSuccess), RefreshRetryErrorConsumer(onSuccess))
        }

        // Delivers the first stored card, or null when the list is empty or the request fails, so
        // a null result does not say which of these happened.
        @JvmStatic
        fun fetchCard(onComplete: MNConsumer<CardData>)
        {
            NetworkPresenter.getPaymentCards(FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                            CardListConsumer(onComplete),
                            CardFetchErrorConsumer(onComplete))
        }

        // Tokenizes the card and sends the token as a card update. If the server asks for
        // authentication, Stripe authentication starts with onSuccess and onError. Otherwise the
        // returned card goes to onSuccess, wrapped so the deep-link bundle token is cleared first.
        // Tokenization errors reach onError after being logged.
        @JvmStatic
        fun commitCard(handler: MBFragment,
                       card: Card,
                       onSuccess: MNConsumer<CardData>,
                       onError: MNConsumer<CommandError>)
        {
            createStripeToken(card,
                              CardTokenUpdateConsumer(handler, CommitCardSuccessConsumer(onSuccess), onError),
                              onError)
        }

        // With a card, it is tokenized first and the token is sent with the buy request. Without a
        // card, the request goes out with no Stripe token. Either way the stored deep-link bundle
        // token, if any, is sent along.
        fun buyBundle(
                handler: MBFragment,
                bundle: BundleData,
                planId: Long,
                card: Card?,
                onSuccess: MNAction,
                onError: MNConsumer<CommandError>)
        {
            //Clears the deep link stored bundle token after a successful buy request
            val cleanTokenSuccess = ClearBundleTokenAction(onSuccess)

            // A non-null card means newly entered card details that need a fresh token; null skips
            // tokenization.
            if (card != null)
            {
                createStripeToken(card, BundleTokenPurchaseConsumer(card, handler, bundle, planId, cleanTokenSuccess, onError), onError)
            }
            else
            {
                NetworkPresenter.buyBundle(handler  as SubscriptionHandler, bundle.id, planId, DeepLinkContext.getBundleTokenOrNull(), PaymentResponseConsumer(handler, cleanTokenSuccess, onError), onError)
            }
        }

        // Continues a payment or card authentication after Stripe returns. Any request id other
        // than the two Stripe ids is ignored. The payload must already be on the fragment model
        // under "field:stripe_payload".
        fun handleStripeCallback(handler: MBFragment, requestId: String, result: Serializable?)
        {
            if (!isEqualAny(requestId, "stripe_payment_request_id", "stripe_setup_request_id")) return

            // If the payload is missing or not a StripePayload, the method returns without calling
            // any callback, so no success or error handler runs.
            val payload = handler.getFragmentModel().getField("field:stripe_payload") as? StripePayload ?: run {
                Timber.d("The payload was invalid, exiting payment flow. This shouldn't happen normally," +
                        "and the UI might now be stuck in a loading spinner.")
                return
            }
            Timber.d("Got Stripe Callback with Payload: $payload")

            // Only a SerializableStripeIntent that reports success continues. A null result, a
            // different type or a failed intent turns into an invalid-card error on the payload's
            // onError.
            if (result is SerializableStripeIntent && result.isSuccessful())
            {
                // The confirm calls below read intentId, paymentMethodId and status from this
                // payload after this step.
                payload.attachStripeIntentData(result)

                if (payload.isForPayment)
                {
                    // Passing true allows one retry: on error, the confirmation is sent again with
                    // false, and a second failure goes to payload.onError.
                    confirmPurchase(handler, payload, true)
                }
                else
                {
                    confirmPaymentCard(handler, payload, true)
                }
            }
            else
            {
                Timber.d("Result was either not a SerializableStripeIntent, or not successful, throwing card validation error: $result")
                payload.onError.accept(CommandError.invalidPaymentCard())
            }
        }

        // Token errors are logged by StripeTokenErrorConsumer and then forwarded unchanged to
        // onError.
        private fun createStripeToken(card: Card, onSuccess: MNConsumer<String>, onError: MNConsumer<CommandError>)
        {
            StripeHandler.createToken(card, onSuccess, StripeTokenErrorConsumer(onError))
        }

        // Returns the built card only when the form validates it. On failure focus is cleared, the
        // first error view, if there is one, is scrolled into view and focused, and null is
        // returned so callers stop the flow.
        fun buildAndValidateCard(paymentSelectorComposite: PaymentSelectorComposite, scrollableUI: ScrollableUI): Card?
        {
            val card = paymentSelectorComposite.model.buildStripeCard()
            val isInvalidCard = !paymentSelectorComposite.performValidation(card)

            if (isInvalidCard)
            {
                Timber.d("Card Validation Failed")
                AppUtil.clearCurrentFocus()
                paymentSelectorComposite.firstErrorScrollTarget?.let {
                    scrollableUI.scrollToView(it)
                    it.requestFocus()
                }
                return null
            }

            return card
        }

        // Same contract as the selector version, but it scrolls to the error view's rootView
        // instead of the view itself.
        fun buildAndValidateCard(creditCardForm: CreditCardComposite, scrollableUI: ScrollableUI): Card?
        {
            val card = creditCardForm.model.buildStripeCard()
            val isInvalidCard = !creditCardForm.performValidation(card)

            if (isInvalidCard)
            {
                Timber.d("Card Validation Failed")
                AppUtil.clearCurrentFocus()
                creditCardForm.firstErrorScrollTarget?.let {
                    scrollableUI.scrollToView(it.rootView)
                    it.requestFocus()
                }
                return null
            }

            return card
        }

        // Default dismiss handler that accepts and drops the Intent.
        private object NoOpIntentConsumer : MNConsumer<Intent>
        {
            override fun acceptThrows(o: Intent) = ignoreIntent(o)
            private fun ignoreIntent(@Suppress("UNUSED_PARAMETER") it: Intent) {}
        }

        // Adapts an Intent consumer to the dialog dismiss listener that
        // FragmentNavigator.showFragment accepts.
        private class DismissListenerForwarder(private val consumer: MNConsumer<Intent>) : OnDialogDismissListener
        {
            override fun onDismiss(intent: Intent)
            {
                consumer.accept(intent)
            }
        }

        // Reads the user's flag only after the refresh has succeeded.
        private class CancelingSubscriptionCheckAction(private val consumer: MNConsumer<Boolean>) : MNAction
        {
            override fun runThrows()
            {
                MNCallback.safeInvoke(consumer, User.current().hasCancelingNetworkSubscription)
            }
        }

        // Reduces the card list to one value: null when empty, otherwise its first item. Any later
        // cards are ignored.
        private class CardListConsumer(private val onComplete: MNConsumer<CardData>) : MNConsumer<ListData<CardData>>
        {
            override fun acceptThrows(o: ListData<CardData>) = firstCardOrNull(o)
            private fun firstCardOrNull(cardData: ListData<CardData>)
            {
                if (cardData.isEmpty())
                {
                    MNCallback.safeInvoke(onComplete, null)
                }
                else
                {
                    MNCallback.safeInvoke(onComplete, cardData.items.first())
                }
            }
        }

        // Logs the failure and reports null, the same value as an empty card list.
        private class CardFetchErrorConsumer(private val consumer: MNConsumer<CardData>) : MNConsumer<CommandError>
        {
            override fun acceptThrows(o: CommandError) = logCardFetchError(o)
            private fun logCardFetchError(error: CommandError)
            {
                Timber.d("Unable to retrieve card, returning null instead: %s", error.message)
                MNCallback.safeInvoke(consumer, null)
            }
        }

        // Logs the Stripe failure and passes the same error object on.
        private class StripeTokenErrorConsumer constructor(private val consumer: MNConsumer<CommandError>) : MNConsumer<CommandError>
        {
            override fun acceptThrows(o: CommandError) = logStripeTokenError(o)
            private fun logStripeTokenError(error: CommandError)
            {
                Timber.d("Could not create stripe token for card: %s", error.message)
                MNCallback.safeInvoke(consumer, error)
            }
        }

        // Shows the refresh error in a dialog and then runs the action anyway, so the caller can
        // leave its loading state.
        private class UserRefreshDialogErrorConsumer(private val action: MNAction) : MNConsumer<CommandError>
        {
            override fun acceptThrows(o: CommandError) = showRefreshError(o)
            private fun showRefreshError(error: CommandError)
            {
                Timber.d("Unable to refresh user: %s", error.message)
                DialogHelper.showErrorDialog(error)
                MNCallback.safeInvoke(action)
            }
        }

        // Logs at error level and reports false to the subscription check.
        private class UserRefreshErrorConsumer(private val consumer: MNConsumer<Boolean>) : MNConsumer<CommandError>
        {
            override fun acceptThrows(o: CommandError) = logRefreshError(o)
            private fun logRefreshError(error: CommandError)
            {
                Timber.e("Could not refresh user data: %s", error.message)
                MNCallback.safeInvoke(consumer, false)
            }
        }

        // Ignores the error details and offers a retry dialog. Each Refresh click shows a dark
        // loading dialog and refreshes the user again. Success closes the loader, reports true to
        // the dialog and runs the action; failure closes the loader and reports false, and the
        // action does not run.
        private class RefreshRetryErrorConsumer(private val action: MNAction) : MNConsumer<CommandError>
        {
            override fun acceptThrows(o: CommandError) = showRefreshRetry(o)
            private fun showRefreshRetry(@Suppress("UNUSED_PARAMETER") it: CommandError)
            {
                DialogHelper.showRetryDialog(getString(R.string.oops_something_wrong),
                                getString(R.string.purchase_complete_refresh_user_description),
                                getString(R.string.refresh),
                                object : MNConsumer<MNConsumer<Boolean>>
                                {
                                    // buttonClickedSuccess is the dialog's own callback and tells
                                    // it whether the retry worked.
                                    override fun acceptThrows(buttonClickedSuccess: MNConsumer<Boolean>)
                                    {
                                        LoadingDialog.showDark()
                                        User.current().refresh(
                                                object : MNAction
                                                {
                                                    override fun runThrows()
                                                    {
                                                        // The loader is closed and the dialog told of
                                                        // success before the caller's action runs.
                                                        LoadingDialog.close()
                                                        buttonClickedSuccess.accept(true)
                                                        action.run()
                                                    }
                                                },
                                                object : MNConsumer<CommandError>
                                                {
                                                    override fun acceptThrows(o: CommandError)
                                                    {
                                                        LoadingDialog.close()
                                                        buttonClickedSuccess.accept(false)
                                                    }
                                                })
                                    }
                                })
            }
        }

        // Passes the refresh success straight to the wrapped action.
        private class ForwardingAction(private val action: MNAction) : MNAction
        {
            override fun runThrows() = action.run()
        }

        // Clears the deep-link bundle token before running the wrapped action, so that action sees
        // no token.
        private class ClearBundleTokenAction(private val action: MNAction) : MNAction
        {
            override fun runThrows()
            {
                DeepLinkContext.clearBundleToken()
                action.run()
            }
        }

        // Runs the caller's action before opening the plan screen for the loaded bundle.
        private class PlanInfoSuccessConsumer(private val action: MNAction) : MNConsumer<PurchasedBundleData>
        {
            override fun acceptThrows(o: PurchasedBundleData) = showPlanInfo(o)
            private fun showPlanInfo(bundle: PurchasedBundleData)
            {
                MNCallback.safeInvoke(action)
                FragmentNavigator.showFragment(SettingsPlanFragment.create(bundle))
            }
        }

        // Logs the failure, shows its message in a dialog and still runs the action.
        private class PlanInfoErrorConsumer(private val action: MNAction) : MNConsumer<CommandError>
        {
            override fun acceptThrows(o: CommandError) = showBundleError(o)
            private fun showBundleError(error: CommandError)
            {
                Timber.d("Could not load bundle: %s", error.message)
                DialogHelper.showErrorDialog(error.message)
                MNCallback.safeInvoke(action)
            }
        }

        // Runs after a successful user refresh. It fetches the first card and opens the billing
        // screen with it, so the screen may get null when there is no card or the fetch fails.
        private class BillingInfoAction(private val action: MNAction) : MNAction
        {
            override fun runThrows()
            {
                fetchCard(object : MNConsumer<CardData>
                {
                    override fun acceptThrows(o: CardData?)
                    {
                        MNCallback.safeInvoke(action)
                        FragmentNavigator.showFragment(SettingsBillingFragment.create(o))
                    }
                })
            }
        }

        // Receives a Stripe token and sends the buy request with it and the current deep-link
        // bundle token. Buy errors go straight to onError.
        private class BundleTokenPurchaseConsumer constructor(
                private val card: Card,
                private val handler: MBFragment,
                private val bundle: BundleData,
                private val planId: Long,
                private val action: MNAction,
                private val onError: MNConsumer<CommandError>) : MNConsumer<String>
        {
            override fun acceptThrows(o: String) = buyBundleWithToken(o)
            private fun buyBundleWithToken(stripeToken: String)
            {
                NetworkPresenter.buyBundle(
                        handler as SubscriptionHandler,
                        bundle.id,
                        planId,
                        stripeToken,
                        DeepLinkContext.getBundleTokenOrNull(),
                        object : MNConsumer<PaymentResponseData>
                        {
                            override fun acceptThrows(o: PaymentResponseData) = completeResponse(o)
                            private fun completeResponse(response: PaymentResponseData)
                            {
                                // Response handling is held in a lambda so it can run either at
                                // once or after the onboarding card fetch.
                                val function = { handlePaymentResponse(handler, response, action, onError) }
                                // During onboarding the saved cards are fetched first. The first
                                // card's id and paymentMethodId are recorded as the temporary
                                // card, and the response is handled whether the fetch succeeds, is
                                // empty or fails.
                                if (OnboardingManager.isActive())
                                {
                                    NetworkPresenter.getPaymentCards(handler as SubscriptionHandler,
                                                    object : MNConsumer<ListData<CardData>>
                                                    {
                                                        override fun acceptThrows(o: ListData<CardData>)
                                                        {
                                                            // firstOrDefault(null) gives null for an empty list,
                                                            // and then nothing is recorded.
                                                            val data = o.firstOrDefault(null)
                                                            if (data != null)
                                                            {
                                                                OnboardingManager.getInstance().userCredentials.setTemporaryCardId(data.id, data.paymentMethodId)
                                                            }
                                                            function()
                                                        }
                                                    },
                                                    object : MNConsumer<CommandError>
                                                    {
                                                        override fun acceptThrows(o: CommandError) = function()
                                                    })
                                }
                                else
                                {
                                    function()
                                }
                            }
                        },
                        onError)
            }
        }

        // Handles the response of a buy request sent without a new token, using the shared
        // payment-response logic.
        private class PaymentResponseConsumer(
                private val fragment: MBFragment,
                private val action: MNAction,
                private val consumer: MNConsumer<CommandError>) : MNConsumer<PaymentResponseData>
        {
            override fun acceptThrows(o: PaymentResponseData) = handleResponse(o)
            private fun handleResponse(it: PaymentResponseData)
            {
                handlePaymentResponse(fragment, it, action, consumer)
            }
        }

        // Clears the deep-link bundle token, then forwards the committed card.
        private class CommitCardSuccessConsumer(private val onSuccess: MNConsumer<CardData>) : MNConsumer<CardData>
        {
            override fun acceptThrows(o: CardData) = clearTokenAndForward(o)
            private fun clearTokenAndForward(it: CardData)
            {
                DeepLinkContext.clearBundleToken()
                onSuccess.accept(it)
            }
        }

        // Sends the Stripe token as a card update. The request is made with the current fragment
        // from FragmentNavigator, while authentication, if needed, is started on the fragment
        // passed in here.
        private class CardTokenUpdateConsumer(
                private val fragment: MBFragment,
                private val onSuccess: MNConsumer<CardData>,
                private val onError: MNConsumer<CommandError>) : MNConsumer<String>
        {
            override fun acceptThrows(o: String) = updateCard(o)
            private fun updateCard(stripeToken: String)
            {
                NetworkPresenter.updatePaymentCard(FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                                  stripeToken,
                                  object : MNConsumer<CardUpdateData>
                                  {
                                      override fun acceptThrows(o: CardUpdateData)
                                      {
                                          // requiresAction means the server needs Stripe
                                          // authentication before the card can be used. Otherwise
                                          // the returned card is final.
                                          if (o.requiresAction)
                                          {
                                              StripeHandler.launchPaymentAuthentication(fragment, o, o.paymentMethodId, onSuccess, onError)
                                          }
                                          else
                                          {
                                              onSuccess.accept(o.card)
                                          }
                                      }
                                  },
                                  object : MNConsumer<CommandError>
                                  {
                                      override fun acceptThrows(o: CommandError)
                                      {
                                          Timber.d("Could not update payment card: %s", o.message)
                                          // The request's error is only logged; onError always
                                          // gets a generic bad-response error.
                                          onError.accept(CommandError.badResponse())
                                      }
                                  })
            }
        }

        // data must be non-null; the !! throws otherwise. If authentication is required, Stripe
        // authentication starts with the action and onError. Otherwise the user is refreshed
        // through onBundleBuyOrCancel, which runs the action after a successful refresh.
        internal fun handlePaymentResponse(
                fragment: MBFragment,
                data: PaymentResponseData?,
                action: MNAction,
                onError: MNConsumer<CommandError>)
        {
            if (data!!.requiresAction)
            {
                StripeHandler.launchPaymentAuthentication(fragment, data, action, onError)
            }
            else
            {
                onBundleBuyOrCancel(action)
            }
        }

        // Sends the authenticated intent to the server to complete the bundle purchase. bundleId,
        // planId and status must be set on the payload, or the !! operators throw before any
        // request is made.
        private fun confirmPurchase(fragment: MBFragment, payload: StripePayload, shouldRetryAuthorization: Boolean)
        {
            NetworkPresenter.confirmBundle(fragment as SubscriptionHandler,
                          payload.bundleId!!,
                          payload.planId!!,
                          payload.intentId,
                          payload.paymentMethodId,
                          payload.status!!.code,
                          ConfirmPurchaseSuccessConsumer(payload),
                          ConfirmPurchaseErrorConsumer(shouldRetryAuthorization, fragment, payload))
        }

        // Confirms a card after authentication. The success result goes to payload.onCardSuccess;
        // errors go to ConfirmCardErrorConsumer, which may retry once.
        internal fun confirmPaymentCard(fragment: MBFragment, payload: StripePayload, shouldRetryAuthorization: Boolean)
        {
            NetworkPresenter.confirmPaymentCard(fragment as SubscriptionHandler,
                               payload.intentId,
                               payload.paymentMethodId,
                               payload.status!!.code,
                               CardUpdateSuccessConsumer(payload),
                               ConfirmCardErrorConsumer(shouldRetryAuthorization, fragment, payload))
        }

        // With shouldRetry true, the confirmation is sent once more with false. The error from
        // that second try reaches payload.onError, so at most two requests are made.
        private class ConfirmCardErrorConsumer constructor(
                private val shouldRetry: Boolean,
                private val fragment: MBFragment,
                private val payload: StripePayload) : MNConsumer<CommandError>
        {
            override fun acceptThrows(o: CommandError) = handleConfirmCardError(o)
            private fun handleConfirmCardError(it: CommandError)
            {
                if (shouldRetry)
                {
                    confirmPaymentCard(fragment, payload, false)
                }
                else
                {
                    payload.onError.accept(it)
                }
            }
        }

        // Forwards only the card part of the update response to the payload's card-success
        // callback.
        private class CardUpdateSuccessConsumer constructor(private val payload: StripePayload) : MNConsumer<CardUpdateData>
        {
            override fun acceptThrows(o: CardUpdateData)
            {
                onCardUpdated(o)
            }

            private fun onCardUpdated(it: CardUpdateData)
            {
                payload.onCardSuccess.accept(it.card)
            }
        }

        // Same single-retry rule as the card version: the first failure with true repeats
        // confirmPurchase with false, and a second failure goes to payload.onError.
        private class ConfirmPurchaseErrorConsumer(
                private val shouldRetry: Boolean,
                private val fragment: MBFragment,
                private val payload: StripePayload) : MNConsumer<CommandError>
        {
            override fun acceptThrows(o: CommandError) = handleConfirmPurchaseError(o)
            private fun handleConfirmPurchaseError(it: CommandError)
            {
                if (shouldRetry)
                {
                    confirmPurchase(fragment, payload, false)
                }
                else
                {
                    payload.onError.accept(it)
                }
            }
        }

        // The confirmation response body is not read; any success runs payload.onPaymentSuccess.
        private class ConfirmPurchaseSuccessConsumer(private val payload: StripePayload) : MNConsumer<Any>
        {
            override fun acceptThrows(o: Any)
            {
                payload.onPaymentSuccess.run()
            }
        }
    }
}
