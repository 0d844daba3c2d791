/*
 * Opens a FilteredFeedFragment for the space built from a search result, seeded with the default
 * feed query options for that space and the fixed content key, then signals success to the
 * DeepLinkContext.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.global.FeedQueryCache
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.FilteredFeedFragment
import com.syrino.android.views.navigation.FragmentNavigator

class FilteredFeedHandler constructor(private val context: DeepLinkContext) : MNConsumer<SearchResultData>
{
    override fun acceptThrows(obj: SearchResultData)
    {
        showFilteredFeed(obj)
    }

    private fun showFilteredFeed(result: SearchResultData)
    {
        val info = SpaceInfo(result)
        // No space type is checked here, unlike the events and topics-follow handlers, so every
        // result opens the feed and success is signalled after the fragment is requested.
        FragmentNavigator.showFragment(
                FilteredFeedFragment.newInstance(info, FeedQueryCache.getDefaultOptions(info, "Content::Articles")))
        context.signalSuccess()
    }
}
