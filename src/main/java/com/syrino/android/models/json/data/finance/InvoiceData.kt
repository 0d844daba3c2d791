/*
 * Invoice record from JSON with an id, an invoice time kept as text, and a link. It counts as
 * empty when its id is blank.
 */
package com.syrino.android.models.json.data.finance

import com.google.gson.annotations.SerializedName
import com.syrino.android.models.json.data.JsonData

class InvoiceData : JsonData()
{
    @SerializedName("id")           var id = ""
    @SerializedName("invoiced_at")  var invoicedAt = ""
    @SerializedName("link")         var link: String = ""

    override fun isEmpty(): Boolean =
        id.isEmpty()
}
