package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class MorePostsData extends JsonData
{
    //region Data
    /**
     * The post that follows the current one; empty on the last one.
     */
    @SerializedName("next") public PostData next = new PostData();
    //endregion

    @Override
    public boolean isEmpty()
    {
        return next == null || next.isEmpty();
    }
}
