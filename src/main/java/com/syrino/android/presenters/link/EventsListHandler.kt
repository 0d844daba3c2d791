/*
 * Turns a search result into a SpaceInfo and, when its type is one the events list accepts, opens
 * an EventsFragment with the given list type and a header built from the space title; otherwise it
 * reports failure to the DeepLinkContext.
 */
package com.syrino.android.presenters.link

import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.EventsFragment
import com.syrino.android.views.navigation.FragmentNavigator

class EventsListHandler constructor(private val listType: EventsFragment.EVENTS_LIST_TYPE,
                                    private val context: DeepLinkContext) : MNConsumer<SearchResultData>
{
    override fun acceptThrows(obj: SearchResultData)
    {
        showEvents(obj)
    }

    private fun showEvents(searchResultData: SearchResultData)
    {
        val info = SpaceInfo(searchResultData)
        // Only types 1, 2 or 3 pass; any other type shows no fragment and calls signalError with
        // no argument, so no CommandError reaches the context.
        if (info.isAnyOfTypes(1, 2, 3))
        {
            FragmentNavigator.showFragment(EventsFragment.newInstance(info, getStringTemplate(R.string.events_in_template, info.spaceTitle), listType))
            context.signalSuccess()
        }
        else
        {
            context.signalError()
        }
    }
}
