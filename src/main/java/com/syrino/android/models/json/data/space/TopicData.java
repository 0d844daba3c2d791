package com.syrino.android.models.json.data.space;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.json.data.TagData;

import org.apache.commons.lang3.StringUtils;

/**
 * A topic: a space inside the network, or inside one of its circles or courses, that posts are
 * tagged with.
 */
public class TopicData extends SpaceData
{
    //region Data
    /**
     * The space the topic belongs to; empty for a topic made before tags carried it.
     */
    @SerializedName("parent_tag") public TagData parentTag = new TagData();
    /**
     * -1 when the topic has no parent space.
     */
    @SerializedName("parent_id") public long parentId = -1;
    @SerializedName("image_url") public String imageUrl = "";
    @SerializedName("host_only") public boolean hostOnly = false;
    //endregion

    /**
     * Only hosts may post to a host-only topic.
     */
    public boolean isHostOnly()
    {
        return hostOnly;
    }

    public boolean isImageUrlEmpty()
    {
        return StringUtils.isBlank(imageUrl);
    }
}
