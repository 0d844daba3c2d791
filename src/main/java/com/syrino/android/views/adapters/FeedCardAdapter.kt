/*
 * Feed list adapter for FeedCardModel items that pages in ListData<FeedData> through the given
 * provider, using MNAdapter's loading row. Body rows go to the delegates registered in init. The
 * delegates manager tries each one in the order it was added and uses the first that claims an
 * item. UnimplementedAdapter then takes any item that no delegate claims.
 */
package com.syrino.android.views.adapters

import com.syrino.android.models.data.cards.FeedCardModel
import com.syrino.android.models.json.data.FeedData
import com.syrino.android.models.json.data.ListData
import com.syrino.android.providers.InfiniteLoadingProvider
import com.syrino.android.views.adapters.feed.AdvertisementAdapter
import com.syrino.android.views.adapters.feed.DiscoveryAdapter
import com.syrino.android.views.adapters.feed.PollHotColdAdapter
import com.syrino.android.views.adapters.feed.PollMultipleChoiceAdapter
import com.syrino.android.views.adapters.feed.QuickPostAdapter
import com.syrino.android.views.adapters.feed.UnimplementedAdapter

class FeedCardAdapter(loadingProvider: InfiniteLoadingProvider<ListData<FeedData>>) :
    MNAdapter<FeedCardModel, ListData<FeedData>>(loadingProvider)
{
    /** Lifecycle **/

    init
    {
        bodyManager.addDelegate(QuickPostAdapter())
        bodyManager.addDelegate(AdvertisementAdapter())
        bodyManager.addDelegate(DiscoveryAdapter())
        bodyManager.addDelegate(PollHotColdAdapter())
        bodyManager.addDelegate(PollMultipleChoiceAdapter())
        // Without a fallback, an item that no delegate claims would make the delegates manager
        // throw during getItemViewType.
        bodyManager.setFallbackDelegate(UnimplementedAdapter())
    }
}
