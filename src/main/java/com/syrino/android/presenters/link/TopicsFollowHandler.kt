/*
 * Opens the topics-follow screen for a space built from a search result, but only for space types
 * 1 or 2; other types are logged and reported as an error without a CommandError.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.TopicsFollowFragment
import com.syrino.android.views.navigation.FragmentNavigator

import timber.log.Timber

class TopicsFollowHandler constructor(private val context: DeepLinkContext) : MNConsumer<SearchResultData>
{
    override fun acceptThrows(obj: SearchResultData)
    {
        showTopicsFollow(obj)
    }

    private fun showTopicsFollow(result: SearchResultData)
    {
        val info = SpaceInfo(result)
        // For example, a result whose SpaceInfo has type 3 takes the else branch here, even though
        // the events handler accepts type 3.
        if (info.isAnyOfTypes(1, 2))
        {
            FragmentNavigator.showFragment(TopicsFollowFragment.newInstance(info))
            context.signalSuccess()
        }
        else
        {
            Timber.e("The space ID does not belong to a valid space type!")
            context.signalError()
        }
    }
}
