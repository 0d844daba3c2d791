/*
 * Holds single sign-on settings parsed by Gson: auth and register links, plus flags that lock the
 * avatar and short bio.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class SSOData extends JsonData
{
    //region Data
    @SerializedName("auth_link") public String authLink = "";
    @SerializedName("register_link") public String registerLink = "";
    @SerializedName("name") public String name = "";
    @SerializedName("lock_avatar") public boolean lockAvatar;
    @SerializedName("locked_short_bio") public boolean lockShortBio;
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Blank counts as empty, so an authLink made only of spaces makes the whole record empty.
        return StringUtils.isBlank(authLink);
    }
}
