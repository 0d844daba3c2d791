/*
 * Preview data for an embedded link: title, description, provider, URLs and media type. A negative
 * id, such as the -1 default, marks it empty, and isVideo is a case-sensitive match of mediaType
 * against "video".
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class EmbeddedLinkData extends JsonData
{
    @SerializedName("id")
    public long id = -1;

    @SerializedName("title")
    public String title = "";

    @SerializedName("description")
    public String description = "";

    @SerializedName("provider_name")
    public String providerName = "";

    @SerializedName("url")
    public String url = "";

    @SerializedName("favicon_url")
    public String faviconUrl = "";

    @SerializedName("image_url")
    public String imageUrl = "";

    @SerializedName("media_type")
    public String mediaType = "";

    @Override
    public boolean isEmpty()
    {
        return id < 0;
    }

    public boolean isVideo()
    {
        return mediaType.equals("video");
    }
}
