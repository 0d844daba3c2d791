/*
 * Holds one email setting: its id, the current value and the value-label options offered for it. A
 * missing id marks the setting as empty.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserSettingsEmailData extends JsonData
{
    //region Data
    @SerializedName("id") public String id = "";
    @SerializedName("value") public String value = "";
    @SerializedName("options") public List<ValueLabelPairData> options = new ArrayList<ValueLabelPairData>();
    //endregion

    @Override
    public boolean isEmpty()
    {
        return id.isEmpty();
    }
}
