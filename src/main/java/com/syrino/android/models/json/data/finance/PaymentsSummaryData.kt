/*
 * Payments summary parsed from JSON that groups upcoming charges with subscribed, purchased and
 * free bundles in four lists.
 */
package com.syrino.android.models.json.data.finance

import com.google.gson.annotations.SerializedName
import com.syrino.android.models.json.data.JsonData
import com.syrino.android.models.json.data.ListData

class PaymentsSummaryData : JsonData()
{
    @SerializedName("upcoming_charges") var upcomingCharges: ListData<SubscriptionData> = ListData()
    @SerializedName("subscriptions")    var subscriptions: ListData<PurchasedBundleTinyData> = ListData()
    @SerializedName("purchases")        var purchases: ListData<PurchasedBundleTinyData> = ListData()
    @SerializedName("free")             var free: ListData<PurchasedBundleTinyData> = ListData()

    override fun isEmpty(): Boolean
    {
        // Empty only when all four lists are empty, so a single upcoming charge makes the summary
        // non-empty.
        return upcomingCharges.isEmpty() && subscriptions.isEmpty() && purchases.isEmpty() && free.isEmpty()
    }
}
