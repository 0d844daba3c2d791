/*
 * Request body reporting playback progress for one video: its id, how far through it is as a
 * percentage, and the playback position in seconds, all as ints.
 */
package com.syrino.android.models.json.body;

import com.google.gson.annotations.SerializedName;

public class VideoProgressBody
{
    @SerializedName("video_id")
    public int videoId;

    @SerializedName("percentage_complete")
    public int percentageComplete;

    @SerializedName("position_seconds")
    public int positionSeconds;

    public VideoProgressBody(int videoId, int percentageComplete, int positionSeconds)
    {
        this.videoId = videoId;
        this.percentageComplete = percentageComplete;
        this.positionSeconds = positionSeconds;
    }
}
