/*
 * Gson model of a request tied to a space, with its status; a negative id, including the -1
 * default, marks it empty.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class SpaceRequestData extends JsonData
{
    //region Data
    @SerializedName("id") public long id = -1;
    @SerializedName("space_id") public long spaceId = -1;
    @SerializedName("status") public String status = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        return id < 0;
    }
}
