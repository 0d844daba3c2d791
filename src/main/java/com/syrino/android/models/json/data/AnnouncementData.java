package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

/**
 * An announcement: a post of its own (text, creator, time) that may point at another post.
 */
public class AnnouncementData extends PostData
{
    //region Data
    /**
     * The post the announcement points at; empty when it stands alone.
     */
    @SerializedName("post") public PostData postData = new PostData();
    //endregion
}
