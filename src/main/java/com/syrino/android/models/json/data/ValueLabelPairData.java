/*
 * Gson model pairing a value with its label; only the value decides emptiness, so a label without
 * a value counts as empty.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class ValueLabelPairData extends JsonData
{
    //region Data
    @SerializedName("value") public String value = "";
    @SerializedName("label") public String label = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        return value == null || value.isEmpty();
    }
}
