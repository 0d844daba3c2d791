/*
 * Builds a SpaceInfo from a search result and opens a filtered feed fragment for it, with the
 * default feed query options FeedQueryCache gives for that space and a fixed questions content
 * string, then signals success.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.global.FeedQueryCache
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.FilteredFeedFragment
import com.syrino.android.views.navigation.FragmentNavigator

class QuestionsFeedLinkHandler(private val context: DeepLinkContext) : MNConsumer<SearchResultData>
{
    override fun acceptThrows(searchResult: SearchResultData)
    {
        showQuestionsFeed(searchResult as SearchResultData)
    }

    fun showQuestionsFeed(result: SearchResultData)
    {
        // The same SpaceInfo instance feeds both the fragment and the options lookup.
        val spaceInfo = SpaceInfo(result)
        FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(
            spaceInfo,
            FeedQueryCache.getDefaultOptions(spaceInfo, "Content::Questions")))
        context.signalSuccess()
    }
}
