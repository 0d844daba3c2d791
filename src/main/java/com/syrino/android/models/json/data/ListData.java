/*
 * A generic page of items with optional total counts, all -1 when the server omits them.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListData<E> extends JsonData
{
    @SerializedName("items")
    public List<E> items = new ArrayList<>();

    @SerializedName("total_count_after")
    public int totalCountAfter = -1;

    @SerializedName("total_count_before")
    public int totalCountBefore = -1;

    @SerializedName("total_count")
    public int totalCount = -1;

    @Override
    public boolean isEmpty()
    {
        return items.isEmpty();
    }

    public boolean hasMoreItems()
    {
        // With the default totalCount of -1 this is false. For example, a totalCount of 50 with 20
        // items gives true.
        return totalCount > items.size();
    }

    public E first()
    {
        // Throws from List.get when items is empty; use firstOrDefault if that can happen.
        return items.get(0);
    }

    public E firstOrDefault(E defaultValue)
    {
        return !isEmpty() ? first() : defaultValue;
    }

    public E safeGet(int index, E defaultValue)
    {
        return index >= 0 && index < items.size() ? items.get(index) : defaultValue;
    }
}
