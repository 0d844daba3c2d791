/*
 * Holds one suggested name.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class NameSuggestionData extends JsonData
{
    //region Data
    @SerializedName("name") public String name = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        // A null or empty name counts as empty.
        return name == null || name.isEmpty();
    }
}
