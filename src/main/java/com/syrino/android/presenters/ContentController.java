/*
 * Turns a request to open a post, a topic or a space into the right screen, loading any missing
 * data over the network first. Static select methods each return one of three builders, and
 * callers chain options onto it. Each builder's loadDependenciesAndLaunch fills its missing fields
 * through NetworkPresenter callbacks, then picks a fragment for FragmentNavigator to show. The
 * outcome is reported through onSuccess or onFailure from NavigationBuilder, once a screen is
 * shown or a fetch fails. Post navigation can hand off to space navigation when a course item
 * belongs to a private course the user has not joined.
 */
package com.syrino.android.presenters;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.CourseProgressData;
import com.syrino.android.models.json.data.FeedData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.presenters.builders.NavigationBuilder;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.about.AboutCircleFragment;
import com.syrino.android.views.fragments.about.AboutCourseFragment;
import com.syrino.android.views.fragments.about.AboutNetworkFragment;
import com.syrino.android.views.fragments.about.AboutTopicFragment;
import com.syrino.android.views.fragments.content.CourseContentFragment;
import com.syrino.android.views.fragments.content.LockedContentFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import java.util.Locale;

import timber.log.Timber;

public class ContentController
{
    /**
     * Logs the attempt to Crashlytics with the current fragment tag, then returns a builder that
     * has no card and so must fetch the post by id.
     */
    public static PostNavigationBuilder selectPostId(long postId)
    {
        Crashlytics.log(String.format(Locale.getDefault(), "Trying to access post from id %d from '%s'",
                                      postId, FragmentNavigator.getCurrentFragmentTag()));
        return new PostNavigationBuilder().withPostId(postId);
    }

    /**
     * The card is taken as already loaded, so the returned builder skips the post fetch. The card
     * must be non-null because its post id is read for the Crashlytics log.
     */
    public static PostNavigationBuilder selectCard(FeedCard card)
    {
        Crashlytics.log(String.format(Locale.getDefault(), "Trying to access post from card %d from '%s'",
                                      card.getPostId(), FragmentNavigator.getCurrentFragmentTag()));
        return new PostNavigationBuilder().withCard(card);
    }

    /**
     * Only the id is set, so the builder fetches the topic and may derive an owning space from the
     * topic's parent fields.
     */
    public static TopicNavigationBuilder selectTopicId(long topicId)
    {
        return new TopicNavigationBuilder().withTopicId(topicId);
    }

    /**
     * With a topic already supplied, the builder skips the fetch and never runs storeTopic, so no
     * owning space is derived unless the caller sets one.
     */
    public static TopicNavigationBuilder selectTopic(SpaceInfo topic)
    {
        return new TopicNavigationBuilder().withTopic(topic);
    }

    /**
     * Builds the space info from the current community, so navigation reaches the about page
     * without fetching the space itself.
     */
    public static SpaceInfoNavigationBuilder selectNetworkInfo()
    {
        return new SpaceInfoNavigationBuilder().withSpaceInfo(SpaceInfo.createFromCurrentCommunity());
    }

    /**
     * If the id matches the current community, the builder uses that community instead of
     * fetching.
     */
    public static SpaceInfoNavigationBuilder selectSpaceId(long spaceId)
    {
        return new SpaceInfoNavigationBuilder().withSpaceId(spaceId);
    }

    /**
     * Supplied info means loadDependenciesAndLaunch goes straight to the parent-space check.
     */
    public static SpaceInfoNavigationBuilder selectSpaceInfo(SpaceInfo space)
    {
        return new SpaceInfoNavigationBuilder().withSpaceInfo(space);
    }

    /**
     * Resolves a space and, when it sits under a non-network parent, that parent too, then shows
     * either a plan about page or a type-specific about fragment. The steps run in a fixed order:
     * space, then parent, then page.
     */
    public static class SpaceInfoNavigationBuilder extends NavigationBuilder
    {
        private       Long               spaceId;
        private       SpaceInfo          spaceInfo;
        private       SpaceInfo          parentSpaceInfo;
        private       boolean            bundledProductMode;
        private       boolean            forceSkipPlanAboutPage;
        private       boolean            scrolledToBottom;
        /**
         * Stays null unless set; it is read only when a page is dismissed, so it may be set or
         * changed after the page is shown.
         */
        private       MNConsumer<Intent> dismissListener;
        /**
         * Every about fragment and the plan launcher get dismiss callbacks that end in this
         * consumer.
         */
        private final MNConsumer<Intent> intentConsumer = resultIntent -> notifyDismissListener(
            resultIntent);

