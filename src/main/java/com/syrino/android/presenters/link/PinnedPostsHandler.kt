/*
 * Shows the fetched space's posts filtered to the context's pinned type, then reports success to
 * the deep link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.FilteredPostsFragment
import com.syrino.android.views.navigation.FragmentNavigator

internal class PinnedPostsHandler<T>(
    private val context : DeepLinkContext)
  : MNConsumer<T> {

  override fun acceptThrows(t : T) {
    showPinnedPosts(t as SearchResultData)
  }

  fun showPinnedPosts(space : SearchResultData) {
    val spaceInfo = SpaceInfo(space)
    // The context's pinnedType must be set before this runs; a null value throws
    // NullPointerException and success is never signaled.
    val pinnedType : String = context.pinnedType!!
    FragmentNavigator.showFragment(FilteredPostsFragment.createForPinnedType(spaceInfo, pinnedType))
    context.signalSuccess()
  }
}
