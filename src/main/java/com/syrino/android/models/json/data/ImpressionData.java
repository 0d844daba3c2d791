package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class ImpressionData extends JsonData
{
    //region Data
    /**
     * Share of the list height, in percent, cut from the bottom before a card counts as seen.
     */
    @SerializedName("hidden_percentage") public double hiddenPercentage = 0;
    @SerializedName("visible_percentage") public double visiblePercentage = 0;
    /**
     * Milliseconds a card must stay in view before it counts.
     */
    @SerializedName("transition_time") public long transitionTime = 0;
    /**
     * Milliseconds between two flushes of the recorded impressions.
     */
    @SerializedName("record_interval") public long recordInterval = 0;
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Without an interval nothing could be flushed.
        return recordInterval <= 0;
    }
}
