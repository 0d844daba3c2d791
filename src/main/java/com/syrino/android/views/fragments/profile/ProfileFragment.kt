/*
 * Builds a member profile screen from a single user id argument. Setup shows a spinner, then
 * either refreshes the current user or fetches another member over the network. Either way it
 * loads the person's supplemental data before `populateProfile` runs. `populateProfile` appends
 * components top to bottom through the base-class builders and renders them once at the end.
 * Follow state and the choice between the owner's edit prompts and a visitor's view are read from
 * `User.current()`.
 */
package com.syrino.android.views.fragments.profile

import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getString as resourceString
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.configs.Config
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.Person
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.MemberData
import com.syrino.android.models.utils.ImgUtil
import com.syrino.android.models.utils.UrlUtil
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.dialogs.ViewImageDialog
import com.syrino.android.views.fragments.FilteredFeedFragment
import com.syrino.android.views.fragments.GeneralMembersListFragment
import com.syrino.android.views.fragments.MemberEventsListFragment
import com.syrino.android.views.fragments.MessageFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper
import timber.log.Timber

/**
 * The fragment's arguments carry only the user id; everything shown is loaded in
 * `onSetupComponents`.
 */
@PopupNavigation
class ProfileFragment : BaseProfileFragment<ProfileFragment>()
{
	companion object
	{
		// The current user's id is read when the fragment is created, so `onSetupComponents` later
		// takes the refresh branch for it.
		@JvmStatic fun createForCurrentUser() = createForUser(User.current().id)

		@JvmStatic fun createForUser(userId: Long) = ProfileFragment().also {
			// The key "user_id" must match the one read back by `getArgumentSafe` in
			// `onSetupComponents`.
			HackUtil.attachFragmentArg(it, "user_id", userId)
		}
	}

	//region Fragment Life Cycle
	override fun onDestroyView()
	{
		super.onDestroyView()
	}
	//endregion

	//region View Helpers
	override fun onSetupComponents()
	{
		super.onSetupComponents()

		// The container is cleared and given a spinner; `populateProfile` removes that spinner
		// before it adds real content.
		clearMainContainer()
		addSpinnerPlaceholder()

		// The id is -1 when the argument is absent.
		val userId = getArgumentSafe("user_id", -1L)

		// Both load branches feed this consumer. It waits for the supplemental data before
		// building the UI, because `populateProfile` reads lists such as circles, courses, topics
		// and events from the person.
		val populateConsumer = MNConsumer<Person> { person ->
			person.fetchAllSupplementalData(
				this,
				MNAction {
					populateProfile(person)
				},
				MNConsumer { error ->
					Timber.e("Failed to fetch supplemental user data: ${error.message}")
					DialogHelper.showErrorDialog(
						error.message,
						MNAction { }
					)
				}
			)
		}

		// Viewing your own profile refreshes `User.current()` first, then builds the `Person` from
		// it, so the screen shows its latest state.
		if (userId == User.current().id)
		{
			User.current().refresh(this, MNAction {
				Timber.d("Refreshed Current User. Populating UI...")
				populateConsumer.accept(User.current().buildPerson())
			}, MNConsumer { error ->
				Timber.e("Failed to refresh current user $userId: ${error.message}")
				DialogHelper.showErrorDialog(
					error.message,
					MNAction { }
				)
			})
		}
		else
		{
			// Any other member is fetched as `MemberData` and converted with `Person.create`.
			NetworkPresenter.getMember(
				this,
				userId,
				MNConsumer { memberData: MemberData ->
					Timber.d("Fetched Member $userId. Populating UI...")
					populateConsumer.accept(Person.create(memberData))
				},
				MNConsumer { error ->
					Timber.e("Failed to fetch the member $userId: ${error.message}")
					DialogHelper.showErrorDialog(
						error.message,
						MNAction { }
					)
				}
			)
		}
	}

