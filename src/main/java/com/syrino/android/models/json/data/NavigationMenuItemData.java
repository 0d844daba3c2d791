package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class NavigationMenuItemData extends JsonData
{
    //region Data
    @SerializedName("id") public String id = "";
    /**
     * Such as link or divider; the app adds its own "hack:" types for the settings entries.
     */
    @SerializedName("type") public String type = "";
    @SerializedName("name") public String name = "";
    @SerializedName("url") public String url = "";
    @SerializedName("avatar_url") public String avatarUrl = "";
    @SerializedName("host_only") public boolean hostOnly = false;
    @SerializedName("member_only") public boolean memberOnly = false;
    //endregion

    @Override
    public boolean isEmpty()
    {
        return type == null || type.isEmpty();
    }
}
