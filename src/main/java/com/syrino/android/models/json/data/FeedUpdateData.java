/*
 * Notice of a feed change in one space, with its type and tag ids. A spaceId of -1, the default,
 * marks it empty, and spaceType starts as "Invalid".
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FeedUpdateData extends JsonData
{
    @SerializedName("space_id")
    public long spaceId = -1;

    @SerializedName("space_type")
    public String spaceType = "Invalid";

    @SerializedName("space_tag_ids")
    public List<Long> spaceTagIds = new ArrayList<>();

    @Override
    public boolean isEmpty()
    {
        return spaceId == -1;
    }
}
