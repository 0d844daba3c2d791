/*
 * String values naming the payment platform, Stripe or Apple, plus EMPTY; all three are in the
 * @StringDef set lint checks.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    PaymentPlatform.EMPTY,
    PaymentPlatform.STRIPE,
    PaymentPlatform.APPLE
)
annotation class PaymentPlatform {
    companion object {
        const val EMPTY = ""
        const val STRIPE = "stripe"
        const val APPLE = "apple"
    }
}
