/*
 * Holds one message text, read from the message key.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class MaintenanceMessageData extends JsonData
{
    //region Data
    @SerializedName("message") public String message = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        // A null or empty text counts as empty.
        return message == null || message.isEmpty();
    }
}
