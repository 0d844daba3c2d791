/*
 * A title and link pair from the server; it counts as empty only when both strings are empty.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class AppLinkData extends JsonData
{
    @SerializedName("title")
    public String title = "";

    @SerializedName("link")
    public String link = "";

    @Override
    public boolean isEmpty()
    {
        return title.equals("") && link.equals("");
    }
}
