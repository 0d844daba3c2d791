package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class AnnouncementData extends JsonData
{
    //region Data
    @SerializedName("id") public long id = -1;
    @SerializedName("text") public String text = "";
    @SerializedName("created_at") public String createdAt = "";
    @SerializedName("creator") public MemberData creator = new MemberData();
    /**
     * The post the announcement points at; empty when it stands alone.
     */
    @SerializedName("post") public PostData postData = new PostData();
    //endregion

    @Override
    public boolean isEmpty()
    {
        return id < 0;
    }
}
