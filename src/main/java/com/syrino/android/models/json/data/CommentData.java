/*
 * A comment as returned by the server, with -1 ids and empty strings, lists or objects as
 * defaults, so most absent keys leave usable values; imageId is the exception and stays null. An
 * id below zero marks the comment as empty, and replyToId and postId also use -1 to mean not set.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommentData extends JsonData
{
    @SerializedName("id")
    public long id = -1;

    @SerializedName("user")
    public MemberData user = new MemberData();

    @SerializedName("text")
    public String text = "";

    @SerializedName("image_url")
    public String imageUrl = "";

    @SerializedName("image_id")
    public Long imageId = null;

    @SerializedName("link")
    public String link = "";

    @SerializedName("embedded_link")
    public EmbeddedLinkData embeddedLink = new EmbeddedLinkData();

    @SerializedName("reply_to_id")
    public long replyToId = -1;

    @SerializedName("files")
    public List<AssetData> files = new ArrayList<>();

    @SerializedName("cheer_count")
    public int cheerCount = 0;

    @SerializedName("created_at")
    public String createdAt = "";

    @SerializedName("post_id")
    public long postId = -1;

    @SerializedName("reply_count")
    public int replyCount = 0;

    @Override
    public boolean isEmpty()
    {
        return id < 0;
    }
}
