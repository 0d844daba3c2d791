/*
 * Takes a search result, wraps it in a SpaceInfo and opens the discovery fragment for that space,
 * then signals success to the deep-link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.DiscoveryFragment
import com.syrino.android.views.navigation.FragmentNavigator

class DiscoveryLinkHandler(private val context: DeepLinkContext) : MNConsumer<SearchResultData>
{
    override fun acceptThrows(spaceInfo: SearchResultData)
    {
        showDiscovery(spaceInfo as SearchResultData)
    }

    fun showDiscovery(spaceInfo: SearchResultData)
    {
        // DiscoveryFragment.newInstance is given a SpaceInfo built from the result, not the raw
        // search result itself.
        FragmentNavigator.showFragment(DiscoveryFragment.newInstance(SpaceInfo(spaceInfo)))
        context.signalSuccess()
    }
}
