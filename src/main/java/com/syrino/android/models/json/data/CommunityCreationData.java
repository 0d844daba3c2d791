package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import com.syrino.android.models.json.data.space.CommunityData;

public class CommunityCreationData extends JsonData
{
    //region Data
    @SerializedName("community") public CommunityData community = new CommunityData();
    /**
     * The creator, signed up with the network; carries the user token.
     */
    @SerializedName("user") public UserData user = new UserData();
    //endregion

    @Override
    public boolean isEmpty()
    {
        return community == null || community.isEmpty();
    }
}
