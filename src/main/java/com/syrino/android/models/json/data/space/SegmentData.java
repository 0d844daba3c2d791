package com.syrino.android.models.json.data.space;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.json.data.FeedQueryEntry;
import com.syrino.android.models.json.data.JsonData;

import java.util.ArrayList;
import java.util.List;

/**
 * A segment (a profession) that members pick for their profile, and whose members have a feed.
 */
public class SegmentData extends JsonData
{
    //region Data
    @SerializedName("id") public long id = -1;
    @SerializedName("title") public String title = "";
    @SerializedName("location") public String location = "";
    @SerializedName("feed_filters") public List<FeedQueryEntry> feedFilters = new ArrayList<>();
    @SerializedName("feed_sorts") public List<FeedQueryEntry> feedSorts = new ArrayList<>();
    @SerializedName("default_sort_id") public String defaultSortId = "";
    //endregion

    /**
     * A segment the member typed in, which has no id until the server makes one.
     */
    public static SegmentData create(String title)
    {
        SegmentData data = new SegmentData();
        data.title = title;
        return data;
    }

    @Override
    public boolean isEmpty()
    {
        return id < 0;
    }
}
