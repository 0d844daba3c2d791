/*
 * Four integer codes, 0 through 3, for the paywall modes; the source-retained @IntDef lets lint
 * flag any other Int passed where @PaywallMode is declared.
 */
package com.syrino.android.models.constants

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    PaywallMode.NEW,
    PaywallMode.HALF_ACCOUNT,
    PaywallMode.ACCOUNT_REMOVED,
    PaywallMode.PLAN_GONE,
)
annotation class PaywallMode {
    companion object {
        const val NEW = 0
        const val HALF_ACCOUNT = 1
        const val ACCOUNT_REMOVED = 2
        const val PLAN_GONE = 3
    }
}
