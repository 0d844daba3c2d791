package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

/**
 * One filter or sort that a space offers for its feed. The id is what the feed request sends.
 */
public class FeedQueryEntry extends JsonData
{
    //region Data
    @SerializedName("id") public String id = "";
    @SerializedName("name") public String name = "";
    //endregion

    /**
     * The filter id of a content type, its last part in lower case: "Content::Articles" gives
     * "articles" and "Content:Posts" gives "posts".
     */
    public static String getFilterIdFromContentType(String contentType)
    {
        return StringUtils.substringAfterLast(contentType, ":").toLowerCase();
    }

    @Override
    public boolean isEmpty()
    {
        return StringUtils.isEmpty(id);
    }
}
