/*
 * Holds a named type parsed by Gson; it counts as empty while name keeps its default.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class TypeData extends JsonData
{
    //region Data
    @SerializedName("name") public String name = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        return  (name.equals(""));
    }

}
