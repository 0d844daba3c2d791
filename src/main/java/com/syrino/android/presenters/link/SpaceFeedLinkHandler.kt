/*
 * Builds a SpaceInfo from a search result and routes it: a valid space opens its filtered feed,
 * or, when the feed is not accessible, goes through ContentController's selection for that space;
 * an invalid space ends the link as an error.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.FilteredFeedFragment
import com.syrino.android.views.navigation.FragmentNavigator

class SpaceFeedLinkHandler(private val context: DeepLinkContext) : MNConsumer<SearchResultData>
{
    override fun acceptThrows(searchResult: SearchResultData)
    {
        openSpaceFeed(searchResult as SearchResultData)
    }

    fun openSpaceFeed(result: SearchResultData)
    {
        val spaceInfo = SpaceInfo(result)
        if (spaceInfo.isValid)
        {
            if (spaceInfo.isFeedAccessible) FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(spaceInfo))
            else ContentController.selectSpaceInfo(spaceInfo).go()

            // Both valid branches reach this success signal.
            context.signalSuccess()
        }
        else
        {
            // An invalid space produces an error signal with no CommandError attached.
            context.signalError()
        }
    }
}
