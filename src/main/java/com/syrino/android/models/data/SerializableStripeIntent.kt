/*
 * Copies the id, payment method id and status of a Stripe StripeIntent into a small Serializable
 * value. That lets the result be stored or passed where the StripeIntent itself cannot go.
 * isSuccessful reduces the copied status to a yes/no answer.
 */
package com.syrino.android.models.data

import com.stripe.android.model.StripeIntent
import java.io.Serializable

class SerializableStripeIntent(val id: String?,
                               val paymentMethodId: String?,
                               val status: StripeIntent.Status?) : Serializable
{
    override fun toString(): String
    {
        return "SerializableStripeIntent{ " +
            "id:'$id', " +
            "paymentMethodId:'$paymentMethodId', " +
            "status:'$status'" +
            " }"
    }

    fun isSuccessful(): Boolean
    {
        // RequiresConfirmation counts as successful along with Succeeded. A null or any other
        // status gives false.
        return status == StripeIntent.Status.Succeeded || status == StripeIntent.Status.RequiresConfirmation
    }

    companion object
    {
        fun fromStripeIntent(intent: StripeIntent): SerializableStripeIntent
        {
            return SerializableStripeIntent(intent.id, intent.paymentMethodId, intent.status)
        }
    }
}
