/*
 * Builds the about screen for a course space, made of a status-badge header, a course material
 * text card, an instructor preview card, the shared description, about, manage and welcome-post
 * cards, and finally either a plan carousel or a bottom spacer. Cards are added in the order of
 * the calls in onSetupComponents. Instructors and plan bundles are loaded on request: the card
 * hands over a consumer, a loader object starts the network call, and a success or failure handler
 * passes a list back. The failure handlers pass an empty list, so the consumer gets a list back
 * whether the request succeeds or fails.
 */
package com.syrino.android.views.fragments.about

import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.query.BundleQueryOptions
import com.syrino.android.models.data.query.MemberQueryOptions
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.MemberData
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.CourseHelper
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.fragments.GeneralMembersListFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import timber.log.Timber

@PopupNavigation
class AboutCourseFragment : BaseAboutFragment<AboutCourseFragment>()
{
  companion object
  {
    // Attaches only the space, so the lite and scrolled-to-bottom arguments stay unset.
    @JvmStatic
    fun create(spaceInfo: SpaceInfo): AboutCourseFragment
    {
      val fragment = AboutCourseFragment()
      HackUtil.attachFragmentArgs(fragment, mapOf("space" to spaceInfo))
      return fragment
    }

    @JvmStatic
    fun create(spaceInfo: SpaceInfo, showLiteVersion: Boolean, scrolledToBottom: Boolean): AboutCourseFragment
    {
      val fragment = AboutCourseFragment()
      HackUtil.attachFragmentArgs(fragment, mapOf(
          "space" to spaceInfo,
          "lite" to showLiteVersion,
          "scrolled_to_bottom" to scrolledToBottom
      ))
      return fragment
    }
  }

  override fun onSetupComponents()
  {
    // Runs the base setup before any card of this screen is added.
    super.onSetupComponents()

    setupHeader(BadgeModel.createStatusBadge(space,false))

    addCardedComponent(getStringTemplate(R.string.course_material), TextComponent.create(space.course.summaryDescription , 3211536).withDefaultLeftRightMargins())

    // Instructor cards

    val options = MemberQueryOptions.create("instructors")
    // The same plural name titles both the preview card and the full list it opens.
    val pluralNameInstructor = space.course.instructorSilo.pluralName
    // The trailing lambda opens the full member list with the same "instructors" options that the
    // loader uses, so the preview and the full list share one filter.
    addPresenceMembersCard(pluralNameInstructor,CourseHelper.getInstructorCount(space.course),false,
        InstructorsLoader(this, options)) {
      FragmentNavigator.showFragment(
          GeneralMembersListFragment
              .forSpaceMembersFiltered(pluralNameInstructor, space.spaceId, options))
    }

    addDescriptionCard(space.spaceTitle, space)
    addAboutCard(
        canSeeSpaceContent() && !isLiteVersion, 0, 1, 2,
        3)
    addManageCard()
    addWelcomePostsCard()

    // Plan cards

    if (space.isPaid() && !space.isMember() && space.isSuggestedPlanBundleTypeMultiple() && !isLiteVersion)
    {
      // The carousel is added only for a paid space that the user is not a member of, whose
      // suggested plan bundle type is multiple, outside the lite version. The other three cases
      // fall to the plain spacer in the else branch. Here the spacer is passed as the last
      // argument instead.
      addBottomBundleCarouselCard(com.syrino.android.extensions.getString(R.string.get_access_with_plans), { callback: MNConsumer<List<BundleThinData>> ->
        val bundleOptions = BundleQueryOptions()
            .withSpaceIds(longArrayOf(space.spaceId))
            .withSpaceTypes(arrayOf("Circle", "Course"))
            .withInternalBundles()
        // Asks only for bundles tied to this space id, of the Circle and Course space types, with
        // internal bundles included. Both handlers answer through the same callback.
        NetworkPresenter.getBundles(this, bundleOptions, BundlesSuccess(callback), BundlesFailure(callback)) }, { addBottomSpacer() })
    }
    else
    {
      addBottomSpacer()
    }
  }

  /**
   * Receives the card's consumer through acceptThrows and starts the instructor request for the
   * fragment's space.
   */
  private class InstructorsLoader(fragment: AboutCourseFragment, private val options: MemberQueryOptions) : MNConsumer<MNConsumer<List<MemberData>>>
  {
    private val fragment: AboutCourseFragment = fragment

    override fun acceptThrows(callback: MNConsumer<List<MemberData>>)
    {
      loadMembers(callback)
    }

    fun loadMembers(callback: MNConsumer<List<MemberData>>)
    {
      // Passes 1 and 10 as the paging arguments and null in the slot where the network screen also
      // passes null. Both handlers share the one callback.
      NetworkPresenter.getSpaceAllMembers(this.fragment, this.fragment.space.spaceId, 1, 10,null,this.options, MembersSuccess(this.fragment, this, callback), MembersFailure(this.fragment, this, callback))
    }
  }

  private class MembersSuccess(fragment: AboutCourseFragment, loader: InstructorsLoader,  callback: MNConsumer<List<MemberData>>) : MNConsumer<ListData<MemberData>>
  {
    private val fragment: AboutCourseFragment = fragment
    private val loader: InstructorsLoader = loader
    private val callback: MNConsumer<List<MemberData>> = callback

    override fun acceptThrows(response: ListData<MemberData>)
    {
      onMembersLoaded(response)
    }

    /**
     * Passes on only the items of the ListData and drops its wrapper.
     */
    fun onMembersLoaded(memberList: ListData<MemberData>)
    {
      callback.accept(memberList.items)
    }
  }

  private class MembersFailure(fragment: AboutCourseFragment, loader: InstructorsLoader, callback: MNConsumer<List<MemberData>>) : MNConsumer<CommandError>
  {
    private val fragment: AboutCourseFragment = fragment
    private val loader: InstructorsLoader = loader
    private val callback: MNConsumer<List<MemberData>> = callback

    override fun acceptThrows(error: CommandError)
    {
      onMembersError(error)
    }

    fun onMembersError(error: CommandError)
    {
      // Logs the error at warning level and then answers with an empty list, so the card gets a
      // list even when the request fails.
      Timber.w("Could not obtain hosts list: %s", error.message)
      callback.accept(ArrayList<MemberData>())
    }
  }

  private class BundlesSuccess(callback: MNConsumer<List<BundleThinData>>) : MNConsumer<ListData<BundleThinData>>
  {
    private val callback: MNConsumer<List<BundleThinData>> = callback

    override fun acceptThrows(response: ListData<BundleThinData>)
    {
      onBundlesLoaded(response)
    }

    /**
     * Unwraps the page to its items for the carousel callback.
     */
    fun onBundlesLoaded(bundleList: ListData<BundleThinData>)
    {
      callback.accept(bundleList.items)
    }
  }

  private class BundlesFailure(callback: MNConsumer<List<BundleThinData>>) : MNConsumer<CommandError>
  {
    private val callback: MNConsumer<List<BundleThinData>> = callback

    override fun acceptThrows(error: CommandError)
    {
      onBundlesError(error)
    }

    fun onBundlesError(error: CommandError)
    {
      // Logs the error and hands back an empty list so the carousel request still gets an answer.
      Timber.w("Could not obtain bundle list: %s", error.message)
      callback.accept(ArrayList<BundleThinData>())
    }
  }
}
