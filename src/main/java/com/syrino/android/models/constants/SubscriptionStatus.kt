/*
 * Subscription states as lowercase snake_case strings, with getDisplayString turning a state into
 * user-facing text from string resources.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef
import com.syrino.android.R
import com.syrino.android.extensions.getString

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    SubscriptionStatus.EMPTY,

    SubscriptionStatus.ACTIVE,
    SubscriptionStatus.CANCELED,
    SubscriptionStatus.PAID,
    SubscriptionStatus.PAST_DUE,
    SubscriptionStatus.PAST_DUE_INCOMPLETE,
    SubscriptionStatus.TRIALING,
)
annotation class SubscriptionStatus {
    companion object {
        const val EMPTY = ""

        const val ACTIVE = "active"
        const val CANCELED = "canceled"
        /**
         * PAST_DUE is a prefix of PAST_DUE_INCOMPLETE, but the checks below use full equality, so
         * the order of branches in when does not matter.
         */
        const val PAST_DUE = "past_due"
        const val PAST_DUE_INCOMPLETE = "past_due_incomplete"
        const val PAID = "paid"
        const val TRIALING = "trialing"

        fun getDisplayString(status: String): String {
            // Matching is exact and case-sensitive: "Active" or EMPTY fall to the unknown text
            // rather than an empty string, so every input yields some resource text.
            return when (status) {
                ACTIVE -> getString(R.string.subscription_status_active)
                CANCELED -> getString(R.string.subscription_status_canceled)
                PAID -> getString(R.string.subscription_status_paid)
                TRIALING -> getString(R.string.subscription_status_trialing)
                PAST_DUE -> getString(R.string.subscription_status_past_due)
                // PAST_DUE_INCOMPLETE reuses the past-due text, so the two states display the
                // same.
                PAST_DUE_INCOMPLETE -> getString(R.string.subscription_status_past_due)
                else -> getString(R.string.subscription_status_unknown)
            }
        }
    }
}
