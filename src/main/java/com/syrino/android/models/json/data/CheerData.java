/*
 * One cheer: its id, the member who gave it and its creation time.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class CheerData extends JsonData
{
    //region Data
    @SerializedName("id") public long id = -1;
    @SerializedName("user") public MemberData user = new MemberData();
    @SerializedName("created_at") public String createdAt = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Emptiness rests on the member alone; a cheer with an id but no member is empty.
        return user == null || user.isEmpty();
    }
}
