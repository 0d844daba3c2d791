/*
 * Tells setup intents from payment intents by their snake_case string values; @StringDef limits
 * annotated Strings to these two.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    PaymentIntentType.SETUP,
    PaymentIntentType.PAYMENT,
)
annotation class PaymentIntentType {
    companion object {
        const val SETUP = "setup_intent"
        const val PAYMENT = "payment_intent"
    }
}