        private void notifyDismissListener(Intent resultIntent)
        {
            // With no listener set, the result intent is dropped.
            if (dismissListener != null)
            {
                dismissListener.accept(resultIntent);
            }
        }

        public SpaceInfoNavigationBuilder withSpaceId(long spaceId)
        {
            this.spaceId = spaceId;
            return this;
        }

        public SpaceInfoNavigationBuilder withSpaceInfo(SpaceInfo spaceInfo)
        {
            this.spaceInfo = spaceInfo;
            return this;
        }

        public SpaceInfoNavigationBuilder withBundledProductMode(boolean bundledProductMode)
        {
            this.bundledProductMode = bundledProductMode;
            return this;
        }

        /**
         * When true, the plan about page is bypassed even for a paid, unjoined space with a
         * suggested plan, and the type switch decides the page.
         */
        public SpaceInfoNavigationBuilder withForceSkipPlanAboutPage(boolean forceSkipAboutPage)
        {
            this.forceSkipPlanAboutPage = forceSkipAboutPage;
            return this;
        }

        /**
         * Passed to the plan launcher and to the network, circle and course fragments, but not to
         * the topic fragment.
         */
        public SpaceInfoNavigationBuilder withScrolledToBottom(boolean scrolledToBottom)
        {
            this.scrolledToBottom = scrolledToBottom;
            return this;
        }

