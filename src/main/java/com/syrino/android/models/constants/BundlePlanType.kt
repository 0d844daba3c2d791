/*
 * Gives the string plan types that lint accepts for annotated values, where EMPTY is the empty
 * string, and adds a helper that classifies them.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef
import com.syrino.android.extensions.isEqualAny

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    BundlePlanType.EMPTY,
    BundlePlanType.FREE,
    BundlePlanType.ONE_TIME,
    BundlePlanType.MONTH,
    BundlePlanType.YEAR,
    BundlePlanType.MONTH_YEAR
)
annotation class BundlePlanType {
    companion object {
        const val EMPTY = ""
        const val FREE = "free"
        const val ONE_TIME = "one_time"
        const val MONTH = "month"
        const val YEAR = "year"
        const val MONTH_YEAR = "month_year"

        /**
         * Matches the value against MONTH, YEAR and MONTH_YEAR through isEqualAny, so EMPTY, FREE
         * and ONE_TIME are not intervals.
         */
        @JvmStatic
        fun isInterval(planType: String): Boolean {
            return planType.isEqualAny(MONTH, YEAR, MONTH_YEAR)
        }
    }
}
