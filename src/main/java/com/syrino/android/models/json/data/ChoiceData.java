package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class ChoiceData extends JsonData
{
    //region Data
    /**
     * Null for a vote carried only by its value, as on percentage and hot-cold polls.
     */
    @SerializedName("id") public String id = null;
    @SerializedName("text") public String text = "";
    @SerializedName("value") public int value = 0;
    @SerializedName("tally") public int tally = 0;
    //endregion

    @Override
    public boolean isEmpty()
    {
        return id == null && value == 0 && tally == 0;
    }
}
