/*
 * Describes a tag attached to posts. It is built either by Gson from JSON or by one of the
 * constructors that turn a topic, circle, course or segment into a tag with a fixed type string
 * and isVisible set. An id of -1 means no tag, which isEmpty reports.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.json.data.space.SegmentData;
import com.syrino.android.models.json.data.space.TopicData;

public class TagData extends JsonData
{
    //region Data
    @SerializedName("id") public long id = -1;
    @SerializedName("type") public String type = "";
    @SerializedName("color") public String color = "";
    @SerializedName("name") public String name = "";
    @SerializedName("avatar_url") public String avatarUrl = "";
    @SerializedName("is_private") public boolean isPrivate;
    @SerializedName("is_secret") public boolean isSecret;
    @SerializedName("is_visible") public boolean isVisible;
    @SerializedName("enabled_features") public EnabledFeaturesData enabledFeatures = new EnabledFeaturesData();
    //endregion

    @Override
    public boolean isEmpty()
    {
        return id < 0;
    }

    /**
     * Makes a shallow copy: enabledFeatures is shared with the source, so changing it through
     * either tag affects both. The source must be non-null.
     */
    public static TagData copyOf(TagData tag)
    {
        TagData newTag = new TagData();
        newTag.id = tag.id;
        newTag.type = tag.type;
        newTag.color = tag.color;
        newTag.name = tag.name;
        newTag.avatarUrl = tag.avatarUrl;
        newTag.isPrivate = tag.isPrivate;
        newTag.isSecret = tag.isSecret;
        newTag.isVisible = tag.isVisible;
        newTag.enabledFeatures = tag.enabledFeatures;
        return newTag;
    }

    /**
     * Gson uses this no-arg constructor, which keeps the field initializers in effect for keys
     * absent from the JSON.
     */
    public TagData() {}

    public TagData(TopicData topic)
    {
        this.id = topic.id;
        this.type = "Topic";
        this.color = topic.color;
        this.name = topic.name;
        this.isVisible = true;
    }

    public TagData(CircleData circle)
    {
        // A null circle leaves a default tag with id -1, which isEmpty reports as empty.
        if (circle == null) return;

        this.id = circle.id;
        this.type = "Circle";
        this.color = circle.color;
        this.name = circle.name;
        this.isVisible = true;
        this.enabledFeatures = circle.enabledFeatures;
    }

    public TagData(CourseData course)
    {
        if (course == null) return;

        this.id = course.id;
        this.type = "Course";
        this.color = course.color;
        this.name = course.name;
        this.isVisible = true;
        this.enabledFeatures = course.enabledFeatures;
    }

    public TagData(SegmentData segment)
    {
        // No color or feature set is taken from a segment, so those stay at their defaults, and
        // its title becomes the name.
        this.id = segment.id;
        this.type = "Segment";
        this.name = segment.title;
        this.isVisible = true;
    }
}
