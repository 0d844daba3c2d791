/*
 * Plan billing intervals as string keys, with a helper that turns a key into its display text from
 * string resources.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef
import com.syrino.android.R
import com.syrino.android.extensions.getString

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    PlanInterval.EMPTY,

    PlanInterval.MONTHLY,
    PlanInterval.YEARLY,
    PlanInterval.ONE_TIME,
)
annotation class PlanInterval {
    companion object {
        const val EMPTY = ""

        const val MONTHLY = "month"
        const val YEARLY = "year"
        const val ONE_TIME = "one_time"

        @JvmStatic
        @PlanInterval
        fun getIntervalText(interval: String): String {
            // Matches the raw key exactly: "year" yields the R.string.annually text, while any
            // unmatched value, EMPTY included, yields EMPTY.
            return when (interval) {
                ONE_TIME -> getString(R.string.one_time)
                MONTHLY -> getString(R.string.monthly)
                YEARLY -> getString(R.string.annually)
                else -> EMPTY
            }
        }
    }
}
