package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class LinkData extends JsonData
{
    //region Data
    @SerializedName("link") public String link = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        return link == null || link.isEmpty();
    }
}
