/*
 * Gson model holding one referral link, counted empty when the link is null or an empty string.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class ReferralLinkData extends JsonData
{
    //region Data
    @SerializedName("referral_link") public String referralLink = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        return referralLink == null || referralLink.isEmpty();
    }
}