	private fun populateProfile(person: Person)
	{
		removeSpinnerPlaceholder()

		if (person.hasBackgroundBitmap())
		{
			setBackgroundImage(person.backgroundImage!!)
		}

		// The avatar's flag is true only when viewing someone else whom the current user follows.
		// A tap opens a circle-cropped image sized to the screen width.
		addAvatar(person.avatarUrl, !person.isCurrentUser && User.current().hasFollowedMember(person.id))
			.setOnClickListener(MNConsumer { _ ->
				val avatarPath: String = ImgUtil.generateCircleImagePath(person.avatarUrl, Config.getScreenWidth())
				FragmentNavigator.showDialog(ViewImageDialog.createUsingUrl(avatarPath))
			})

		addText(person.fullName, 2097184, 1)

		// The segment title shows only when feature 111 is enabled and the title is not blank.
		if (Community.current()
				.isFeatureEnabled(111) && !person.segmentTitle.isNullOrBlank())
		{
			addText(person.segmentTitle, 4194337, 1)
				.withTopMarginRes(R.dimen.pixel_10dp)
		}

		if (person.isCurrentUser)
		{
			addButton(R.string.edit_profile) {
				showEditProfile()
			}
				.withTopMarginRes(R.dimen.pixel_28dp)
		}
		else
		{
			// The first button's label and its initial state both come from `hasFollowedMember`.
			// The second button opens a message to this person.
			addSplitButtons(
				if (User.current().hasFollowedMember(person.id)) resourceString(R.string.following) else resourceString(R.string.follow),
				resourceString(R.string.say_hello),
				User.current().hasFollowedMember(person.id),
				MNConsumer { component ->
					Timber.d("Tapped Follow/Following Button")
					val buttonComponent = component as ButtonComponent

					(buttonComponent.model as ButtonModel).markBusy()

					// Follow state is checked again on each tap rather than taken from when the
					// button was drawn, so the same button can follow and then unfollow.
					if (User.current().hasFollowedMember(person.id))
					{
						NetworkPresenter.unFollowUser(this,
							person.id,
							MNAction {
								Timber.d("Successfully un-followed user ${person.id}")

								(buttonComponent.model as ButtonModel).markIdle()
								(buttonComponent.model as ButtonModel).setTitle(resourceString(R.string.follow))

								// On success the title and style change together, so the button
								// matches the new follow state.
								buttonComponent.setStyle(214)
								buttonComponent.renderAndPopulate()
							},
							MNConsumer { error ->
								Timber.w("Could not un-follow user: ${error.message}")
								(buttonComponent.model as ButtonModel).markIdle()
								// On failure only the busy flag is cleared, so the title and style
								// stay as they were.
								buttonComponent.renderAndPopulate()
								DialogHelper.showErrorDialog(error.message)
							})
					}
					else
					{
						NetworkPresenter.followUser(this,
							person.id,
							MNAction {
								Timber.d("Successfully followed user ${person.id}")

								(buttonComponent.model as ButtonModel).markIdle()
								(buttonComponent.model as ButtonModel).setTitle(resourceString(R.string.following))

								buttonComponent.setStyle(123)
								buttonComponent.renderAndPopulate()
							},
							MNConsumer { error ->
								Timber.w("Could not follow user: ${error.message}")
								(buttonComponent.model as ButtonModel).markIdle()
								buttonComponent.renderAndPopulate()
								DialogHelper.showErrorDialog(error.message)
							})
					}
				},
				MNConsumer {
					Timber.d("Tapped Say Hello Button")
					FragmentNavigator.showFragment(MessageFragment.create(person))
				})
		}

		if (!person.miniBio.isNullOrBlank())
		{
			addText(person.miniBio, 3145728, 1)
				.withTopMarginRes(R.dimen.pixel_32dp)
		}
		else if (person.isCurrentUser)
		{
			// The add-bio prompt is hidden only when the community uses SSO and the mini bio is
			// locked. For example, isSSO false shows it regardless of the lock.
			if (!Community.current().isSSO || !Community.current().isSSOMiniBioLocked)
			{
				addLargePrompt(R.drawable.add_32, R.string.add_bio)
					.setOnClickListener { showEditProfile(1) }
			}
		}

		//Badge Groups
		val badgeList = ArrayList<BadgeModel>()

		// Ambassador Badge!
		val ambassadorBadge = BadgeModel.createAmbassadorBadge(person)
		// `createAmbassadorBadge` can return null, and then no ambassador badge is added.
		if (ambassadorBadge != null)
		{
			badgeList.add(ambassadorBadge)
		}

		if (!person.badge.isNullOrBlank())
		{
			badgeList.add(
				BadgeModel.createSimpleBadge(
					person.badge,
					Community.current().secondaryColor,
					getColor(R.color.white),
					false,
					3
				)
			)
		}

		// The badges group appears only if at least one badge was collected.
		if (!badgeList.isEmpty())
		{
			val ceremonialBadgeArray: Array<BadgeModel> = badgeList.toTypedArray()
			addBadgeGroup(R.string.badges, ceremonialBadgeArray)
		}

		// The activity group is always added. The owner is sent back to the profile fragment,
		// while visitors open a `UserFragment` for this person.
		addBadgeGroup(
			R.string.activity, arrayOf(
				BadgeModel.createProfileButtonBadge(
					text = resourceString(R.string.see_more_arrow)
				)),
			MNConsumer<BadgeModel> {
				if (person.isCurrentUser)
				{
					FragmentNavigator.popToProfileFragment()
				}
				else
				{
					FragmentNavigator.showFragment(UserFragment.create(person))
				}
			}
		)

		// Segments Badge - Make sure it is configured
		if (Community.current()
				.isFeatureEnabled(111))
		{

			val segmentBadgeList = ArrayList<BadgeModel>()

			// A customized segment becomes a badge with its title. An owner without one gets an
			// add badge instead.
			if (person.hasCustomizedSegment())
			{
				segmentBadgeList.add(
					BadgeModel.createProfileButtonBadge(
						text = person.segmentTitle
					)
				)
			}

			if (person.isCurrentUser && segmentBadgeList.isEmpty())
			{
				segmentBadgeList.add(
					BadgeModel.createProfileButtonBadge(
						R.drawable.add_24
					)
				)
			}

			if (!segmentBadgeList.isEmpty())
			{
				// Badges with a tag open the person's segment feed; any other badge opens edit tab
				// 2.
				addBadgeGroup(Community.current().segmentSiloName,
					segmentBadgeList.toTypedArray(),
					MNConsumer { badgeModel ->
						if (badgeModel!!.hasTag())
						{
							FragmentNavigator.showFragment(
								FilteredFeedFragment.newInstance(person.segmentSpace)
							)
						}
						else
						{
							showEditProfile(2)
						}
					})
			}
		}

		// Location Badge
		if (Community.current().isFeatureEnabled(10))
		{
			val hasLocation = !person.location.isNullOrBlank()
			val locationBadgeList = mutableListOf<BadgeModel>()

			var locationBadge : BadgeModel? = null
			var editBadge : BadgeModel? = null

			if (hasLocation)
			{
				// A guessed location uses a grey question icon; a set location uses the location
				// icon.
				locationBadge = if (person.isLocationGuessed)
				{
					BadgeModel.createProfileButtonBadge(
						R.drawable.poll_question_circle_16,
						person.location!!,
						iconColorOverride = getColor(R.color.grey_5)
					)
				}
				else
				{
					BadgeModel.createProfileButtonBadge(
						R.drawable.location_fill_16,
						person.location!!,
						iconColorOverride = getColor(R.color.color_5)
					)
				}

				locationBadgeList.add(locationBadge)
			}

			if (person.isCurrentUser)
			{
				// The owner always gets an edit badge: an add icon when there is no location, a
				// pencil when there is one.
				editBadge = BadgeModel.createProfileButtonBadge(
					if (locationBadgeList.isEmpty()) R.drawable.add_24  else R.drawable.pencil_24,
					iconColorOverride = getColor(if(!hasLocation) { R.color.white } else { R.color.grey_5 })
				)
				locationBadgeList.add(editBadge)
			}

			if (!locationBadgeList.isEmpty())
			{
				addBadgeGroup(R.string.location,
					locationBadgeList.toTypedArray()
				) {
					if (person.isCurrentUser)
					{
						// Taps are matched by identity against the two locals. For an owner with a
						// guessed location, the location badge opens tab 3 and the pencil opens
						// tab 31. Visitors' taps do nothing.
						when (it)
						{
							locationBadge ->
							{
								showEditProfile(
									if (person.isLocationGuessed)
										3 else 31)
							}
							editBadge ->
								showEditProfile(31)
						}
					}
				}

				if (person.isLocationGuessed)
				{
					// The guessed-location note is added only inside the non-empty group branch,
					// so it follows the location badges.
					addText(R.string.guessed_location_info, 4214784)
				}
			}
		}

		// Follow Counts Component
		if (person.followers > 0 || person.following > 0)
		{
			// The counts appear when either value is above zero. Followers open association list
			// 2, and following opens list 1.
			addFollowCounts(person.followers,
				person.following,
				{
					FragmentNavigator.showFragment(
						GeneralMembersListFragment.forAssociation(person.id, resourceString(R.string.followers), 2)
					)
				},
				{
					FragmentNavigator.showFragment(
						GeneralMembersListFragment.forAssociation(person.id, resourceString(R.string.following), 1)
					)
				})
		}

		// Personal Link Badges
		if (person.hasAnyWebLinks())
		{
			// Each non-blank link becomes an icon badge whose tag is the URL.
			val linkBadgeList = ArrayList<BadgeModel>()
			if (!person.websiteLink.isNullOrBlank())
			{
				linkBadgeList.add(
					BadgeModel.createProfileButtonBadge(
						R.drawable.link_24,
						tag = person.websiteLink
					)
				)
			}

			if (!person.facebookLink.isNullOrBlank())
			{
				linkBadgeList.add(
					BadgeModel.createProfileButtonBadge(
						R.drawable.facebook,
						tag = person.facebookLink
					)
				)
			}

			if (!person.linkedInLink.isNullOrBlank())
			{
				linkBadgeList.add(
					BadgeModel.createProfileButtonBadge(
						R.drawable.linkedin,
						tag = person.linkedInLink
					)
				)
			}

			val linkBadgeArray = linkBadgeList.toTypedArray()

			addBadgeGroup(R.string.personal_links, linkBadgeArray, MNConsumer<BadgeModel> { badge ->
				if (badge.hasTag() && badge.tag is String)
				{
					Timber.d("Tapped Badge with link: " + badge.tag)
					UrlUtil.handleUrl(badge.tag as String)
				}
			})
		}
		else if (person.isCurrentUser)
		{
			// An owner with no links gets a single pencil badge that opens edit tab 4.
			addBadgeGroup(R.string.personal_links,
				BadgeModel.createProfileButtonBadge(
					R.drawable.pencil_24
				),
				MNConsumer<BadgeModel> { showEditProfile(4) })
		}

		// Circles
		if (Community.current().isFeatureEnabled(120)
			&& !person.circleList.isEmpty())
		{
			// Circles, courses and topics are each gated by their own feature id and a non-empty
			// list. Each badge's tag is cast to `SpaceInfo` to open that space's feed.
			addSpacesBadgeGroup(Community.current().circleSiloPluralName, person.circleList,
				MNConsumer { badge ->
				Timber.d("Clicked Space Badge: ${badge?.text}")
				val space = badge!!.tag as SpaceInfo
				FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(space))
			})
		}

