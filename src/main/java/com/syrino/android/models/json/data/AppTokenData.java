/*
 * Holds the token string read from the token key.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class AppTokenData extends JsonData
{
    //region Data
    @SerializedName("token") public String tokenString = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        // A null or empty token both count as empty.
        return tokenString == null || tokenString.isEmpty();
    }
}
