/*
 * Receives fetched announcement data as a consumer callback, opens an announcement fragment for it
 * through the fragment navigator, and then reports success to the shared deep-link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.json.data.AnnouncementData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.AnnouncementFragment
import com.syrino.android.views.navigation.FragmentNavigator

class AnnouncementLinkHandler(private val context: DeepLinkContext) : MNConsumer<AnnouncementData>
{
    override fun acceptThrows(value: AnnouncementData)
    {
        showAnnouncement(value as AnnouncementData)
    }

    fun showAnnouncement(announcement: AnnouncementData)
    {
        FragmentNavigator.showFragment(AnnouncementFragment.newInstance(announcement))
        // Success is signalled only after showFragment has returned.
        context.signalSuccess()
    }
}
