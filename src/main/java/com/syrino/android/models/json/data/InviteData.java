/*
 * Holds an invite token and whether the network payment is skipped.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class InviteData extends JsonData
{
    //region Data
    @SerializedName("token") public String token = "";
    @SerializedName("skip_network_payment") public boolean skipNetworkPayment = false;
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Emptiness depends on the token alone, not on the payment flag.
        return token == null || token.isEmpty();
    }
}
