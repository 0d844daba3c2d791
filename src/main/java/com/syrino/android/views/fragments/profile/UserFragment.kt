/*
 * Shows one person's activity feed under a profile header, with a different screen for the
 * signed-in user than for any other member. onCreateView builds the fixed top bar, wires
 * pull-to-refresh, attaches the recycler view and UserHeader, and only then calls initialize().
 * Both fetchFeed and refreshFeed go through loadFeed, whose callbacks report to the base feed
 * class and stop the spinner. The shown person is read from the "person" fragment argument, which
 * the companion factories attach. UserHeader.populate uses adapter emptiness and
 * mHasLoadedAtLeastOnce to decide which empty-state content to show.
 */
package com.syrino.android.views.fragments.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.syrino.android.R
import com.syrino.android.extensions.paint
import com.syrino.android.models.FragmentModel
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.component.headers.FixedTitleHeaderModel
import com.syrino.android.models.data.Person
import com.syrino.android.models.data.User
import com.syrino.android.models.global.CoachmarksModel
import com.syrino.android.models.json.data.MemberData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.presenters.AppPresenter
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.utils.BroadcastUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.utils.DirtyFeedUtils
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent
import com.syrino.android.views.fragments.BaseFeedFragment
import com.syrino.android.views.fragments.PostFragment
import com.syrino.android.views.fragments.WebUiNavigator
import com.syrino.android.views.fragments.settings.SettingsRootFragment
import com.syrino.android.views.navigation.FeedNavigation
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.ui.AsyncCircularImageView
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.ui.MBRecyclerView
import com.syrino.android.views.utils.ViewHelper
import com.syrino.android.views.widgets.RecyclerViewHeader
import com.syrino.android.contexts.MBApplication

import timber.log.Timber

@FeedNavigation
class UserFragment : BaseFeedFragment() {

    /**
     * Assigned in onCreateView; isRefreshing and the loadFeed callbacks read it, so they must not
     * run before the view is created.
     */
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    /**
     * Re-reads the argument on every access rather than caching it, falling back to Person.empty()
     * when no "person" argument was attached.
     */
    private val person: Person
        get() = getArgumentSafe(
            "person",
            Person.empty()
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.user_fragment, container, false)

        // The signed-in user sees a fixed title, while another member's title is a template filled
        // with that member's first name.
        val title = if (person.isCurrentUser) {
            StringUtil.getString(R.string.your_profile)
        } else {
            StringUtil.getStringTemplate(R.string.users_activity, person.firstName)
        }

        val model = FixedTitleHeaderModel().setTitle(title)

        // Only the signed-in user gets the menu icon and the drawer-opening listener below; other
        // members get a back arrow and no left-button listener is set here.
        if (person.isCurrentUser) {
            model.setLeftButtonIcon(R.drawable.menu_show_24)
        } else {
            model.setLeftIconBackArrow()
        }

        val component = FixedTitleHeaderComponent(model)
            .setStyle(403)
            .setTitleOnClickListener {
                view.findViewById<MBRecyclerView>(R.id.userFeedRecyclerView).scrollToPosition(0)
            }
        if (person.isCurrentUser) {
            component.setLeftButtonOnClickListener {
                MBApplication.getMainActivity().openDrawer(true)
            }
        }
        component.attachRootView(
            view.findViewById(R.id.topBarLayout),
            inflater
        )
        component.renderAndPopulate()

        // The refresh gesture runs refreshFeed, which loads with refresh = true.
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        mSwipeRefreshLayout.setOnRefreshListener { refreshFeed() }

        // mRecyclerView and the header are both set before initialize() is called.
        mRecyclerView = view.findViewById(R.id.userFeedRecyclerView)
        setHeader(UserHeader())

        initialize()

