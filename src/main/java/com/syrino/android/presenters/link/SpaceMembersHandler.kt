/*
 * Wraps a fetched space in SpaceInfo and, only when isAnyOfTypes accepts type 1 or 2, opens its
 * members fragment on the given tab and reports success; otherwise it logs and reports an error.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.SpaceMembersFragment
import com.syrino.android.views.navigation.FragmentNavigator
import timber.log.Timber

internal class SpaceMembersHandler<T>(
    private val tabIndex : Int,
    private val context : DeepLinkContext)
  : MNConsumer<T> {

  override fun acceptThrows(t : T) {
    showSpaceMembers(t as SearchResultData)
  }

  fun showSpaceMembers(space : SearchResultData) {
    val spaceInfo = SpaceInfo(space)
    if (spaceInfo.isAnyOfTypes(1, 2)) {
      FragmentNavigator.showFragment(
          SpaceMembersFragment.newInstance(spaceInfo, spaceInfo.spaceTitle, tabIndex),
      )
      context.signalSuccess()
    } else {
      Timber.e("The space ID does not belong to a valid space type!")
      // Unlike the fetch error handlers, this error is signaled without a CommandError.
      context.signalError()
    }
  }
}
