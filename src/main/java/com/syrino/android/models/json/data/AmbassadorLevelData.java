package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class AmbassadorLevelData extends JsonData
{
    //region Data
    @SerializedName("id") public int id = -1;
    @SerializedName("name") public String name = "";
    @SerializedName("header_image_url") public String headerImageUrl = "";
    @SerializedName("medal_image_url") public String medalImageUrl = "";
    /**
     * A colour string such as "#3366CC".
     */
    @SerializedName("background_color") public String backgroundColor = "";
    /**
     * Referrals needed to reach this level.
     */
    @SerializedName("minimum_referral") public int minimumReferral = 0;
    //endregion

    @Override
    public boolean isEmpty()
    {
        return id < 0;
    }
}