        public SpaceInfoNavigationBuilder withDismissListener(MNConsumer<Intent> dismissListener)
        {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Step 1 of the chain. Each branch reaches runSuccessHandler, either directly or after the
         * asynchronous fetch has stored the space.
         */
        @Override
        protected void loadDependenciesAndLaunch()
        {
            // 1. Fetch the specified space
            if (spaceInfo == null)
            {
                // For example, spaceId 7 with current community id 7 builds the info locally and
                // sends no request; any other id goes to the network.
                if (spaceId == Community.current()
                                        .getId())
                {
                    spaceInfo = SpaceInfo.createFromCurrentCommunity();
                    runSuccessHandler();
                }
                else
                {
                    // The continuation runs only from storeSpace, after spaceInfo is set. A failed
                    // fetch ends in onFailure and the chain stops there.
                    fetchSpace(this::continueAfterSpaceLoad);
                }
            }
            else
            {
                runSuccessHandler();
            }
        }

        private void continueAfterSpaceLoad()
        {
            // 2. Fetch the space's parent information
            runSuccessHandler();
        }

        /**
         * Despite its name, this is step 2: it decides whether the parent must be fetched before
         * any page is shown.
         */
        private void runSuccessHandler()
        {
            if (spaceInfo.hasParentNonNetworkSpace())
            {
                // A parent already stored for a different id is fetched again; for example, stored
                // 12 when the space now names 15. A matching id reuses the stored parent and skips
                // the request.
                if (parentSpaceInfo == null || parentSpaceInfo.getSpaceId() != spaceInfo.getParentSpaceId())
                {
                    fetchParentSpace(this::continueAfterParentLoad);
                }
                else
                {
                    showAboutPage();
                }
            }
            else
            {
                showAboutPage();
            }
        }

        private void continueAfterParentLoad()
        {
            // 3. Display the right about page for the space
            showAboutPage();
        }

        private void showAboutPage()
        {
            // All six conditions must hold for the plan page: not forced off, ownable, paid, not
            // joined, a suggested plan exists, and that plan's bundle type is not multiple. For
            // example, an unjoined paid course with one suggested plan opens the plan page, while
            // the same course with forceSkipPlanAboutPage set shows AboutCourseFragment.
            if (!forceSkipPlanAboutPage && spaceInfo.isOwnableSpace() && spaceInfo.isPaid() && !spaceInfo.isMember() && spaceInfo.hasSuggestedPlan() && !spaceInfo.isSuggestedPlanBundleTypeMultiple())
            {
                // The launcher's success and failure are mapped onto this builder's onSuccess and
                // onFailure, so the outcome is reported only when the launcher finishes. The
                // fragment branches below report success right after showing.
                PlanAboutLauncher.forBundle(spaceInfo.getSuggestedPlan().bundleId)
                                 .withScrolledToBottom(scrolledToBottom)
                                 .withDismissHandler(this::dispatchPlanDismiss)
                                 .withSuccessHandler(this::handlePlanSuccess)
                                 .withErrorHandler(this::handlePlanFailure)
                                 .go();
            }
            else
            {
                // Type codes 0 to 3 pick the network, circle, course and topic about fragments.
                // Only the topic fragment gets the parent space info, and it takes neither the
                // bundled mode nor the scroll flag.
                switch (spaceInfo.getType())
                {
                    case 0:
                        FragmentNavigator.showFragment(AboutNetworkFragment.create(bundledProductMode, scrolledToBottom),
                                                       this::dispatchNetworkDismiss);
                        onSuccess();
                        break;
                    case 1:
                        FragmentNavigator.showFragment(AboutCircleFragment.create(spaceInfo, bundledProductMode, scrolledToBottom),
                                                       this::dispatchCircleDismiss);
                        onSuccess();
                        break;
                    case 2:
                        FragmentNavigator.showFragment(AboutCourseFragment.create(spaceInfo, bundledProductMode, scrolledToBottom),
                                                       this::dispatchCourseDismiss);
                        onSuccess();
                        break;
                    case 3:
                        FragmentNavigator.showFragment(AboutTopicFragment.create(spaceInfo, parentSpaceInfo),
                                                       this::dispatchTopicDismiss);
                        onSuccess();
                        break;
                    // An unknown type logs a warning through Timber and still calls onSuccess,
                    // with no page shown.
                    default:
                        Timber.w("Unknown or unsupported Space Type: %d", spaceInfo.getType());
                        onSuccess();
                }
            }
        }

        /**
         * The five dispatch methods all forward to intentConsumer; they differ only in which page
         * registers them.
         */
        private void dispatchPlanDismiss(Intent intent)
        {
            intentConsumer.accept(intent);
        }

        private void handlePlanSuccess()
        {
            onSuccess();
        }

        private void handlePlanFailure(CommandError commandError)
        {
            // 1. Handle the error
            onFailure(commandError);
        }

        private void dispatchNetworkDismiss(Intent intent)
        {
            intentConsumer.accept(intent);
        }

        private void dispatchCircleDismiss(Intent intent)
        {
            intentConsumer.accept(intent);
        }

        private void dispatchCourseDismiss(Intent intent)
        {
            intentConsumer.accept(intent);
        }

        private void dispatchTopicDismiss(Intent intent)
        {
            intentConsumer.accept(intent);
        }

        /**
         * The two null arguments are passed to getSpace unchanged. On success the result is stored
         * and then the given continuation runs.
         */
        private void fetchSpace(MNAction action)
        {
            // 1. Fetch the space
            NetworkPresenter.getSpace(FragmentNavigator.getCurrentFragment(),
                                      spaceId,
                                      null,
                                      null,
                                      spaceData -> storeSpace(action, spaceData),
                                      this::handleSpaceFailure);
        }

        /**
         * Overwrites spaceInfo before running the action, because the next step reads its parent
         * fields.
         */
        private void storeSpace(MNAction action,
                                SearchResultData spaceData)
        {
            // 1. Store the space if loaded
            spaceInfo = new SpaceInfo(spaceData);
            // 2. Continue
            action.run();
        }

        private void handleSpaceFailure(CommandError commandError)
        {
            // 1. Handle the error
            onFailure(commandError);
        }

        /**
         * Requests the id that spaceInfo reports as its parent, so spaceInfo must already be set.
         */
        private void fetchParentSpace(MNAction action)
        {
            // 1. Fetch the space
            NetworkPresenter.getSpace(FragmentNavigator.getCurrentFragment(),
                                      spaceInfo.getParentSpaceId(),
                                      null,
                                      null,
                                      spaceData -> storeParentSpace(action, spaceData),
                                      this::runErrorHandler);
        }

        /**
         * The parent is stored before the action runs because showAboutPage passes parentSpaceInfo
         * to the topic fragment.
         */
        private void storeParentSpace(MNAction action,
                                      SearchResultData spaceData)
        {
            // 1. Store the space if loaded
            parentSpaceInfo = new SpaceInfo(spaceData);
            // 2. Continue
            action.run();
        }

        private void runErrorHandler(CommandError commandError)
        {
            // 1. Handle the error
            onFailure(commandError);
        }
    }

