/*
 * Request body carrying topic ids under topic_ids; the list is stored as given, not copied.
 */
package com.syrino.android.models.json.body;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowTopicsBody
{
    @SerializedName("topic_ids")
    public List<Long> topicIds;

    public FollowTopicsBody(List<Long> topicIds)
    {
        this.topicIds = topicIds;
    }
}
