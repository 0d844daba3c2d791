/*
 * One labelled, positioned group of search results with a link for more. It is empty when items is
 * null, as an explicit JSON null would leave it, or when it has no entries.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryGroupData extends JsonData
{
    @SerializedName("id")
    public String id = "";

    @SerializedName("type")
    public String type = "";

    @SerializedName("position")
    public int position;

    @SerializedName("label")
    public String label = "";

    @SerializedName("items")
    public List<SearchResultData> items = new ArrayList<>();

    @SerializedName("more_link")
    public String moreLink = "";

    @Override
    public boolean isEmpty()
    {
        return items == null || items.isEmpty();
    }
}
