/*
 * A gallery page: its carousel items as search results, and its groups of discovery entries.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommunityGalleryData extends JsonData
{
    //region Data
    @SerializedName("carousel_items") public List<SearchResultData> carouselItems = new ArrayList<>();
    @SerializedName("gallery_groups") public List<DiscoveryGroupData> galleryGroups = new ArrayList<>();
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Empty only when both lists are empty; a single non-empty list makes the whole page
        // non-empty.
        return carouselItems.isEmpty() && galleryGroups.isEmpty();
    }
}
