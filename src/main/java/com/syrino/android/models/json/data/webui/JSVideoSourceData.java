/*
 * Gson model of a video source reported by a web page, using the same video_id, url and type keys
 * that the click script in ArticleUtil puts into its JSON.
 */
package com.syrino.android.models.json.data.webui;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.json.data.JsonData;

import org.apache.commons.lang3.StringUtils;

public class JSVideoSourceData extends JsonData
{
    @SerializedName("video_id")  public int videoId = -1;
    @SerializedName("url")       public String url = "";
    @SerializedName("type")      public String type = "unsupported";

    @Override
    public boolean isEmpty()
    {
        // Any one of a negative id, a blank url or a blank type makes it empty; because type
        // defaults to "unsupported", a missing type alone does not.
        return videoId < 0 || StringUtils.isBlank(url) || StringUtils.isBlank(type);
    }

    @Override
    public String toString()
    {
        return "JSVideoSourceData{" +
                "videoId=" + videoId +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
