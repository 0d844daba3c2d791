/*
 * A discovery header with nothing to show: an empty label, no more items and an empty link.
 */
package com.syrino.android.models.data;

public class DiscoveryEmpty implements BaseDiscovery
{
    @Override
    public String getLabel()
    {
        return "";
    }

    @Override
    public boolean hasMore()
    {
        return false;
    }

    @Override
    public String getMoreLink()
    {
        return "";
    }
}
