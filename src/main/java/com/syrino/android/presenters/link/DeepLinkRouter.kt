/*
 * Maps app deep-link routes to screens. Each function in the companion object carries an
 * MNDeepLink route pattern whose "{name}" and "(name)" placeholders use the same names as the
 * field constants declared first, and it receives a DeepLinkContext that exposes the matching
 * values. A typical handler logs, then does one of two things: it shows a fragment directly and
 * calls signalSuccess, or it starts an asynchronous fetch through NetworkPresenter,
 * ContentController, PlanAboutLauncher, PaymentUtils or PaymentController and passes the context
 * to separate success and error objects instead of signalling itself. Many space routes first test
 * spaceIdSameAsNetworkId, treating a space id equal to the network id as the network's own top
 * level and skipping the fetch. A few routes only forward to another handler, so two patterns
 * share one behavior.
 */
package com.syrino.android.presenters.link

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.models.global.AppModel
import com.syrino.android.models.global.FeedQueryCache
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.PlanAboutLauncher
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.ExternalServiceHelper
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.fragments.AmbassadorFragment
import com.syrino.android.views.fragments.DiscoveryFragment
import com.syrino.android.views.fragments.EventsFragment
import com.syrino.android.views.fragments.FilteredPostsFragment
import com.syrino.android.views.fragments.GroupsFragmentBuilder
import com.syrino.android.views.fragments.PostFragment
import com.syrino.android.views.fragments.SpaceMembersFragment
import com.syrino.android.views.fragments.TopicsFollowFragment
import com.syrino.android.views.fragments.WebUiNavigator
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.fragments.settings.SettingsRootFragment
import com.syrino.android.views.navigation.FragmentNavigator
import timber.log.Timber

/**
 * Has no instance members. Every route handler lives in the companion object as a JvmStatic
 * function, so callers reach the handlers without creating a DeepLinkRouter.
 */
