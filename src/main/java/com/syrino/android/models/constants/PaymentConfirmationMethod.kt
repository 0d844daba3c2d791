/*
 * String values for automatic and manual payment confirmation, with @StringDef letting lint
 * restrict annotated String parameters to these two.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    PaymentConfirmationMethod.AUTOMATIC,
    PaymentConfirmationMethod.MANUAL,
)
annotation class PaymentConfirmationMethod {
    companion object {
        const val AUTOMATIC = "automatic"
        const val MANUAL = "manual"
    }
}
