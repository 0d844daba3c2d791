package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class PasswordStrengthData extends JsonData
{
    //region Data
    /**
     * The label shown for the rating, such as weak or strong.
     */
    @SerializedName("strength") public String strength = "";
    @SerializedName("background_color") public String backgroundColor = "";
    @SerializedName("text_color") public String textColor = "";
    /**
     * True when the password is too weak to be accepted.
     */
    @SerializedName("reject") public boolean reject = false;
    //endregion

    @Override
    public boolean isEmpty()
    {
        return strength == null || strength.isEmpty();
    }
}
