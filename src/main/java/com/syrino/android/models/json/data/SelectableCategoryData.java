/*
 * Gson model of a category with an id and a text; only the id decides emptiness, so a text alone
 * counts as empty.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class SelectableCategoryData extends JsonData
{
    //region Data
    @SerializedName("id") public String id = "";
    @SerializedName("text") public String text = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        return id == null || id.isEmpty();
    }
}
