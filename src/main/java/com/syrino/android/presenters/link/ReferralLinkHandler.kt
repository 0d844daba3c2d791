/*
 * Takes fetched referral link data, hands its referralLink value to the app's share card launcher,
 * and then signals success to the deep-link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.json.data.ReferralLinkData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.utils.AppUtil

class ReferralLinkHandler(private val context: DeepLinkContext) : MNConsumer<ReferralLinkData>
{
    override fun acceptThrows(linkData: ReferralLinkData)
    {
        shareReferralLink(linkData as ReferralLinkData)
    }

    fun shareReferralLink(linkData: ReferralLinkData)
    {
        val url = linkData.referralLink
        AppUtil.launchShareCard(url)
        // Signalled right after launchShareCard returns.
        context.signalSuccess()
    }
}
