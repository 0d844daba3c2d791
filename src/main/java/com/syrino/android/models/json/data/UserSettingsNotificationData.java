/*
 * Holds one on/off notification setting with its label; the setting counts as empty until an id is
 * parsed.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class UserSettingsNotificationData extends JsonData
{
    //region Data
    @SerializedName("id") public String id = "";
    @SerializedName("value") public boolean value;
    @SerializedName("label") public String label = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        return id.isEmpty();
    }
}