		// Courses
		if (Community.current().isFeatureEnabled(121)
			&& !person.courseList.isEmpty())
		{
			addSpacesBadgeGroup(Community.current().courseSiloPluralName, person.courseList,
				MNConsumer { badge ->
				Timber.d("Clicked Space Badge: ${badge?.text}")
				val space = badge!!.tag as SpaceInfo
				FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(space))
			})
		}

		// Topics
		if (Community.current().isFeatureEnabled(110)
			&& !person.topicsList.isEmpty())
		{
			addSpacesBadgeGroup(resourceString(R.string.topics), person.topicsList,
				MNConsumer { badge ->
					Timber.d("Clicked Space Badge: ${badge?.text}")
					val space = badge!!.tag as SpaceInfo
					FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(space))
				})
		}

		// Introduction
		if (!person.introduction.isNullOrBlank())
		{
			// The owner sees a titled prompt that opens edit tab 5 when there is no introduction.
			// Visitors see nothing in that case.
			addTitledText(R.string.introduction, person.introduction)
		}
		else if (person.isCurrentUser)
		{
			addSectionTitle(R.string.introduction)
			addLargePrompt(
				R.drawable.add_32,
				R.string.add_introduction
			) { showEditProfile(5) }
		}

		// Events
		addEvents(person.eventsList, MNAction {
			FragmentNavigator.showFragment(MemberEventsListFragment.create(person))
		})

		// All components above are only appended; this single `renderAndPopulate` call draws them
		// in order below a trailing spacer.
		addSpacer()
		renderAndPopulate()
	}
	//endregion

	private fun showEditProfile(tabPosition: Int = 0)
	{
		Timber.d("Launching Profile Edit UI...")
		FragmentNavigator.showFragment(ProfileEditFragment.create(tabPosition))
	}
}
