/*
 * Shows a fetched member list in a members list fragment built from its items, then reports
 * success to the deep link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.MemberList
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.MemberData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.GeneralMembersListFragment
import com.syrino.android.views.navigation.FragmentNavigator

internal class MembersListHandler<T>(
    private val context : DeepLinkContext)
  : MNConsumer<T> {

  override fun acceptThrows(t : T) {
    // Only ListData is checked at runtime; the MemberData element type is erased, so wrong
    // elements fail later when they are read.
    @Suppress("UNCHECKED_CAST")
    showMembersList(t as ListData<MemberData>)
  }

  fun showMembersList(listData : ListData<MemberData>) {
    FragmentNavigator.showFragment(GeneralMembersListFragment.fromPreFetchedList(MemberList(listData.items), ""))
    context.signalSuccess()
  }
}
