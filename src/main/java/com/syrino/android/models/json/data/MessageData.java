/*
 * One chat message: its sender, type, plain and HTML text, link, thumbnail and creation time.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class MessageData extends JsonData
{
    //region Data
    @SerializedName("id") public long id = -1;
    /**
     * text, link or image.
     */
    @SerializedName("type") public String type = "text";
    /**
     * The sender; stays an empty MemberData when the key is absent.
     */
    @SerializedName("user") public MemberData user = new MemberData();
    @SerializedName("text") public String text = "";
    @SerializedName("html_text") public String htmlText = "";
    @SerializedName("link") public String link = "";
    @SerializedName("thumbnail_url") public String thumbnailUrl = "";
    /**
     * Kept as the string the server sent; it is not parsed here.
     */
    @SerializedName("created_at") public String createdAt = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Any negative id, such as the default -1, makes the message empty.
        return id < 0;
    }
}
