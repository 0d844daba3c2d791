/*
 * Single purchase record read from JSON, carrying its plan, amount and payment platform. It builds
 * the summary line shown for the purchase by formatting the creation date into a string resource
 * template.
 */
package com.syrino.android.models.json.data.finance

import com.google.gson.annotations.SerializedName
import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.json.data.JsonData
import com.syrino.android.presenters.time.TimeKeeper

class PurchaseData : JsonData()
{
    @SerializedName("id")                   var id = -1L
    @SerializedName("payment_platform")     var paymentPlatform = ""
    @SerializedName("created_at")           var createdAt = ""
    @SerializedName("amount")               var amount = -1
    @SerializedName("plan")                 var plan = PlanData()

    /**
     * Only the exact default -1 marks the record as empty, unlike bundles, where any negative id
     * does.
     */
    override fun isEmpty(): Boolean =
        id == -1L

    /**
     * Platform checks compare exact lowercase strings, so any other value makes both checks false.
     */
    val isApplePayment get() =
        paymentPlatform == "apple"

    val isStripePayment get() =
        paymentPlatform == "stripe"


    // ==============================================================================================
    //region Payment Methods Tab
    // ==============================================================================================
    fun getPriceSummaryText(): String
    {
        val stringBuilder = StringBuilder(getStringTemplate(R.string.purchased_on_template, TimeKeeper.formatMonthDayYear(createdAt)))

        // Any platform other than apple, including stripe or an empty string, gets a period and
        // the tax note appended. An apple purchase yields only the purchased-on sentence.
        if (!this.isApplePayment)
        {
            stringBuilder.append(".")
            stringBuilder.append(getStringTemplate(R.string.excludes_taxes_new_line_template))
        }

        return stringBuilder.toString()
    }
    //endregion
}
