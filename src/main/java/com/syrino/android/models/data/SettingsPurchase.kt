/*
 * Presents a purchase in settings as either a purchased bundle or a subscription. Each constructor
 * sets exactly one of the two and leaves the other null. Every derived property checks hasBundle
 * and reads from whichever source is present, which is why the non-null assertions on the other
 * branch hold.
 */
package com.syrino.android.models.data

import com.syrino.android.extensions.isNotNull
import com.syrino.android.extensions.toArrayOf
import com.syrino.android.models.json.data.finance.PurchasedBundleTinyData
import com.syrino.android.models.json.data.finance.SubscriptionData
import com.syrino.android.utils.PaymentUtils

class SettingsPurchase
{
    // The invariant is that exactly one of bundle and subscription is non-null, and both
    // constructors keep it.
    val bundle: PurchasedBundleTinyData?
    val subscription: SubscriptionData?

    val avatars: ArrayList<AvatarItem>
        get() = if (hasBundle()) bundle!!.avatarUrls.toArrayOf { AvatarItem(it) } else arrayListOf()

    // Bundles use their own name, while subscriptions get their title from PaymentUtils.
    val title: String
        get() = if (hasBundle()) bundle!!.name else PaymentUtils.getSubscriptionSettingsTitle(subscription!!)

    // For a subscription, this is the bundle the subscription belongs to, read from its bundleId
    // field.
    val bundleId: Long
        get() = if (hasBundle()) bundle!!.id else subscription!!.bundleId

    val isPastDue: Boolean
        get() = if (hasBundle()) bundle!!.isPastDue() else subscription!!.isPastDue

    constructor(bundle: PurchasedBundleTinyData)
    {
        this.bundle = bundle
        this.subscription = null
    }

    constructor(subscription: SubscriptionData)
    {
        this.subscription = subscription
        this.bundle = null
    }

    // All getters branch on this, so the subscription side is only reached when bundle is null.
    private fun hasBundle(): Boolean = isNotNull(bundle)
}