    /**
     * Resolves a topic and works out which space owns it, fetching that space when needed. It then
     * shows a filtered feed scoped either to the topic alone or to the owning space and topic
     * together.
     */
    public static class TopicNavigationBuilder extends NavigationBuilder
    {
        /**
         * Ids are nullable Longs so that null means not set. A null owningSpaceId skips the
         * owning-space fetch.
         */
        private Long      topicId        = null;
        private SpaceInfo topicSpaceInfo = null;
        private Long      owningSpaceId  = null;
        private SpaceInfo owningSpaceInfo = null;

        TopicNavigationBuilder withTopicId(long topicId)
        {
            this.topicId = topicId;
            return this;
        }

        TopicNavigationBuilder withTopic(SpaceInfo spaceInfo)
        {
            this.topicSpaceInfo = spaceInfo;
            return this;
        }

        public TopicNavigationBuilder withOwningSpaceId(long owningSpaceId)
        {
            this.owningSpaceId = owningSpaceId;
            return this;
        }

        public TopicNavigationBuilder withOwningSpace(SpaceInfo spaceInfo)
        {
            this.owningSpaceInfo = spaceInfo;
            return this;
        }

        /**
         * Step 1: only a missing topic triggers a fetch. The owning space is settled afterwards in
         * runSuccessHandler.
         */
        @Override
        protected void loadDependenciesAndLaunch()
        {
            // 1. Fetch the specified topic
            if (topicSpaceInfo == null)
            {
                fetchTopic(this::continueAfterTopicLoad);
            }
            else
            {
                runSuccessHandler();
            }
        }

        private void continueAfterTopicLoad()
        {
            // 2. Fetch the topic's owning space if needed
            runSuccessHandler();
        }

        private void runSuccessHandler()
        {
            // The fetch is skipped when no owner id is known, when the owner is the current
            // community, or when owner info is already present. For example, owner id 42 in
            // community 7 with no owner info fetches space 42 first.
            if (owningSpaceId == null || owningSpaceId == Community.current()
                                                                   .getId() || owningSpaceInfo != null)
            {
                showTopicFeed();
            }
            else
            {
                fetchOwningSpace(this::continueAfterOwningSpace);
            }
        }

        private void continueAfterOwningSpace()
        {
            // 3. Display the topic's feed
            showTopicFeed();
        }

        /**
         * Only an owner that is not the network gets the two-argument feed. A network owner, or no
         * owner info at all, falls back to the topic-only feed.
         */
        private void showTopicFeed()
        {
            // 4. Display the topic's feed
            if (owningSpaceInfo != null && !owningSpaceInfo.isNetwork())
            {
                FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(owningSpaceInfo,
                                                                                topicSpaceInfo));
                onSuccess();
            }
            else
            {
                FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(topicSpaceInfo));
                onSuccess();
            }
        }

        /**
         * Needs owningSpaceId set; runSuccessHandler calls this only after checking that it is
         * non-null.
         */
        private void fetchOwningSpace(MNAction action)
        {
            // 1. Fetch the space
            NetworkPresenter.getSpace(FragmentNavigator.getCurrentFragment(),
                                      owningSpaceId,
                                      null,
                                      null,
                                      spaceData -> storeOwningSpace(action, spaceData),
                                      this::handleOwningFailure);
        }

        private void storeOwningSpace(MNAction action, SearchResultData spaceData)
        {
            // 1. Store the space if loaded
            owningSpaceInfo = new SpaceInfo(spaceData);
            // 2. Continue
            action.run();
        }

        private void handleOwningFailure(CommandError commandError)
        {
            // 1. Handle the error
            onFailure(commandError);
        }

