/*
 * Holds the tag list for a tag component. The list starts as an empty ArrayList, and setTags
 * replaces it with the caller's list and returns this for chaining.
 */
package com.syrino.android.models.component.content.feed;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.data.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagComponentModel extends BaseComponentModel<TagComponentModel>
{
    //region FIELDS :: Privates
    private List<Tag> tags = new ArrayList<Tag>();
    //endregion

    //region TAGS
    public List<Tag> getTags()
    {
        return tags;
    }

    public TagComponentModel setTags(List<Tag> tags)
    {
        // Stored as given, by reference; passing null makes getTags return null.
        this.tags = tags;
        return this;
    }
    //endregion
}
