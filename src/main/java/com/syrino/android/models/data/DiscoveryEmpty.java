package com.syrino.android.models.data;

/**
 * A row header with no label, no more items and no "more" link.
 */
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