        private void fetchTopic(MNAction action)
        {
            // 1. Fetch the topic
            NetworkPresenter.getSpace(FragmentNavigator.getCurrentFragment(),
                                      topicId,
                                      null,
                                      null,
                                      spaceData -> storeTopic(action, spaceData),
                                      this::runErrorHandler);
        }

        /**
         * Runs only after a fetched topic, so owners derived here never apply when a topic was
         * passed in.
         */
        private void storeTopic(MNAction action, SearchResultData spaceData)
        {
            // 1. Store the fetched topic
            this.topicSpaceInfo = new SpaceInfo(spaceData);

            // 2. Set the owning space id
            if (topicSpaceInfo.getTopic().parentId != -1 && topicSpaceInfo.getTopic().parentId != Community.current().getId())
            {
                // parentId is checked first, and -1 marks no parent id. For example, parentId 42
                // in community 7 makes space 42 the owner.
                this.owningSpaceId = topicSpaceInfo.getTopic().parentId;
                // Clearing the owner info forces runSuccessHandler to fetch the new owner rather
                // than reuse info supplied for a different space.
                this.owningSpaceInfo = null;
            }
            else if (!topicSpaceInfo.getTopic().parentTag.isEmpty() && topicSpaceInfo.getTopic().parentTag.id != Community.current().getId())
            {
                // Reached only when parentId gave no owner. For example, parentId -1 with a
                // parentTag of id 42 in community 7 sets owner 42. A parentTag of id 7 leaves any
                // owner set by withOwningSpaceId in place.
                this.owningSpaceId = topicSpaceInfo.getTopic().parentTag.id;
                this.owningSpaceInfo = null;
            }

            // 3. Continue
            action.run();
        }