        // The coachmark check runs only on the signed-in user's screen; marking it shown before
        // broadcasting means the "event:notification" broadcast with its empty Bundle goes out at
        // most once for that coachmark key.
        if (person.isCurrentUser &&
            CoachmarksModel.getInstance().shouldShowCoachmark("pref_bottom_bar_profile_tab_pulse")
        ) {
            CoachmarksModel.getInstance().markCoachmarkShown("pref_bottom_bar_profile_tab_pulse")
            BroadcastUtil.sendLocalBroadcast(
                "event:notification",
                Bundle()
            )
        }

        return view
    }


    override fun onResume() {
        super.onResume()
        // Reloads on return to the screen if DirtyFeedUtils judges the feed stale.
        DirtyFeedUtils.refreshFeedIfNeeded(this)
    }

    override fun isViewAvailable(): Boolean {
        // Reports availability from the fragment's current visibility.
        return isVisible
    }

    override fun onUpdateFragmentView(intent: Intent) {
        super.onUpdateFragmentView(intent)
        DirtyFeedUtils.refreshFeedIfNeeded(this)
        // After the possible refresh, the adapter redraws all rows; the safe call skips this when
        // no adapter exists yet.
        mAdapter?.notifyDataSetChanged()
    }

    override fun onCreateFragmentModel(): FragmentModel {
        // The signed-in user keeps the base fragment model; other members get one built with the
        // "members" name.
        return if (person.isCurrentUser) {
            super.onCreateFragmentModel()
        } else {
            FragmentModel(this, "members")
        }
    }

    override fun fetchFeed() {
        loadFeed(false)
    }

    override fun refreshFeed() {
        loadFeed(true)
    }

    override fun isRefreshing(): Boolean {
        return mSwipeRefreshLayout.isRefreshing
    }

    /**
     * A refresh passes null as the last argument, while a plain fetch passes mFeeds.maxPosition;
     * results arrive in mFeeds, and success and error both end with the spinner hidden.
     */
    private fun loadFeed(refresh: Boolean) {
        AppPresenter.getMemberFeed(
            this,
            person.id,
            mFeeds,
            {
                // Both callbacks clear the swipe spinner.
                onGetFeedSuccess()
                mSwipeRefreshLayout.isRefreshing = false
            },
            { error ->
                onGetFeedError(error)
                mSwipeRefreshLayout.isRefreshing = false
            },
            10,
            null,
            if (refresh) null else mFeeds.maxPosition
        )
    }

    /**
     * Inflate tints the arrows and the empty-state background, while populate binds this person's
     * data and decides which sections exist.
     */
    inner class UserHeader : RecyclerViewHeader {
        override fun inflate(inflater: LayoutInflater): View {
            // Inflated with no parent, so no parent layout params are applied here.
            val view = inflater.inflate(R.layout.user_fragment_header, null)

            view.findViewById<ImageView>(R.id.viewProfileArrow).paint(R.color.grey_6)
            view.findViewById<ImageView>(R.id.personalSettingsArrow).paint(R.color.grey_6)
            view.findViewById<ImageView>(R.id.purchasesArrow).paint(R.color.grey_6)
            view.findViewById<ImageView>(R.id.networkSettingsArrow).paint(R.color.grey_6)

            val linearLayout = view.findViewById<LinearLayout>(R.id.emptyActivityLayout)
            linearLayout.background.paint(R.color.grey_2)
            return view
        }

        /**
         * Every call sets the profile card, avatar and full name, then branches on whether the
         * person is the signed-in user.
         */
        override fun populate(view: View) {
            view.findViewById<CardView>(R.id.userProfileButton)
                .setOnClickListener {
                    Timber.d("Launching Profile for ${person.id}")
                    FragmentNavigator.showFragment(ProfileFragment.createForUser(person.id))
                }

            view.findViewById<AsyncCircularImageView>(R.id.userProfileAvatar)
                .load(person.avatarUrl)

            view.findViewById<CustomTextView>(R.id.userNameTextview)
                .run {
                    text = person.fullName
                }

            // The personal-settings card and the "your activity" label are toggled by
            // person.isCurrentUser.
            ViewHelper.toggleViews(
                person.isCurrentUser,
                view.findViewById<CardView>(R.id.personalSettingsButton),
                view.findViewById<CustomTextView>(R.id.yourActivityTextview)
            )

            // The member empty-activity text is removed up front and shown again only in the
            // other-member branch below, when that member's feed is empty.
            ViewHelper.removeViews(view.findViewById<CustomTextView>(R.id.memberEmptyActivityText))

            if (person.isCurrentUser) {
                view.findViewById<CardView>(R.id.personalSettingsButton)
                    .setOnClickListener {
                        FragmentNavigator.showFragment(SettingsRootFragment())
                    }

                // The purchases card appears only when the current user has purchases or
                // subscriptions; its launch callback does nothing.
                if (User.current().hasPurchasesOrSubscriptions()) {
                    ViewHelper.showViews(view.findViewById(R.id.purchasesButton))
                    view.findViewById<CardView>(R.id.purchasesButton)
                        .setOnClickListener {
                            PaymentController.launchPurchases {}
                        }
                } else {
                    ViewHelper.removeViews(view.findViewById(R.id.purchasesButton))
                }

                // The network-settings card appears only for a host and opens the network settings
                // web UI.
                if (User.current().isHost()) {
                    ViewHelper.showViews(view.findViewById(R.id.networkSettingsButton))
                    view.findViewById<CardView>(R.id.networkSettingsButton)
                        .setOnClickListener {
                            WebUiNavigator.inNetwork().settings().show()
                        }
                } else {
                    ViewHelper.removeViews(view.findViewById(R.id.networkSettingsButton))
                }

                // Requiring mHasLoadedAtLeastOnce keeps the empty state hidden while the adapter
                // is empty only because nothing has loaded yet: empty plus loaded shows it, empty
                // plus not loaded hides it.
                ViewHelper.toggleViews(
                    mAdapter.isEmpty && mHasLoadedAtLeastOnce,
                    view.findViewById<LinearLayout>(R.id.emptyActivityLayout)
                )

                // Under the same condition, a create-post button is built, rendered into
                // createPostButton, and opens PostFragment when clicked.
                if (mAdapter.isEmpty && mHasLoadedAtLeastOnce) {
                    val model = ButtonModel()
                    model.setTitle(StringUtil.getString(R.string.create_post))

                    val component = ButtonComponent(model)
                    component.setStyle(100)
                        .setOnClickListener {
                            FragmentNavigator.showFragment(PostFragment())
                        }
                    component.attachRootView(view.findViewById(R.id.createPostButton), layoutInflater)
                    component.renderAndPopulate()
                }
            } else {
                // For another member, an empty feed after a load shows a message naming their
                // first name.
                if (mAdapter.isEmpty && mHasLoadedAtLeastOnce) {
                    ViewHelper.showViews(view.findViewById<CustomTextView>(R.id.memberEmptyActivityText))
                    view.findViewById<CustomTextView>(R.id.memberEmptyActivityText)
                        .run {
                            text = StringUtil.getStringTemplate(
                                R.string.member_no_activity_yet_template,
                                person.firstName
                            )
                        }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(person: Person): UserFragment {
            val fragment = UserFragment()

            // Stores the person under "person", the same key the person getter reads.
            HackUtil.attachFragmentArg(
                fragment,
                "person",
                person
            )
            return fragment
        }

        @JvmStatic
        fun createForCurrentUser() = create(User.current().buildPerson())

        @JvmStatic
        fun createForMember(member: MemberData): UserFragment {
            // A member who is the signed-in user is routed to createForCurrentUser, so the Person
            // comes from User.current() rather than from the member data.
            if (User.current().isSelf(member)) {
                return createForCurrentUser()
            }
            return create(Person.create(member))
        }
    }
}
