/*
 * Builds a short about screen for a topic with only a header and a description card. It also
 * exposes the space that owns the topic. When that owning space is missing, both at creation and
 * when reading the argument, it falls back to a SpaceInfo for the current community.
 */
package com.syrino.android.views.fragments.about

import com.syrino.android.extensions.iff
import com.syrino.android.extensions.isNull
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.navigation.PopupNavigation

@PopupNavigation
class AboutTopicFragment : BaseAboutFragment<AboutTopicFragment>()
{
  companion object
  {
    @JvmStatic
    fun create(spaceInfo: SpaceInfo, owningSpace: SpaceInfo?): AboutTopicFragment
    {
      val fragment = AboutTopicFragment()
      // A null owning space is replaced at creation by the current community's SpaceInfo.
      HackUtil.attachFragmentArgs(fragment, mapOf(
          "space" to spaceInfo,
          "owning_space" to iff(owningSpace.isNull, SpaceInfo.createFromCurrentCommunity(), owningSpace)
      ))
      return fragment
    }
  }

  /**
   * Reads the argument once, on first access, and falls back to the current community if the key
   * is absent.
   */
  private val owningSpaceLazy = lazy {
    getArgumentSafe(
      "owning_space", SpaceInfo.createFromCurrentCommunity()
    )
  }

  override fun onSetupComponents()
  {
    super.onSetupComponents()

    setupHeader(BadgeModel.createStatusBadge(space,false))

    addDescriptionCard(space.spaceTitle, space)
    addBottomSpacer()
  }

  val owningSpace: SpaceInfo get()
  {
    return owningSpaceLazy.value
  }
}