        private void runErrorHandler(CommandError commandError)
        {
            // 1. Handle the error
            onFailure(commandError);
        }
    }

    /**
     * Resolves a post into a FeedCard and shows it. Course items are routed through course state
     * and lock checks to an about page, a locked page, course content or the plain post detail.
     */
    public static class PostNavigationBuilder extends NavigationBuilder
    {
        private Long      postId                  = null;
        private FeedCard  card                    = null;
        private boolean   startNewComment         = false;
        private boolean   scrollToComments        = false;
        /**
         * Null means no particular comment.
         */
        private Long      scrollToCommentId       = null;
        private boolean   scrollToCourseMaterial  = false;

        PostNavigationBuilder withCard(FeedCard card)
        {
            this.card = card;
            return this;
        }

        PostNavigationBuilder withPostId(long postId)
        {
            this.postId = postId;
            return this;
        }

        public PostNavigationBuilder withScrollToComments()
        {
            this.scrollToComments = true;
            return this;
        }

        /**
         * Setting a comment id also sets scrollToComments, so callers need not call both.
         */
        public PostNavigationBuilder withScrollToCommentId(long commentId)
        {
            this.scrollToComments = true;
            this.scrollToCommentId = commentId;
            return this;
        }

        /**
         * Takes priority in showFeedDetail: when set, the scroll options are ignored.
         */
        public PostNavigationBuilder withStartNewComment()
        {
            this.startNewComment = true;
            return this;
        }

        public PostNavigationBuilder withScrollToCourseMaterial()
        {
            this.scrollToCourseMaterial = true;
            return this;
        }

        /**
         * A supplied card is used as it is. Only its absence triggers fetching the post by postId.
         */
        @Override
        protected void loadDependenciesAndLaunch()
        {
            // 1. Fetch the specified post
            if (card == null)
            {
                fetchPost(this::continueAfterPostLoad);
            }
            else
            {
                runSuccessHandler();
            }
        }

        private void continueAfterPostLoad()
        {
            // 2. Continue with the loaded post
            runSuccessHandler();
        }

        /**
         * card must be set here. It is written back to AppModel, with false as the second
         * argument, before any screen is chosen.
         */
        private void runSuccessHandler()
        {
            // 3. Update post in the models
            AppModel.getInstance().updatePostInModels(card.getPostData(), false);

            // 4. Display the post
            Crashlytics.log(String.format(Locale.getDefault(), "Prompt type for id %d is %s",
                    card.getPostId(), card.getPost().postData.promptType));

            if (card.isNotCourseItem())
            {
                Crashlytics.log(String.format(Locale.getDefault(),
                        "Navigating to post from id %d from '%s', not a course item",
                        card.getPostId(), FragmentNavigator.getCurrentFragmentTag()));
                showFeedDetail();
            }
            else
            {
                // Course routing needs the owning course's id, read from the card.
                long courseId = card.getCourseId();

                // Course state already held by CourseHelper is reused. Otherwise course and
                // progress are fetched first, and routing resumes once that fetch succeeds.
                if (CourseHelper.hasState(courseId))
                {
                    routeToCourseContent();
                }
                else
                {
                    CourseHelper.fetchCourseAndProgress(FragmentNavigator.getCurrentFragment(),
                            courseId,
                            this::continueAfterCourseFetch,
                            this::handleCourseFailure);
                }
            }
        }

        private void continueAfterCourseFetch(CourseProgressData courseProgressData,
                                              CourseData courseData)
        {
            // Course and progress info are now loaded
            routeToCourseContent();
        }

        private void handleCourseFailure(CommandError commandError)
        {
            // 1. Handle the error
            onFailure(commandError);
        }

        private void routeToCourseContent()
        {
            long courseId = card.getCourseId();

            SpaceInfo courseSpaceInfo = AppModel.getInstance().getCurrentCourseState(courseId).getSpaceInfo();
            // A private course the user has not joined starts a separate space navigation to its
            // about page. This builder reports success right after starting it, without waiting
            // for that navigation's outcome.
            if (!courseSpaceInfo.isPublic() && !courseSpaceInfo.isMember())
            {
                // Show the course space's about page if it's a nonmember private space
                selectSpaceInfo(courseSpaceInfo).go();
                onSuccess();
            }
            else if (!card.isCourseOverview() && CourseHelper.isLocked(courseId, card.getPostId()) ||
                     card.isCourseOverview() && !courseSpaceInfo.shouldShowOverview())
            {
                // Reached when either of two things holds, because && binds before ||: a
                // non-overview item that CourseHelper reports locked, or an overview the course
                // says not to show. For example, a locked section post lands here, while an
                // unlocked one falls through to the next check.
                FragmentNavigator.showFragment(LockedContentFragment.newInstance(courseSpaceInfo));
                onSuccess();
            }
            else if (card.isCourseOverview() || card.isCourseSection())
            {
                // Overviews and sections open in course content with the course-material scroll
                // flag. Any other unlocked course item shows as a plain post.
                FragmentNavigator.showFragment(CourseContentFragment.newInstance(card, scrollToCourseMaterial));
                onSuccess();
            }
            else
            {
                showFeedDetail();
            }
        }

        private void showFeedDetail()
        {
            // startNewComment wins over the scroll options. Otherwise scrollToCommentId may be
            // null, meaning no particular comment.
            if (startNewComment)
            {
                // Launch FeedDetail to a new comment
                FragmentNavigator.showFragment(FeedDetailFragment.newInstance(card, startNewComment));
                onSuccess();
            }
            else
            {
                // Launch FeedDetail to the preferred position
                FragmentNavigator.showFragment(FeedDetailFragment.newInstance(card, scrollToCommentId, scrollToComments));
                onSuccess();
            }
        }

        /**
         * Fetches by postId, which must be set. A failure goes to runErrorHandler and ends the
         * chain.
         */
        private void fetchPost(MNAction action)
        {
            // 1. Fetch the post
            NetworkPresenter.getPost(FragmentNavigator.getCurrentFragment(),
                                     postId,
                                     postData -> storePost(action, postData),
                                     this::runErrorHandler);
        }

        /**
         * Wraps the post data in FeedData and then a FeedCard, so the rest of the flow handles
         * fetched and supplied posts alike.
         */
        private void storePost(MNAction action, PostData postData)
        {
            // 1. Store the fetched post
            card = new FeedCard(FeedData.fromPostData(postData));
            // 2. Continue
            action.run();
        }

        private void runErrorHandler(CommandError commandError)
        {
            // 1. Handle the error
            onFailure(commandError);
        }
    }

}
