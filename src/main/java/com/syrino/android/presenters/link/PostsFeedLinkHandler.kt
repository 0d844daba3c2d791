/*
 * Turns a search result into a SpaceInfo and opens a filtered feed fragment for that space, with
 * default feed query options that FeedQueryCache builds from the space and a fixed posts content
 * string, then signals success.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.global.FeedQueryCache
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.FilteredFeedFragment
import com.syrino.android.views.navigation.FragmentNavigator

class PostsFeedLinkHandler(private val context: DeepLinkContext) : MNConsumer<SearchResultData>
{
    override fun acceptThrows(searchResult: SearchResultData)
    {
        showPostsFeed(searchResult as SearchResultData)
    }

    fun showPostsFeed(result: SearchResultData)
    {
        // One SpaceInfo instance is used for both the fragment and its options lookup.
        val spaceInfo = SpaceInfo(result)
        FragmentNavigator.showFragment(
            FilteredFeedFragment.newInstance(
                spaceInfo,
                FeedQueryCache.getDefaultOptions(spaceInfo, "Content:Posts")))
        context.signalSuccess()
    }
}
