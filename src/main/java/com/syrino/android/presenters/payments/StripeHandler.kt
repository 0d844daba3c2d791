/*
 * Wraps the Stripe Android SDK so the app can create card tokens and confirm payment or setup
 * intents, then route Stripe's activity result back to the waiting fragment. One client is cached
 * across calls and rebuilt whenever the current community changes. Both
 * launchPaymentAuthentication overloads follow the same path: register a pending request ID on the
 * fragment, attach a StripePayload holding the callbacks, then start the Stripe flow from the main
 * activity through confirmPaymentAuthentication. The activity must then pass its onActivityResult
 * data to handleStripeResult, which posts an intent, an exception or an empty string under the
 * pending ID. The payment ID is checked before the setup ID, and nothing is posted when neither is
 * pending.
 */
package com.syrino.android.presenters.payments

import android.app.Activity
import android.content.Intent
import com.syrino.android.contexts.MBApplication
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SerializableStripeIntent
import com.syrino.android.models.data.StripePayload
import com.syrino.android.models.json.CardUpdateData
import com.syrino.android.models.json.data.PaymentResponseData
import com.syrino.android.models.json.data.finance.CardData
import com.syrino.android.models.utils.DebugHelper
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.views.fragments.MBFragment
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.SetupIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.Card
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.Token
import timber.log.Timber

object StripeHandler {

    /**
     * Registered as the pending request when a payment intent is launched.
     */
    @Suppress("MemberVisibilityCanBePrivate")// Const used by other classes
    const val STRIPE_PAYMENT_REQUEST_ID = "stripe_payment_request_id"
    /**
     * Used for card updates and for payment responses whose payload type is setup_intent.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    const val STRIPE_SETUP_REQUEST_ID = "stripe_setup_request_id"

    /**
     * Shared by every method here; always read through getStripe, never directly.
     */
    private var stripe: Stripe? = null
    /**
     * The community the cached client was built for; compared with Community.current().id on each
     * getStripe call.
     */
    private var cachedCommunityId: Long? = null


    // region Getters & Setters
    private fun getStripe(): Stripe? {
        // Each community has its own publishable key, so a client built for another community is
        // replaced. If construction throws, null is returned and the next call tries again.
        if (stripe == null || Community.current().id != cachedCommunityId) {
            //Attempt to initialize the stripe library
            try {
                stripe = Stripe(
                        MBApplication.getContext(),
                        Community.current().data.stripePublishableKey
                    )
                // Set only after construction succeeds, so a failed build never marks this
                // community as cached.
                cachedCommunityId = Community.current().id
            }
            catch (e: Exception) {
                Timber.d("Failed to init Stripe library: ${e.message}")
                // Clearing also drops a client built for the previous community, so a failed
                // switch never returns a client holding the old key.
                stripe = null
            }
        }

        return stripe
    }
    // endregion


    // region Tokens
    fun createToken(
        card: Card,
        onNext: MNConsumer<String>,
        onError: MNConsumer<CommandError>
    ) {
        // When no client can be built, onError receives badResponse and no token request is made.
        val shouldCreateToken = ensureStripeReady(onError)
        if (shouldCreateToken) {
            // The !! relies on getStripe still returning the client that ensureStripeReady just
            // checked.
            getStripe()!!
                .createToken(
                    card,
                    object: ApiResultCallback<Token> {
                        override fun onSuccess(
                            result: Token
                        ) {
                            // Only the token id reaches the caller, not the Token object.
                            onNext.accept(result.id)
                        }

                        override fun onError(
                            e: Exception
                        ) {
                            // The exception message can be null and is passed on as is.
                            onError.accept(
                                CommandError.genericClientError(e.message)
                            )
                        }
                    }
                )
        }
    }
    // endregion


    // region Payments
    fun launchPaymentAuthentication(
        handler: MBFragment,
        paymentResponseData: PaymentResponseData,
        onSuccess: MNAction,
        onError: MNConsumer<CommandError>
    ) {
        val type = paymentResponseData.intentType
        val confirmationMethod = paymentResponseData.confirmationMethod
        val clientSecret = paymentResponseData.clientSecret

        // The payload carries both callbacks; the fragment keeps it so they can run once the
        // Stripe result is posted.
        val stripePayload = StripePayload.createFromPaymentResult(paymentResponseData, onSuccess, onError)

        //Start a pending request for the result from Stripe
        val requestId = if (stripePayload.paymentIntentType == "setup_intent") STRIPE_SETUP_REQUEST_ID
                        else STRIPE_PAYMENT_REQUEST_ID
        // The ID is chosen from the payload's paymentIntentType: "setup_intent" picks the setup
        // ID, and any other value, null included, picks the payment ID. It is registered before
        // the Stripe flow starts so handleStripeResult finds it pending.
        handler.prepareForFragmentResult(requestId)
        //Attach the stripe payload as a temporary field
        handler.getFragmentModel().attachTemporaryField("field:stripe_payload", stripePayload)

        // The payload must carry a paymentMethodId; a null here throws before any Stripe call is
        // made.
        confirmPaymentAuthentication(handler, type, stripePayload.paymentMethodId!!, confirmationMethod, clientSecret, onError)
    }

    /**
     * Card update flow: always a setup intent, with a payload built from the card callbacks.
     */
    fun launchPaymentAuthentication(
        handler: MBFragment,
        cardUpdateData: CardUpdateData,
        paymentMethodId: String,
        onSuccess: MNConsumer<CardData>,
        onError: MNConsumer<CommandError>
    ) {
        val clientSecret = cardUpdateData.clientSecret

        //Start a pending request for the result from Stripe
        handler.prepareForFragmentResult(STRIPE_SETUP_REQUEST_ID)
        //Attach the stripe payload as a temporary field
        handler.getFragmentModel().attachTemporaryField(
            "field:stripe_payload",
            StripePayload.createFromCardResult(onSuccess, onError)
        )

        // The confirmation method is passed empty because it is only read on the payment intent
        // branch.
        confirmPaymentAuthentication(
            handler,
            "setup_intent",
            paymentMethodId,
            "",
            clientSecret,
            onError
        )
    }

