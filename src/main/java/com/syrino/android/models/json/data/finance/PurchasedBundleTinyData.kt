/*
 * Adds the subscription status string to the short bundle form and treats a negative id as empty.
 */
package com.syrino.android.models.json.data.finance

import com.google.gson.annotations.SerializedName
import com.syrino.android.extensions.isEqualAny

open class PurchasedBundleTinyData: BundleTinyData()
{
    @SerializedName("subscription_status") var subscriptionStatus = ""

    override fun isEmpty(): Boolean = id < 0

    /**
     * Either past-due string matches; an empty status does not.
     */
    fun isPastDue(): Boolean = subscriptionStatus.isEqualAny("past_due", "past_due_incomplete")

}