class DeepLinkRouter
{
    companion object
    {
        // Placeholder names used inside route patterns. Each one appears in an MNDeepLink pattern
        // wrapped by FIELD_REQUIRED or FIELD_OPTIONAL; for example, NETWORK_ID appears inside
        // "spaces/{network_id}".
        const val NETWORK_ID = "network_id"
        const val BUNDLE_ID = "bundle_id"
        const val SPACE_ID = "space_id"
        const val TAB_TYPE = "tab_type"
        const val USER_ID = "user_id"
        const val POST_TYPE = "post_type"
        const val PINNED_TYPE = "pinned_type"
        const val POST_ID = "post_id"
        const val COMMENT_ID = "comment_id"
        const val TOPIC_ID = "topic_id"
        const val NOTIFICATION_ID = "notification_id"
        const val ANNOUNCEMENT_ID = "announcement_id"
        // Segment delimiter of the route patterns, as in "spaces/{network_id}/posts/{post_id}".
        const val PATH_SEPARATOR = "/"
        // The settings routes end in this token, and their handlers read context.wildcardPath,
        // which launchSettingsNetwork and launchSettingsSpace allow to be empty.
        const val WILDCARD = "*"
        // Format for a required placeholder: String.format(FIELD_REQUIRED, SPACE_ID) gives
        // "{space_id}", the form used in "spaces/{network_id}/spaces/{space_id}".
        const val FIELD_REQUIRED = "{%s}"
        // Format for an optional placeholder: String.format(FIELD_OPTIONAL, TAB_TYPE) gives
        // "(tab_type)". This is the form used by the members, circles, courses, events and invite
        // routes, whose handlers all accept a null tabType.
        const val FIELD_OPTIONAL = "(%s)"

        // The four wrapper characters produced by FIELD_REQUIRED and FIELD_OPTIONAL. Trimming them
        // from "{post_id}" or "(tab_type)" leaves the bare names "post_id" and "tab_type".
        val FIELD_TRIM = arrayOf('{', '}', '(', ')')

        // The nine id names in "{name}" form, built once when the companion is initialized. The
        // order matches ALL_OPTIONAL_ID_FIELDS, so index i names the same field in both arrays;
        // index 1 is "{space_id}" here and "(space_id)" there.
        val ALL_REQUIRED_ID_FIELDS: Array<String> = arrayOf(
            String.format(FIELD_REQUIRED, NETWORK_ID),
            String.format(FIELD_REQUIRED, SPACE_ID),
            String.format(FIELD_REQUIRED, TOPIC_ID),
            String.format(FIELD_REQUIRED, BUNDLE_ID),
            String.format(FIELD_REQUIRED, USER_ID),
            String.format(FIELD_REQUIRED, POST_ID),
            String.format(FIELD_REQUIRED, COMMENT_ID),
            String.format(FIELD_REQUIRED, ANNOUNCEMENT_ID),
            String.format(FIELD_REQUIRED, NOTIFICATION_ID)
        )

        // The same nine id names in "(name)" form, so an id can be marked optional in a pattern
        // and still be recognized.
        val ALL_OPTIONAL_ID_FIELDS: Array<String> = arrayOf(
            String.format(FIELD_OPTIONAL, NETWORK_ID),
            String.format(FIELD_OPTIONAL, SPACE_ID),
            String.format(FIELD_OPTIONAL, TOPIC_ID),
            String.format(FIELD_OPTIONAL, BUNDLE_ID),
            String.format(FIELD_OPTIONAL, USER_ID),
            String.format(FIELD_OPTIONAL, POST_ID),
            String.format(FIELD_OPTIONAL, COMMENT_ID),
            String.format(FIELD_OPTIONAL, ANNOUNCEMENT_ID),
            String.format(FIELD_OPTIONAL, NOTIFICATION_ID)
        )

        // The three non-id names in "{name}" form. These hold words rather than identifiers;
        // tabType, for instance, is compared with "nearby", "newest" and "yours" further down.
        val ALL_REQUIRED_STRING_FIELDS: Array<String> = arrayOf(
            String.format(FIELD_REQUIRED, TAB_TYPE),
            String.format(FIELD_REQUIRED, POST_TYPE),
            String.format(FIELD_REQUIRED, PINNED_TYPE)
        )

        // Optional forms of the same three names, in the same order as ALL_REQUIRED_STRING_FIELDS.
        val ALL_OPTIONAL_STRING_FIELDS: Array<String> = arrayOf(
            String.format(FIELD_OPTIONAL, TAB_TYPE),
            String.format(FIELD_OPTIONAL, POST_TYPE),
            String.format(FIELD_OPTIONAL, PINNED_TYPE)
        )

        // Array plus keeps order, so this holds 18 entries: the 9 required id forms followed by
        // the 9 optional ones.
        val ALL_ID_FIELDS: Array<String> = ALL_REQUIRED_ID_FIELDS + ALL_OPTIONAL_ID_FIELDS

        // 3 required plus 3 optional gives 6 entries.
        val ALL_STRING_FIELDS: Array<String> = ALL_REQUIRED_STRING_FIELDS + ALL_OPTIONAL_STRING_FIELDS

        // 18 id forms plus 6 string forms gives 24 tokens, which covers every placeholder form
        // this object builds.
        val ALL_FIELDS: Array<String> = ALL_ID_FIELDS + ALL_STRING_FIELDS

        // 12 entries, all in "(name)" style: the 9 optional id forms followed by the 3 optional
        // string forms.
        val ALL_OPTIONAL_FIELDS: Array<String> = ALL_OPTIONAL_ID_FIELDS + ALL_OPTIONAL_STRING_FIELDS

        //region Networks
        //-----------------------------------------

        @JvmStatic
        @MNDeepLink("spaces/{network_id}", requireAppReady = false)
        fun launchNetwork(context: DeepLinkContext)
        {
            // Drops any link held by DeepLinkManager's deferred slot, then reports success. This
            // route, launchNewNetwork and launchPlanAboutExternal are the only ones that set
            // requireAppReady to false; the rest leave it unset.
            DeepLinkManager.clearDeferredLink()
            context.signalSuccess()
        }

        // Starts the onboarding flow for creating a network and reports success at once, without
        // waiting for that flow to end.
        @JvmStatic
        @MNDeepLink("spaces/new", requireAppReady = false)
        fun launchNewNetwork(context: DeepLinkContext)
        {
            Timber.d("Launching New Network Flow...")
            OnboardingManager.getInstance().beginCreateNewNetwork()
            context.signalSuccess()
        }

        //-----------------------------------------
        //endregion Networks

        //region Spaces
        //-----------------------------------------

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}")
        fun launchSpace(context: DeepLinkContext)
        {
            // When the ids match, the main feed satisfies the link with no network call. Otherwise
            // the space is fetched with the link's referral and invite tokens, and in that branch
            // this method leaves signalling to the objects that receive the context.
            Timber.d("Launching Space %s...", context.spaceId)
            if(context.spaceIdSameAsNetworkId())
            {
                Timber.d("Space ID is the same as Network ID. Popping to Main Feed...")
                FragmentNavigator.popToMainFeedFragment()
                context.signalSuccess()
            }
            else
            {
                // The current fragment is cast to SubscriptionHandler and passed first, the
                // pattern every NetworkPresenter call here follows; if it does not implement that
                // type, the cast throws ClassCastException before any fetch. spaceId!! throws
                // NullPointerException when the context has no space id.
                NetworkPresenter.getSpace(
                    FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                    context.spaceId!!,
                    context.referralTokenParam,
                    context.inviteTokenParam,
                    SpaceFeedLinkHandler(context),
                    SpaceFetchFailureLogger(context)
                )
            }
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/about")
        fun launchSpaceAbout(context: DeepLinkContext)
        {
            Timber.d("Launching Space About for Space %s...", context.spaceId)
            // Goes through ContentController even when the space id equals the network id. The
            // chain only records the selection and handlers; go() is what starts the work, so it
            // must come last.
            ContentController
                .selectSpaceId(context.spaceId!!)
                .withSuccessHandler(SuccessAction(context))
                .withErrorHandler(AboutLaunchErrorHandler(context))
                .go()
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/feed")
        fun launchSpaceFeed(context: DeepLinkContext)
        {
            Timber.d("Launching Space Feed for %s...", context.spaceId)
            // Repeats the check from launchSpace so the network case pops to the main feed without
            // a fetch. The else branch re-enters launchSpace, whose own check fails again and
            // leads to the fetch with tokens.
            if(context.spaceIdSameAsNetworkId())
            {
                Timber.d("Space ID is the Network ID. Showing Main Feed...")
                FragmentNavigator.popToMainFeedFragment()
                context.signalSuccess()
            }
            else
            {
                Timber.d("Redirecting to Launch Space...")
                launchSpace(context)
            }
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/chat")
        fun launchSpaceChat(context: DeepLinkContext)
        {
            Timber.d("Launching Space Chat for %s...", context.spaceId)
            // Built before the branch so both paths hand a SpaceInfo to one WebUiLaunchHandler:
            // directly here for the current community, or wrapped by SpaceResultConsumer after a
            // fetch.
            val handoffHandler = WebUiLaunchHandler(context)
            if(context.spaceIdSameAsNetworkId())
            {
                Timber.d("Space ID is the Network ID. Showing Main Chat...")
                // Called synchronously, so success is signalled only after accept returns.
                handoffHandler.accept(SpaceInfo.createFromCurrentCommunity())
                context.signalSuccess()
            }
            else
            {
                // Unlike launchSpace, this passes null in both token positions, so a chat link
                // never forwards referral or invite values.
                NetworkPresenter.getSpace(
                    FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                    context.spaceId!!,
                    null,
                    null,
                    SpaceResultConsumer(handoffHandler, context),
                    SpaceFetchErrorHandler(context)
                )
            }
        }

        //-----------------------------------------
        //endregion Spaces

        //region Topics
        //-----------------------------------------

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/topics/{topic_id}")
        fun launchTopic(context: DeepLinkContext)
        {
            Timber.d("Launching Topic %s...", context.topicId)
            // Fetches by topic id alone. The space id in the route is neither logged nor passed,
            // so any space segment reaches the same topic.
            NetworkPresenter.getTopic(
                FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                context.topicId!!,
                TopicNavigationHandler(context),
                TopicFetchErrorHandler(context)
            )
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/topics")
        fun launchTopicList(context: DeepLinkContext)
        {
            Timber.d("Launching Topic List...")
            // For the network itself, TopicsFollowFragment opens with no arguments. For any other
            // space, the fetched result goes to TopicsFollowHandler.
            if(context.spaceIdSameAsNetworkId())
            {
                Timber.d("Space ID is the Network ID. Showing Main Topic List...")
                FragmentNavigator.showFragment(TopicsFollowFragment())
                context.signalSuccess()
            }
            else
            {
                NetworkPresenter.getSpace(
                    FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                    context.spaceId!!,
                    null,
                    null,
                    TopicsFollowHandler(context),
                    SpaceFetchFailureHandler(context)
                )
            }
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/topics/new")
        fun launchNewTopic(context: DeepLinkContext)
        {
            Timber.d("Launching New Topic UI...")
            // Unlike launchNewArticle and launchNewEvent, this passes success and failure actions
            // to show and does not signal here, so those actions report the outcome.
            WebUiNavigator
                .inNetwork()
                .createTopic()
                .show(
                    WebUiSuccessAction(context),
                    WebUiFailureAction(context)
                )
        }

        //-----------------------------------------
        //endregion Topics

        //region Member
        //-----------------------------------------

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/members/{user_id}")
        fun launchMember(context: DeepLinkContext)
        {
            Timber.d("Launching Member Profile UI for user %s...", context.userId)
            // Fetches the member by user id only; the network id from the route is not passed.
            NetworkPresenter.getMember(
                FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                context.userId!!,
                MemberProfileHandler(context),
                MemberFetchErrorHandler(context)
            )
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/members/{user_id}/chat")
        fun launchChatMessage(context: DeepLinkContext)
        {
            Timber.d("Launching Chat UI with user %s...", context.userId)
            // Same fetch as launchMember, but the result goes to MemberMessageHandler instead of
            // MemberProfileHandler.
            NetworkPresenter.getMember(
                FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                context.userId!!,
                MemberMessageHandler(context),
                AnnouncementFetchErrorHandler(context)
            )
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/members/(tab_type)")
        fun launchMemberList(context: DeepLinkContext)
        {
            // isNotNull only picks the log message; the when below chooses the tab.
            if(isNotNull(context.tabType))
                Timber.d("Launching Member List for space %s on tab %s...", context.spaceId, context.tabType)
            else
                Timber.d("Launching Member List for space %s on default tab...", context.spaceId)

            // Maps the optional tab to a starting index. "nearby" gives 2 and "newest" gives 3;
            // null or any other value, "yours" included, gives 1.
            val onStart = when(context.tabType)
            {
                "nearby" -> 2
                "newest" -> 3
                else -> 1
            }

            // onStart is computed before branching so the same index reaches both the local
            // SpaceMembersFragment and SpaceMembersHandler.
            if(context.spaceIdSameAsNetworkId())
            {
                Timber.d("Space ID is the Network ID. Showing Main Space Members List...")
                FragmentNavigator.showFragment(SpaceMembersFragment.newInstance(
                    Community.current().id,
                    Community.current().name,
                    onStart
                ))
                context.signalSuccess()
            }
            else
            {
                NetworkPresenter.getSpace(
                    FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                    context.spaceId!!,
                    null,
                    null,
                    SpaceMembersHandler(onStart, context),
                    FetchSpaceErrorHandler(context)
                )
            }
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/members/{user_id}/circles")
        fun launchMemberCircleList(context: DeepLinkContext)
        {
            Timber.d("Launching Member Circle List for user %s...", context.userId)
            // The viewer's own circles open locally with no fetch. For any other user id, the
            // member is fetched first and the result goes to MemberMessageLaunchHandler.
            if(User.current().id != context.userId)
            {
                NetworkPresenter.getMember(
                    FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                    context.userId!!,
                    MemberMessageLaunchHandler(context),
                    MemberFetchFailureHandler(context)
                )
            }
            else
            {
                // Circles (0), opened on the "yours" tab (2)
                FragmentNavigator.showFragment(GroupsFragmentBuilder.newGroupsFragment(
                    0,
                    2
                ))

                // Success is signalled here only in the local branch. In the fetch branch, the
                // handlers receive the context instead.
                context.signalSuccess()
            }
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/members/{user_id}/events")
        fun launchMemberEventList(context: DeepLinkContext)
        {
            Timber.d("Launching Member Event List for space %s and user %s...", context.spaceId, context.userId)
            // Fetches by user id only. The space id is logged but not passed to getMember;
            // MemberProfileLaunchHandler holds the context that carries it.
            NetworkPresenter.getMember(
                FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                context.userId!!,
                MemberProfileLaunchHandler(context),
                MemberLookupErrorHandler(context)
            )
        }

        //-----------------------------------------
        //endregion Member

        //region Filter Lists
        //-----------------------------------------

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/posts/{pinned_type}")
        fun launchPinnedPostsList(context: DeepLinkContext)
        {
            // pinned_type is required in this route, and pinnedType!! relies on that. For the
            // network, a FilteredPostsFragment is built straight from that value.
            Timber.d("Launching Pinned Posts List (%s) for space %s...", context.pinnedType, context.spaceId)
            if(context.spaceIdSameAsNetworkId())
            {
                FragmentNavigator.showFragment(FilteredPostsFragment.createForPinnedType(context.pinnedType!!))
                context.signalSuccess()
            }
            else
            {
                NetworkPresenter.getSpace(
                    FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                    context.spaceId!!,
                    null,
                    null,
                    PinnedPostsHandler(context),
                    SpaceErrorHandler(context)
                )
            }
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/simple_posts")
        fun launchSimplePostsList(context: DeepLinkContext)
        {
            Timber.d("Launching Simple Posts List for space %s...", context.spaceId)
            if(context.spaceIdSameAsNetworkId())
            {
                // For the network, no screen is pushed. The main feed's filters are replaced by
                // default options built from the current community and the "Content:Posts" key,
                // and success follows immediately.
                FragmentNavigator.updateMainFeedFragmentFilters(
                    FeedQueryCache.getDefaultOptions(
                        SpaceInfo.createFromCurrentCommunity(),
                        "Content:Posts"
                    )
                )
                context.signalSuccess()
            }
            else
            {
                NetworkPresenter.getSpace(
                    FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                    context.spaceId!!,
                    null,
                    null,
                    PostsFeedLinkHandler(context),
                    SpaceErrorLogger(context)
                )
            }
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/questions")
        fun launchQuestionsList(context: DeepLinkContext)
        {
            Timber.d("Redirecting to Polls List...")
            // Forwards the context unchanged, so the questions and polls routes behave
            // identically.
            launchPollsList(context)
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/polls")
        fun launchPollsList(context: DeepLinkContext)
        {
            Timber.d("Launching Questions List for space %s...", context.spaceId)
            if(context.spaceIdSameAsNetworkId())
            {
                // Same approach as launchSimplePostsList, with the "Content::Questions" key. Both
                // the questions route and this polls route end up here.
                FragmentNavigator.updateMainFeedFragmentFilters(
                    FeedQueryCache.getDefaultOptions(
                        SpaceInfo.createFromCurrentCommunity(),
                        "Content::Questions"
                    )
                )
                context.signalSuccess()
            }
            else
            {
                NetworkPresenter.getSpace(
                    FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                    context.spaceId!!,
                    null,
                    null,
                    QuestionsFeedLinkHandler(context),
                    SpaceFetchErrorHandler(context)
                )
            }
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/articles")
        fun launchArticlesList(context: DeepLinkContext)
        {
            Timber.d("Launching Articles List for space %s...", context.spaceId)
            if(context.spaceIdSameAsNetworkId())
            {
                // Same approach with the "Content::Articles" key. In the space branch,
                // FilteredFeedHandler receives the fetched space.
                FragmentNavigator.updateMainFeedFragmentFilters(
                    FeedQueryCache.getDefaultOptions(
                        SpaceInfo.createFromCurrentCommunity(),
                        "Content::Articles"
                    )
                )
                context.signalSuccess()
            }
            else
            {
                NetworkPresenter.getSpace(
                    FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                    context.spaceId!!,
                    null,
                    null,
                    FilteredFeedHandler(context),
                    SpaceLoadErrorHandler(context)
                )
            }
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/search/gallery")
        fun launchSearchGallery(context: DeepLinkContext)
        {
            Timber.d("Launching Search Gallery (Discovery) for space %s...", context.spaceId)
            // For the network, DiscoveryFragment opens with no arguments; every other space goes
            // through a fetch first.
            if(context.spaceIdSameAsNetworkId())
            {
                Timber.d("Space ID is the Network ID. Showing Main Discovery...")
                FragmentNavigator.showFragment(DiscoveryFragment())
                context.signalSuccess()
            }
            else
            {
                NetworkPresenter.getSpace(
                    FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                    context.spaceId!!,
                    null,
                    null,
                    DiscoveryLinkHandler(context),
                    SpaceLoadErrorLogger(context)
                )
            }
        }

        //-----------------------------------------
        //endregion Filter Lists

        //region CRUD
        //-----------------------------------------

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/posts/new")
        fun launchNewPost(context: DeepLinkContext)
        {
            Timber.d("Launching New Post UI for space %s...", context.spaceId)
            // The space id is only logged, because PostFragment is created without it. Success is
            // signalled right after showing the fragment, not after a post is made.
            FragmentNavigator.showFragment(PostFragment())
            context.signalSuccess()
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/articles/new")
        fun launchNewArticle(context: DeepLinkContext)
        {
            Timber.d("Launching New Article UI for space %s...", context.spaceId)
            // show() takes no callbacks here, so success is signalled as soon as show returns,
            // whatever the web UI does afterwards.
            WebUiNavigator
                .inNetwork()
                .createArticle()
                .show()

            context.signalSuccess()
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/events/new")
        fun launchNewEvent(context: DeepLinkContext)
        {
            Timber.d("Launching New Event UI for space %s...", context.spaceId)
            // Same pattern as launchNewArticle, with createEvent in place of createArticle.
            WebUiNavigator
                .inNetwork()
                .createEvent()
                .show()

            context.signalSuccess()
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/questions/new")
        fun launchNewQuestion(context: DeepLinkContext)
        {
            Timber.d("Launching New Question UI for space %s...", context.spaceId)
            // Prepares the shared draft before PostFragment is created. The same post screen used
            // by launchNewPost then opens with the draft set up through setupQuestion.
            AppModel.getInstance().draftPost.setupQuestion()
            FragmentNavigator.showFragment(PostFragment())
            context.signalSuccess()
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/bundles/{bundle_id}")
        fun launchPlanAbout(context: DeepLinkContext)
        {
            Timber.d("Launching Plan About UI for bundle %s...", context.bundleId)
            // The bundle id must be present. PlanAboutLauncher follows the same
            // configure-then-go() chain as ContentController.
            PlanAboutLauncher
                .forBundle(context.bundleId!!)
                .withSuccessHandler(PlanAboutSuccessAction(context))
                .withErrorHandler(PlanAboutErrorHandler(context))
                .go()
        }

        @JvmStatic
        @MNDeepLink(value = "spaces/{network_id}/external_bundles/{bundle_id}", requireAppReady = false)
        fun launchPlanAboutExternal(context: DeepLinkContext)
        {
            Timber.d("Launching Plan About UI for external bundle %s...", context.bundleId)
            // Handled only while onboarding is active. Otherwise the link is rejected at once
            // through signalError, with a generic client error built from a string template, and
            // no fetch is made.
            if(OnboardingManager.isActive())
            {
                PaymentUtils
                    .fetchFullBundle(
                        context.bundleId!!,
                        PlanAboutLinkHandler(context),
                        CommandErrorHandler(context)
                    )
            }
            else
            {
                context.signalError(
                    CommandError.genericClientError(R.string.error_external_bundle_already_member.getStringTemplate())
                )
            }
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/bundles/{bundle_id}/products")
        fun launchPlanProductList(context: DeepLinkContext)
        {
            Timber.d("Launching Plan Product List for bundle %s...", context.bundleId)
            NetworkPresenter.getBundle(
                FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                context.bundleId!!,
                ProductListLinkHandler(context),
                BundleFetchErrorLogger(context)
            )
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/posts/{post_id}")
        fun launchPost(context: DeepLinkContext)
        {
            Timber.d("Launching Post Detail UI for post %s...", context.postId)
            // Opens a post through ContentController. Unlike the two routes below, it sets no
            // scroll option.
            ContentController
                .selectPostId(context.postId!!)
                .withSuccessHandler(SuccessActionHandler(context))
                .withErrorHandler(PostFetchErrorLogger(context))
                .go()
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/posts/{post_id}/comments/{comment_id}")
        fun launchPostComment(context: DeepLinkContext)
        {
            Timber.d("Launching Post Detail UI for post %s and comment %s...", context.postId, context.commentId)
            // Both ids are required. withScrollToCommentId is set before go(), so the scroll
            // target is part of the selection when loading starts.
            ContentController
                .selectPostId(context.postId!!)
                .withScrollToCommentId(context.commentId!!)
                .withSuccessHandler(ChildPostSuccessActionHandler(context))
                .withErrorHandler(CommentPostErrorLogger(context))
                .go()
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/posts/{post_id}/children")
        fun launchPostChildren(context: DeepLinkContext)
        {
            Timber.d("Launching Post Children UI for post %s...", context.postId)
            // withScrollToCourseMaterial takes no id. The children route differs from launchPost
            // only by this option and by its handler objects.
            ContentController
                .selectPostId(context.postId!!)
                .withScrollToCourseMaterial()
                .withSuccessHandler(PostSuccessActionHandler(context))
                .withErrorHandler(ChildPostErrorLogger(context))
                .go()
        }

        //-----------------------------------------
        //endregion CRUD

        //region Announcements
        //-----------------------------------------

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/announcements/{announcement_id}")
        fun launchAnnouncement(context: DeepLinkContext)
        {
            Timber.d("Launching Announcement UI for announcement %s...", context.announcementId)
            // Fetches by announcement id, with the current fragment as the subscription owner.
            NetworkPresenter.getAnnouncement(
                FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                context.announcementId!!,
                AnnouncementLinkHandler(context),
                AnnouncementErrorHandler(context)
            )
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/notifications/{notification_id}/members")
        fun launchMembersNotification(context: DeepLinkContext)
        {
            Timber.d("Launching Members Notification with notification %s...", context.notificationId)
            // Fetches the members tied to a notification id, and MembersListHandler receives the
            // result.
            NetworkPresenter.getNotificationMembers(
                FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                context.notificationId!!,
                MembersListHandler(context),
                NotificationMembersErrorHandler(context)
            )
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/ambassador")
        fun launchAmbassador(context: DeepLinkContext)
        {
            Timber.d("Launching Ambassador UI...")
            // 11 is the Ambassador feature
            if(Community.current().isFeatureEnabled(11))
            {
                FragmentNavigator.showFragment(AmbassadorFragment())
            }
            else
            {
                Timber.w("Network does not have the Ambassador feature enabled. Ignoring link.")
            }

            // Success is signalled whether or not the fragment was shown. A network without the
            // feature therefore still reports the link as handled, after logging the warning.
            context.signalSuccess()
        }

        //-----------------------------------------
        //endregion Announcements

        //region Sharing
        //-----------------------------------------

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/invite/(tab_type)")
        fun launchInvite(context: DeepLinkContext)
        {
            Timber.d("Launching Invite to space %s...", context.spaceId)
            // networkId!!.toLong() throws NullPointerException when the id is absent and
            // NumberFormatException when it is not a decimal number. tabType is passed as is and
            // may be null, since it is optional in the route.
            ExternalServiceHelper.invite(
                context.networkId!!.toLong(),
                context.spaceId!!,
                context.tabType,
                SuccessSignalAction(context),
                InviteErrorHandler(context)
            )
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/share")
        fun launchSharePrompt(context: DeepLinkContext)
        {
            Timber.d("Launching Share Card for space %s...", context.spaceId)
            // Fetches a referral link for the space. Unlike most space routes, there is no network
            // id check here.
            NetworkPresenter.getReferralLink(
                FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                context.spaceId!!,
                ReferralLinkHandler(context),
                ReferralErrorLogger(context)
            )
        }

        //-----------------------------------------
        //endregion Sharing

        //region Tabs
        //-----------------------------------------

        // newGroupsFragment takes the list kind (0 = circles, 1 = courses) and the starting tab
        @JvmStatic
        @MNDeepLink("spaces/{network_id}/circles/(tab_type)")
        fun launchCircleList(context: DeepLinkContext)
        {
            if(isNotNull(context.tabType))
                Timber.d("Launching Circles List on tab %s...", context.tabType)
            else
                Timber.d("Launching Circles List on default tab...")

            // Circles: "yours" gives starting tab 2, "nearby" 1, "newest" 3, and null or anything
            // else 0. So "spaces/7/circles/nearby" opens newGroupsFragment(0, 1).
            when(context.tabType)
            {
                "yours" ->
                    FragmentNavigator.showFragment(
                        GroupsFragmentBuilder
                            .newGroupsFragment(
                                0,
                                2
                            )
                    )

                "nearby" ->
                    FragmentNavigator.showFragment(
                        GroupsFragmentBuilder
                            .newGroupsFragment(
                                0,
                                1
                            )
                    )

                "newest" ->
                    FragmentNavigator.showFragment(
                        GroupsFragmentBuilder
                            .newGroupsFragment(
                                0,
                                3
                            )
                    )
                else ->
                    FragmentNavigator.showFragment(
                        GroupsFragmentBuilder
                            .newGroupsFragment(
                                0,
                                0
                            )
                    )
            }

            context.signalSuccess()
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/courses/(tab_type)")
        fun launchCourseList(context: DeepLinkContext)
        {
            if(isNotNull(context.tabType))
                Timber.d("Launching Course List on tab %s...", context.tabType)
            else
                Timber.d("Launching Course List on default tab...")

            // Courses has no "nearby" case, so "nearby" falls into else and opens tab 0, like a
            // missing tab. "yours" gives 2 and "newest" gives 3.
            when(context.tabType)
            {
                "yours" ->
                    FragmentNavigator.showFragment(
                        GroupsFragmentBuilder
                            .newGroupsFragment(1,
                                2))

                "newest" ->
                    FragmentNavigator.showFragment(
                        GroupsFragmentBuilder
                            .newGroupsFragment(
                                1,
                                3))

                else ->
                    FragmentNavigator.showFragment(
                        GroupsFragmentBuilder
                            .newGroupsFragment(
                                1,
                                0))
            }

            context.signalSuccess()
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/events/(tab_type)")
        fun launchEventsList(context: DeepLinkContext)
        {
            Timber.d("Launching Events List for space %s...", context.spaceId)
            // Only "nearby" selects NEAR_YOU; null and every other value select UPCOMING. The type
            // is computed before the branch so both paths use it.
            val type = when(context.tabType)
            {
                "nearby" -> EventsFragment.EVENTS_LIST_TYPE.NEAR_YOU
                else -> EventsFragment.EVENTS_LIST_TYPE.UPCOMING
            }

            if(context.spaceIdSameAsNetworkId())
            {
                // The network case passes networkId!! with the string from R.string.events, so a
                // network id is required here even though only the space id is compared.
                FragmentNavigator.showFragment(EventsFragment.newInstance(
                    context.networkId!!,
                    getString(R.string.events),
                    type
                ))

                context.signalSuccess()
            }
            else
            {
                NetworkPresenter.getSpace(
                    FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                    context.spaceId!!,
                    null,
                    null,
                    EventsListHandler(type, context),
                    SpaceQueryErrorHandler(context)
                )
            }
        }

        //-----------------------------------------
        //endregion Tabs

        //region Settings
        //-----------------------------------------

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/settings/*")
        fun launchSettingsNetwork(context: DeepLinkContext)
        {
            // wildcardPath is tested only to pick the log message. It is passed to settings even
            // when empty.
            if(context.wildcardPath.isNotEmpty())
                Timber.d("Launching Network Settings Path: %s", context.wildcardPath)
            else
                Timber.d("Launching Network Settings")

            WebUiNavigator
                .inNetwork()
                .settings(context.wildcardPath)
                .show(
                    WebUiLaunchSuccessHandler(context),
                    WebUiLaunchFailureHandler(context)
                )
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/spaces/{space_id}/settings/*")
        fun launchSettingsSpace(context: DeepLinkContext)
        {
            if(context.wildcardPath.isNotEmpty())
                Timber.d("Launching Space (%s) Settings Path: %s", context.spaceId, context.wildcardPath)
            else
                Timber.d("Launching Space Settings for space %s", context.spaceId)

            // Fetches the space in every case, with no network id check. WebUiLinkHandler receives
            // the result together with the context.
            NetworkPresenter.getSpace(
                FragmentNavigator.getCurrentFragment() as SubscriptionHandler,
                context.spaceId!!,
                null,
                null,
                WebUiLinkHandler(context),
                SpaceFetchWarningLogger(context)
            )
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/app-settings")
        fun launchSettingsApp(context: DeepLinkContext)
        {
            Timber.d("Launching Application Settings UI")
            // Shown locally and signalled at once, with no fetch.
            FragmentNavigator.showFragment(SettingsRootFragment())
            context.signalSuccess()
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/app-settings/purchase-summary")
        fun launchSettingsPurchases(context: DeepLinkContext)
        {
            Timber.d("Launching Purchase Summary Settings UI")
            // Signalling is left to the handler passed to launchPurchases.
            PaymentController.launchPurchases(WebUiSuccessSignalHandler(context))
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/app-settings/purchase-summary/bundles/{bundle_id}")
        fun launchSettingsPlanDetail(context: DeepLinkContext)
        {
            Timber.d("Launching Plan Detail Settings UI for bundle %s", context.bundleId)
            // bundleId!! requires a bundle id. The handler receives the context and so does the
            // signalling.
            PaymentController.launchPlanInfo(
                context.bundleId!!,
                WebUiSuccessActionHandler(context)
            )
        }

        @JvmStatic
        @MNDeepLink("spaces/{network_id}/app-settings/subscription")
        fun launchSettingsPurchasesLegacy(context: DeepLinkContext)
        {
            Timber.d("Redirecting legacy link to non-legacy route...")
            // Forwards the context so the older subscription route opens the same purchase
            // summary.
            launchSettingsPurchases(context)
        }

        //-----------------------------------------
        //endregion Settings
    }
}