    /**
     * Use this method from any activity onActivityResult that could potentially be from Stripe. The
     * method will decide if it should do something based on the pending Stripe request.
     */
    @JvmStatic
    fun handleStripeResult(requestCode: Int, data: Intent?) {
        //Determine which type of payment was initialized
        if (MBFragment.hasPendingRequest(STRIPE_PAYMENT_REQUEST_ID)) {
            // getStripe may rebuild the client here if the community changed since launch.
            if (getStripe() != null) {
                // onPaymentResult returns true only when the SDK recognises the request code and
                // will answer through the callback.
                val stripeResult = getStripe()!!
                    .onPaymentResult(
                        requestCode,
                        data,
                        object: ApiResultCallback<PaymentIntentResult> {
                            override fun onSuccess(
                                result: PaymentIntentResult
                            ) {
                                // The result is wrapped so it can be posted as a serializable
                                // value.
                                MBFragment.postResult(
                                    STRIPE_PAYMENT_REQUEST_ID,
                                    SerializableStripeIntent.fromStripeIntent(result.intent),
                                    true
                                )
                            }

                            override fun onError(
                                e: Exception
                            ) {

                                Timber.d(
                                    "Failure handling result for payment intent: '%s'",
                                    e.message
                                )
                                // The exception itself is the posted result, so receivers get an
                                // intent, an exception or an empty string depending on the path
                                // taken.
                                MBFragment.postResult(
                                    STRIPE_PAYMENT_REQUEST_ID,
                                    e,
                                    true
                                )
                            }
                        }
                    )

                // A true result means the callback will post, so falling through would post twice.
                if (stripeResult) { return }
            }

            //If here, an error occurred and Stripe was not able to initiate the result handling. Let
            //other activities know we tried
            Timber.d("Stripe couldn't handle result for payment intent: ${data?.dataString}")
            // An empty string is posted so the pending request still gets an answer when Stripe
            // could not handle the result.
            MBFragment.postResult(
                STRIPE_PAYMENT_REQUEST_ID,
                "",
                true
            )

        }
        else if (MBFragment.hasPendingRequest(STRIPE_SETUP_REQUEST_ID)) {
            if (getStripe() != null) {
                // Same contract as the payment branch, using the setup result callback.
                val stripeResult = getStripe()!!
                    .onSetupResult(
                        requestCode,
                        data,
                        object: ApiResultCallback<SetupIntentResult> {
                            override fun onSuccess(
                                result: SetupIntentResult
                            ) {
                                MBFragment.postResult(
                                    STRIPE_SETUP_REQUEST_ID,
                                    SerializableStripeIntent.fromStripeIntent(result.intent),
                                    true
                                )
                            }

                            override fun onError(
                                e: Exception
                            ) {
                                Timber.d(
                                    "Failure handling Stripe result for setup intent: '%s'",
                                    e.message
                                )
                                MBFragment.postResult(
                                    STRIPE_SETUP_REQUEST_ID,
                                    e,
                                    true
                                )
                            }
                        }
                    )

                // Return only when the callback is going to post the result.
                if (stripeResult) { return }
            }

            //If here, an error occurred and Stripe was not able to initiate the result handling. Let
            //other activities know we tried
            Timber.d("Stripe couldn't handle result for setup intent: '${data?.dataString}'")
            // Fallback answer for the pending setup request.
            MBFragment.postResult(
                STRIPE_SETUP_REQUEST_ID,
                "",
                true
            )

        }
    }

    /**
     * Picks one of three Stripe calls. Each is started from the main activity, so the result
     * arrives in that activity's onActivityResult and must be forwarded to handleStripeResult.
     */
    private fun confirmPaymentAuthentication(
            fragment: MBFragment,
            type: String,
            paymentMethodId: String,
            confirmationMethod: String,
            clientSecret: String,
            onError: MNConsumer<CommandError>
    ) {
        // A false result means onError has already been told, so nothing else runs.
        val shouldStartAuth = ensureStripeReady(onError)
        if (shouldStartAuth) {
            if (type == "setup_intent")
                // A setup intent needs both the payment method id and the client secret.
                getStripe()!!.confirmSetupIntent(
                    (MBApplication.getMainActivity() as Activity),
                    ConfirmSetupIntentParams.create(paymentMethodId, clientSecret)
                                )
            else
                //Automatic confirmation confirms the payment intent; otherwise it is only authenticated
                if (confirmationMethod == "automatic")
                    // For example, confirmationMethod "manual" skips this branch and goes to
                    // authenticatePayment with only the client secret.
                    getStripe()!!.confirmPayment(
                        MBApplication.getMainActivity() as Activity,
                        ConfirmPaymentIntentParams.create(clientSecret)
                    )
                else
                    getStripe()!!.authenticatePayment(
                        (MBApplication.getMainActivity() as Activity),
                        clientSecret
                    )
        }
    }

    /**
     * Returns true when a client exists. Otherwise it logs the caller's stack and reports
     * badResponse through onError once.
     */
    private fun ensureStripeReady(onError: MNConsumer<CommandError>): Boolean {

        val stripe = getStripe()
        if (stripe == null) {
            Timber.d("Stripe instance was null:\n${DebugHelper.stackTrace}")
            onError.accept(CommandError.badResponse())
            return false
        }
        return true
    }

    // endregion
}
