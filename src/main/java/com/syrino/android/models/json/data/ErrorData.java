package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class ErrorData extends JsonData
{
    //region Data
    @SerializedName("message") public String message = "";
    /**
     * The id of the resource the error names, such as the space of a 402 or the course of a 423.
     */
    @SerializedName("id") public String id = "";
    //endregion

    /**
     * Field 1 is the message and field 2 the id; any other field gives the message.
     */
    public String getErrorFromField(int field)
    {
        return field == 2 ? id : message;
    }

    @Override
    public boolean isEmpty()
    {
        return message.isEmpty() && id.isEmpty();
    }
}
