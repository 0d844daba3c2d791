/*
 * Builds the about screen for the network. It takes no space argument and reads `space` from the
 * base fragment. Members get a hosts-and-moderators card, whose list is fetched through loadHosts
 * with HostsSuccess or HostsFailure. Those handlers answer the card's callback with the items, or
 * with an empty list on error. The description, about, manage and welcome cards follow. An
 * ambassador card appears only for members who can invite, and a bottom spacer always comes last.
 */
package com.syrino.android.views.fragments.about

import com.syrino.android.R
import com.syrino.android.models.data.query.MemberQueryOptions
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.MemberData
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.specialized.AmbassadorCardComponent
import com.syrino.android.views.fragments.GeneralMembersListFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import timber.log.Timber

@PopupNavigation
class AboutNetworkFragment : BaseAboutFragment<AboutNetworkFragment>()
{
  companion object
  {
    // Attaches only the lite and scrolled-to-bottom flags, with no space key.
    @JvmStatic
    fun create(showLiteVersion: Boolean, scrolledToBottom: Boolean): AboutNetworkFragment
    {
      val fragment = AboutNetworkFragment()
      HackUtil.attachFragmentArgs(fragment, mapOf(
          "lite" to showLiteVersion,
          "scrolled_to_bottom" to scrolledToBottom
      ))
      return fragment
    }
  }

  override fun onSetupComponents()
  {
    super.onSetupComponents()

    setupHeader(BadgeModel.createStatusBadge(space,false))

    // Non-members get no hosts card at all.
    if (isMember)
    {
      val options = MemberQueryOptions.create("hosts_moderators")
      val pluralNameHostsAndModerators = com.syrino.android.extensions.getString(R.string.hosts_and_moderators)
      // The card count comes from space.hostCount, while its preview list is filtered by
      // "hosts_moderators".
      addPresenceMembersCard(pluralNameHostsAndModerators,space.hostCount,false,
          { callback -> loadHosts(callback) }) {
        FragmentNavigator.showFragment(
            GeneralMembersListFragment.forSpaceMembersFiltered(pluralNameHostsAndModerators, space.spaceId, options))
      }
    }

    addDescriptionCard(space.spaceTitle, space)
    addAboutCard(canSeeSpaceContent() && !isLiteVersion, 1, 2,
        3)
    addManageCard()

    // Needs both membership and invite rights on the space.
    if (isMember && this.space.canInvite())
    {
      addBodyComponent(AmbassadorCardComponent())
    }

    addWelcomePostsCard()
    addBottomSpacer()
  }

  private fun loadHosts(callback: MNConsumer<List<MemberData>>)
  {
    // Builds a fresh "hosts_moderators" options object that matches the filter of the card's full
    // list.
    NetworkPresenter.getSpaceAllMembers(this,space.spaceId, FIRST_PAGE, MAX_PAGE_COUNT,null, MemberQueryOptions.create("hosts_moderators"), HostsSuccess(this, callback), HostsFailure(this, callback))
  }

  private class HostsSuccess(fragment: AboutNetworkFragment, callback: MNConsumer<List<MemberData>>) : MNConsumer<ListData<MemberData>>
  {
    private val fragment: AboutNetworkFragment = fragment
    private val callback: MNConsumer<List<MemberData>> = callback

    override fun acceptThrows(response: ListData<MemberData>)
    {
      onHostsLoaded(response)
    }

    fun onHostsLoaded(memberList: ListData<MemberData>)
    {
      callback.accept(memberList.items)
    }
  }

  private class HostsFailure(fragment: AboutNetworkFragment, callback: MNConsumer<List<MemberData>>) : MNConsumer<CommandError>
  {
    private val fragment: AboutNetworkFragment = fragment
    private val callback: MNConsumer<List<MemberData>> = callback

    override fun acceptThrows(error: CommandError)
    {
      onHostsError(error)
    }

    fun onHostsError(error: CommandError)
    {
      // Logs the error and answers with an empty list so the card still gets a result.
      Timber.w("Could not obtain host and moderator list: %s", error.message)
      callback.accept(ArrayList<MemberData>())
    }
  }
}
