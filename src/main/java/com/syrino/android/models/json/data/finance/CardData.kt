/*
 * Saved payment card model that Gson reads from JSON, holding identifiers, display details and
 * expiry.
 */
package com.syrino.android.models.json.data.finance

import com.google.gson.annotations.SerializedName
import com.syrino.android.models.json.data.JsonData

class CardData : JsonData()
{
    @SerializedName("id")           var id = ""
    @SerializedName("payment_method_id")   var paymentMethodId = ""
    @SerializedName("name")         var name = ""
    @SerializedName("last4")        var last4 = ""
    @SerializedName("brand")        var brand = ""
    /**
     * Expiry month and year stay -1 when the JSON omits them.
     */
    @SerializedName("exp_month")    var expMonth = -1
    @SerializedName("exp_year")     var expYear = -1
    @SerializedName("address_zip")  var addressZip = ""

    /**
     * Emptiness depends only on id, so a card with every other field set but a blank id is still
     * empty.
     */
    override fun isEmpty(): Boolean =
        id.isEmpty()
}
