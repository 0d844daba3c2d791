package com.syrino.android.models.data;

/**
 * The header of a row of discovery cards: its label, and the link behind "see more" when the row
 * has more items than it shows.
 */
public interface BaseDiscovery
{
    String getLabel();

    boolean hasMore();

    String getMoreLink();
}
