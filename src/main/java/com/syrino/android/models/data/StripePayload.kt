/*
 * Carries the success and error callbacks plus the identifiers needed through a Stripe flow,
 * either a payment or a card setup. Instances come from two factories. createFromPaymentResult
 * fills bundle, plan and payment method from the server response. createFromCardResult marks the
 * payload as not for payment and uses "setup_intent". After Stripe returns, attachStripeIntentData
 * copies the intent's id, payment method and status onto the same object.
 */
package com.syrino.android.models.data

import com.syrino.android.models.json.data.PaymentResponseData
import com.syrino.android.models.json.data.finance.CardData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.RxUtil
import com.stripe.android.model.StripeIntent
import java.io.Serializable

class StripePayload private constructor(val onPaymentSuccess: MNAction,
                                        val onCardSuccess: MNConsumer<CardData>,
                                        val onError: MNConsumer<CommandError>,
                                        val paymentIntentType: String) : Serializable
{
    companion object
    {
        fun createFromPaymentResult(paymentResponseData: PaymentResponseData,
                                    onSuccess: MNAction,
                                    onError: MNConsumer<CommandError>): StripePayload
        {
            // The card callback is an empty consumer because this path reports through onSuccess
            // only. The payment method id is assigned inside apply, which the private setter
            // allows because the code is within the class.
            return StripePayload(onSuccess,
                RxUtil.getEmptyConsumer<CardData>(),
                onError,
                paymentResponseData.intentType)
                .attachBundleInfo(paymentResponseData.bundleId,
                    paymentResponseData.planId)
                .apply {
                    paymentMethodId = paymentResponseData.paymentMethodId
                }
        }

        fun createFromCardResult(onSuccess: MNConsumer<CardData>,
                                 onError: MNConsumer<CommandError>): StripePayload
        {
            // The payment callback is an empty action here. bundleId and planId stay null because
            // attachBundleInfo is not called.
            return StripePayload(RxUtil.getEmptyAction(),
                onSuccess,
                onError,
                "setup_intent")
                .apply { isForPayment = false }
        }
    }

    var bundleId: Long? = null
        private set

    var planId: Long? = null
        private set

    var intentId: String? = null
        private set

    var paymentMethodId: String? = null
        private set

    var status: StripeIntent.Status? = null
        private set

    // This is the only property with a public setter, and the card factory sets it to false.
    var isForPayment = true

    // The callbacks are included too, so they appear through their own toString.
    override fun toString(): String
    {
        return "StripePayload{ " +
            "bundleId:'$bundleId', " +
            "planId:'$planId', " +
            "intentId:'$intentId', " +
            "paymentMethodId:'$paymentMethodId', " +
            "status:'$status', " +
            "paymentIntentType:'$paymentIntentType', " +
            "isForPayment:'$isForPayment', " +
            "onPaymentSuccess:'$onPaymentSuccess', " +
            "onCardSuccess:'$onCardSuccess', " +
            "onError:'$onError'" +
            " }"
    }

    // This overwrites any paymentMethodId set from the payment response, including with null if
    // the intent has none. It returns this for chaining.
    fun attachStripeIntentData(stripeIntent: SerializableStripeIntent): StripePayload
    {
        intentId = stripeIntent.id
        paymentMethodId = stripeIntent.paymentMethodId
        status = stripeIntent.status
        return this
    }

    // Both values are set together and the same instance is returned, so the call can be chained
    // as createFromPaymentResult does.
    fun attachBundleInfo(bundleId: Long, planId: Long): StripePayload
    {
        this.bundleId = bundleId
        this.planId = planId
        return this
    }
}
