/*
 * Completes a member deep link by opening a MessageFragment created from the fetched MemberData,
 * then signalling success to the DeepLinkContext; it never signals an error itself.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.json.data.MemberData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.MessageFragment
import com.syrino.android.views.navigation.FragmentNavigator

class MemberMessageHandler constructor(private val context: DeepLinkContext) : MNConsumer<MemberData>
{
    override fun acceptThrows(obj: MemberData)
    {
        showMessage(obj)
    }

    private fun showMessage(member: MemberData)
    {
        FragmentNavigator.showFragment(MessageFragment.create(member))
        context.signalSuccess()
    }
}
