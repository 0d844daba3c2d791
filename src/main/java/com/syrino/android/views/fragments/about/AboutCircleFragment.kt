/*
 * Builds the about screen for a space out of cards: a status header, a hosts and moderators
 * preview, description, about, manage and welcome-post cards, and finally either a plan carousel
 * or a plain bottom spacer. The two factories attach the space, and optionally the lite and
 * scrolled-to-bottom flags, as fragment arguments through HackUtil. Cards that need remote data
 * get a loader callback that calls NetworkPresenter. Each loader's failure path logs a warning and
 * passes an empty list, so the card receives a result either way.
 */
package com.syrino.android.views.fragments.about

import com.syrino.android.R
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.query.BundleQueryOptions
import com.syrino.android.models.data.query.MemberQueryOptions
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.fragments.GeneralMembersListFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation

import kotlin.jvm.JvmStatic

import timber.log.Timber

@PopupNavigation
class AboutCircleFragment: BaseAboutFragment<AboutCircleFragment>()
{
    companion object
    {
        /**
         * Creates new fragment with space injected
         */
        @JvmStatic
        fun create(spaceInfo: SpaceInfo) = AboutCircleFragment().apply {
            // Only the "space" entry is attached; unlike the three-argument overload, this one
            // sets no "lite" or "scrolled_to_bottom" entries.
            HackUtil.attachFragmentArgs(this, mapOf(
                    "space" to spaceInfo))
        }

        /**
         * Creates new fragment with space injected
         *
         * @param showLiteVersion - whether the lite version is shown
         * @param scrolledToBottom - whether the view starts scrolled to the bottom
         */
        @JvmStatic
        fun create(spaceInfo: SpaceInfo,
                   showLiteVersion: Boolean,
                   scrolledToBottom: Boolean) = AboutCircleFragment().apply {
            HackUtil.attachFragmentArgs(this, mapOf(
                    "space" to spaceInfo,
                    "lite" to showLiteVersion,
                    "scrolled_to_bottom" to scrolledToBottom))
        }
    }

    /**
     * Runs the base setup first, then adds this screen's cards.
     */
    override fun onSetupComponents() {
        super.onSetupComponents()
        setupHeader(BadgeModel.createStatusBadge(space, false))

        // The same filter drives both the preview fetch and the full list opened from the card, so
        // the two show the same members.
        val hostsQueryOptions = MemberQueryOptions.create("hosts_moderators")
        val hostsLabel = com.syrino.android.extensions.getString(R.string.hosts)

        // Members list
        addPresenceMembersCard(hostsLabel,
                space.hostCount,
                false,
                MNConsumer { consumer ->
                    NetworkPresenter.getSpaceAllMembers(
                            this,
                            space.spaceId,
                            FIRST_PAGE,
                            MAX_PAGE_COUNT,
                            null,
                            hostsQueryOptions,
                            MNConsumer { consumer.accept(it.items) },
                            MNConsumer {
                                // Passing an empty list on failure still completes the card's
                                // request.
                                Timber.w("Could not obtain hosts list: %s", it.message)
                                consumer.accept(ArrayList())
                            })
                },
                MNAction {
                    // Opens the full filtered member list under the same hosts label that the card
                    // shows.
                    FragmentNavigator.showFragment(GeneralMembersListFragment.forSpaceMembersFiltered(
                            hostsLabel,
                            space.spaceId,
                            hostsQueryOptions))
                })

        // Description
       val spaceTitle = space.spaceTitle
        addDescriptionCard(spaceTitle, space)

        // About
        addAboutCard(this.canSeeSpaceContent() && !isLiteVersion,
                0,
                1,
                2,
                3)

        addManageCard()
        addWelcomePostsCard()


        // The carousel appears only for a paid space that the user is not a member of, where the
        // suggested plan bundle type is multiple, and outside the lite version. A member of a paid
        // space, for example, goes straight to the spacer.
        if (space.isPaid && !space.isMember && space.isSuggestedPlanBundleTypeMultiple && !isLiteVersion) {
            // The loader receives the card's own consumer and fills it from the fetch; the
            // trailing action adds the bottom spacer, which the else branch adds directly.
            addBottomBundleCarouselCard(com.syrino.android.extensions.getString(R.string.get_access_with_plans),
                    MNConsumer<MNConsumer<List<BundleThinData>>> { bundleConsumer ->
                        val bundleQueryOptions = BundleQueryOptions()
                                .withSpaceIds(longArrayOf(space.spaceId))
                                .withSpaceTypes(arrayOf("Circle", "Course"))
                                .withInternalBundles()
                        // Limits the fetch to bundles tied to this space's id, with space types
                        // Circle and Course, and includes internal bundles.
                        NetworkPresenter.getBundles(
                                this, bundleQueryOptions,
                                MNConsumer { bundleListData -> bundleConsumer.accept(bundleListData.items) },
                                MNConsumer {
                                    Timber.w("Could not obtain bundle list: %s", it.message)
                                    // On failure the carousel gets an empty list rather than no
                                    // answer.
                                    bundleConsumer.accept(ArrayList())
                                })
                    },
                    MNAction { addBottomSpacer() })
        } else {
            addBottomSpacer()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
