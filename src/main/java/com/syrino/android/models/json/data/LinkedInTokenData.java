package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class LinkedInTokenData extends JsonData
{
    //region Data
    @SerializedName("access_token") public String token = "";
    /**
     * Lifetime of the token in seconds.
     */
    @SerializedName("expires_in") public long expiresIn = 0;
    //endregion

    @Override
    public boolean isEmpty()
    {
        return token == null || token.isEmpty();
    }
}
