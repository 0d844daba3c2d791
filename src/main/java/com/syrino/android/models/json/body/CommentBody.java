/*
 * Request body for posting a comment, serialized by Gson under the annotated keys. Both
 * constructors start with an empty asset_ids list and no image, and only the second sets linkId,
 * which otherwise stays null.
 */
package com.syrino.android.models.json.body;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommentBody
{
    @SerializedName("text")
    public String text;

    @SerializedName("image_id")
    public Long imageId;

    @SerializedName("embedded_link_id")
    public Long linkId;

    @SerializedName("asset_ids")
    public List<Long> assetIds;

    public CommentBody(String text)
    {
        imageId = null;
        assetIds = new ArrayList<>();

        this.text = text;
    }

    public CommentBody(String text, long linkId)
    {
        imageId = null;
        assetIds = new ArrayList<>();

        this.text = text;
        this.linkId = linkId;
    }
}
