/*
 * Records how far a post's video has been watched, as a percentage and as a position in seconds.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class VideoProgressData extends JsonData
{
    //region Data
    @SerializedName("post_id") public long postId = -1;
    @SerializedName("video_id") public int videoId = -1;
    @SerializedName("percentage_complete") public int percentageComplete;
    @SerializedName("position_seconds") public int positionSeconds;
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Both ids must be set: postId 10 with videoId -1 is still empty.
        return postId < 0 || videoId < 0;
    }
}
