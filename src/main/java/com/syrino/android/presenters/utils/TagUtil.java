package com.syrino.android.presenters.utils;

import android.graphics.Color;

import com.syrino.android.models.json.data.TagData;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class TagUtil
{
    /**
     * Maps each tag type ("Course", "Circle", "Topic", ...) to the colour of the first tag of that
     * type that has a valid colour. Tags without one are left out.
     */
    public static Map<String, Integer> mapTagColors(List<TagData> tags)
    {
        Map<String, Integer> colors = new HashMap<>();

        if (tags == null)
        {
            return colors;
        }

        for (TagData tag : tags)
        {
            if (tag == null || StringUtils.isBlank(tag.color) || colors.containsKey(tag.type))
            {
                continue;
            }

            try
            {
                colors.put(tag.type, Color.parseColor(tag.color));
            }
            catch (IllegalArgumentException e)
            {
                Timber.d("Tag %d has an invalid color: %s", tag.id, tag.color);
            }
        }

        return colors;
    }
}
