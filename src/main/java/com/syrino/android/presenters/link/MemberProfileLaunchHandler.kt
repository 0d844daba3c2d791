/*
 * Completes a member deep link by logging the member id at debug level, opening a ProfileFragment
 * created for that id, then signalling success; only the MemberData's id is used.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.json.data.MemberData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.profile.ProfileFragment
import com.syrino.android.views.navigation.FragmentNavigator

import timber.log.Timber

class MemberProfileLaunchHandler constructor(private val context: DeepLinkContext) : MNConsumer<MemberData>
{
    override fun acceptThrows(obj: MemberData)
    {
        showProfile(obj)
    }

    private fun showProfile(member: MemberData)
    {
        Timber.d("Launching Member Profile %s", member.id)
        FragmentNavigator.showFragment(ProfileFragment.createForUser(member.id))
        context.signalSuccess()
    }
}
