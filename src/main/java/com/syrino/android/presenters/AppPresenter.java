/*
 * Static helpers that sit between screens and NetworkPresenter. Each public method starts a
 * request and passes it a lambda that, on success, writes the response into the AppModel
 * singleton, the current User or a caller-supplied container, and then runs the caller's success
 * action. Errors reach the caller's failure consumer, sometimes after logging. A feed refresh
 * waits for the current user to reload before fetching the feed, while notifications are requested
 * straight away. Access methods load a space, circle or course and open either its filtered feed
 * or the join screen. Leave methods clear the user's local join and host flags only after the
 * server confirms.
 */
package com.syrino.android.presenters;

import com.syrino.android.R;
import com.syrino.android.models.data.ChatEntity;
import com.syrino.android.models.data.FeedsContainer;
import com.syrino.android.models.data.FileInfo;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.query.FeedQueryOptions;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.ConversationData;
import com.syrino.android.models.json.data.CourseProgressData;
import com.syrino.android.models.json.data.DiscoveryGroupData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.MessageData;
import com.syrino.android.models.json.data.NotificationData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.InputStreamRequestBody;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.presenters.utils.SubscriptionHandler;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import timber.log.Timber;

public class AppPresenter
{
    // region Feed
    //================================================================================

    public static void checkFeedUpdated(
            SubscriptionHandler handler,
            MNConsumer<Boolean> hasNewFeed,
            MNConsumer<CommandError> onError)
    {
        // Uses the same leading arguments as fetchFeedWithOptions (0 and two nulls) but passes no
        // query options, so the result is the plain feed rather than a filtered one.
        NetworkPresenter.getFeed(
                handler,
                gains -> handleFeedCheckResult(hasNewFeed, gains),
                onError, 0, null, null);
    }

    /**
     * Caches the fetched items first and then reports to hasNewFeed whether shouldShowNewActivity
     * considers those same items worth flagging; nothing is reloaded or shown here.
     */
    private static void handleFeedCheckResult(MNConsumer hasNewFeed, ListData feedGains)
    {
        AppModel.getInstance().getFeeds().cacheFeeds(feedGains.items);
        hasNewFeed.accept(AppModel.getInstance().getFeeds().shouldShowNewActivity(feedGains.items));
    }

    public static void refreshFeed(
            MBFragment handler, MNAction onSuccess, MNConsumer<CommandError> onFailure, FeedQueryOptions feedQueryOptions)
    {
        // Resets the paging flag before a full reload, so a feed that earlier reported no more
        // pages can be paged again after a refresh.
        AppModel.getInstance().getFeeds().moreFeeds = true;
        // onFailure is handed to the user refresh and the feed fetch is only reachable from its
        // success action, so the feed is requested after the user is reloaded and not at all if
        // that reload fails.
        User.current().refresh(
                () -> fetchFeedWithOptions(handler, feedQueryOptions, onSuccess, onFailure),
                onFailure);
        // Started without waiting for the user refresh; failures are only logged through logError,
        // so a notification error never reaches onFailure or blocks the feed.
        NetworkPresenter.getNotifications(handler,
                AppPresenter::applyNotifications,
                AppPresenter::logError,
                "1", "100");
    }

    private static void fetchFeedWithOptions(
            MBFragment handler, FeedQueryOptions feedQueryOptions, MNAction onSuccess, MNConsumer onError)
    {
        // Unlike checkFeedUpdated, the caller's query options go into the request, and the same
        // options are then used by applyReloadedFeeds.
        NetworkPresenter.getFeed(handler,
                gains -> applyReloadedFeeds(feedQueryOptions, onSuccess, gains),
                onError,
                0,
                null,
                feedQueryOptions);
    }

    private static void applyReloadedFeeds(FeedQueryOptions feedQueryOptions, MNAction onSuccess, ListData gains)
    {
        // The flag is true when no options were given or the options are the default ones, so
        // AppModel can tell a plain feed from a filtered one when it replaces its list.
        AppModel.getInstance().reloadFeeds(gains.items, feedQueryOptions == null || feedQueryOptions.isDefault());
        onSuccess.run();
    }

    private static void applyNotifications(ListData<NotificationData> gains)
    {
        AppModel.getInstance().setNotifications(gains.items);
    }

    private static void logError(CommandError e)
    {
        Timber.w(e);
    }

    public static void getMemberFeed(
            MBFragment handler,
            long memberId,
            FeedsContainer feedsContainer,
            MNAction onSuccess,
            MNConsumer<CommandError> onFailure,
            int limit,
            String beforeAnchor, String afterAnchor)
    {
        // Only limit and afterAnchor are sent with the request; afterAnchor is also captured so
        // applyMemberFeed can decide whether the page replaces or extends the container.
        NetworkPresenter.getMemberFeed(handler, memberId, gains -> applyMemberFeed(afterAnchor, feedsContainer, onSuccess, gains), onFailure, limit, afterAnchor);
    }

    private static void applyMemberFeed(
            String afterAnchor, FeedsContainer feedsContainer, MNAction onSuccess, ListData gains)
    {
        // A null afterAnchor means the first page, so the container's contents are replaced; any
        // anchor means a later page, whose items are appended.
        if (afterAnchor == null) {
            feedsContainer.reloadFeeds(gains.items);
        } else {
            feedsContainer.addFeeds(gains.items);
        }

        // An empty page marks the container as exhausted so callers stop asking for more; this
        // method never sets moreFeeds back to true.
        if (gains.items.isEmpty()) {
            feedsContainer.moreFeeds = false;
        }

        onSuccess.run();
    }
    // endregion

    // region Chat
    //================================================================================

    public static void fetchConversation(
            MBFragment handler, MNAction onSuccess, MNConsumer<CommandError> onFailure)
    {
        NetworkPresenter.getConversation(handler, gains -> applyConversations(onSuccess, gains), onFailure);
    }

    private static void applyConversations(MNAction onSuccess, ListData gains)
    {
        // Sums unreadMessageCount over every conversation; for example, counts of 2, 0 and 5 give
        // 7, which becomes the global unread chat count.
        int totalUnreadCount = 0;
        for (int i = 0; i < gains.items.size(); i++) {
            ConversationData data = (ConversationData)gains.items.get(i);
            totalUnreadCount += data.unreadMessageCount;
        }

        AppModel.getInstance().setUnreadChatCount(totalUnreadCount);
        AppModel.getInstance().getChat().conversations = gains.items;
        // Called after both the count and the conversation list are stored, so whatever reacts to
        // the update reads the new values.
        AppModel.getInstance().notifyUINotificationUpdate(false);
        onSuccess.run();
    }

    public static void fetchMemberMessages(
            MBFragment handler,
            long memberId,
            MNAction onSuccess,
            MNConsumer<CommandError> onFailure)
    {
        ChatEntity chat = AppModel.getInstance().getChat();
        MNConsumer<ListData<MessageData>> onGotResponse = (ListData<MessageData> gains) -> applyConversationMessages(chat, onSuccess, gains);
        // The chat's last known message id is used as the anchor, with at most 50 messages per
        // request; the response is merged into the same ChatEntity captured above.
        NetworkPresenter.getMemberMessages(handler, memberId, chat.getLastMessageId(), 50, onGotResponse, onFailure);
    }

    private static void applyConversationMessages(ChatEntity chat, MNAction onSuccess, ListData<MessageData> gains)
    {
        chat.addListOfMessages(gains.items);
        onSuccess.run();
    }

    public static void sendMessage(
            MBFragment handler,
            long conversationId,
            String messageType,
            String messageText,
            MNAction onSuccess,
            MNConsumer<CommandError> onFailure)
    {
        // Recorded before the message type is checked, so the event is sent even when the message
        // is rejected or the request fails.
        Analytics.sendGAEvent("user_content_interaction", "create_message", null);

        ChatEntity chat = AppModel.getInstance().getChat();
        MNConsumer<MessageData> onGotResponse = (MessageData gains) -> applySentMessage(chat, onSuccess, gains);

        // Only the type "text" is sent as JSON; any other type is treated as an image and needs a
        // pending imageFileInfo that is an image, otherwise it fails at once with error code 2 and
        // the unsupported-file message.
        if (messageType.equals("text")) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("type", messageType);
            parameters.put("text", messageText);

            // Upload chat as a JSON object
            NetworkPresenter.sendMessage(handler, conversationId, parameters, onGotResponse, onFailure);
        }
        else if (chat.imageFileInfo != null &&
                chat.imageFileInfo.isImage()) {
            FileInfo fileInfo = chat.imageFileInfo;
            // verifyValidFileSize opens the URI, checks its size against the configured maximum
            // and closes the descriptor before running this action, so the upload reads the file
            // again through InputStreamRequestBody.
            MNAction onImageVerified = () -> sendImageMessage(fileInfo, handler, conversationId, onGotResponse, onFailure);
            MNConsumer<CommandError> onFailedImageVerification = e -> forwardError(onFailure, e);

            AssetHandler.verifyValidFileSize(fileInfo.getUri(), onImageVerified, onFailedImageVerification);
        }
        else {
            onFailure.accept(new CommandError(2, StringUtil.getString(R.string.error_file_unsupported)));
        }
    }

    private static void applySentMessage(ChatEntity chat, MNAction onSuccess, MessageData gains)
    {
        // Clearing imageFileInfo after a successful send means the next non-text message needs a
        // fresh attachment; on failure the pending image is kept.
        chat.addMessage(gains);
        chat.imageFileInfo = null;
        onSuccess.run();
    }

    private static void sendImageMessage(
            FileInfo imageFileInfo,
            MBFragment handler,
            long conversationId,
            MNConsumer<MessageData> onGotResponse,
            MNConsumer<CommandError> onFailure)
    {
        InputStreamRequestBody requestFile = new InputStreamRequestBody(imageFileInfo);
        // The server receives the image under the form field "image_file", named after the
        // original filename.
        MultipartBody.Part imageMultipartFile = MultipartBody.Part.createFormData("image_file", imageFileInfo.getFilename(), requestFile);

        // Upload chat as a multipart file
        NetworkPresenter.sendMessageMultipart(handler, conversationId, imageMultipartFile, onGotResponse, onFailure);
    }

    private static void forwardError(MNConsumer<CommandError> onFailure, CommandError e)
    {
        // Routed through safeInvoke, whereas the other failure paths in this class call accept
        // directly.
        MNCallback.safeInvoke(onFailure, e);
    }
    // endregion

    // region Notifications
    //================================================================================

    public static void getNotifications(
            MBFragment handler, MNAction onSuccess, MNConsumer<CommandError> onFailure)
    {
        // Requests the same page "1" with page size "100" as refreshFeed, but here errors go to
        // the caller instead of only being logged.
        NetworkPresenter.getNotifications(handler, gains -> applyNotificationsAndRun(onSuccess, gains), onFailure, "1", "100");
    }

    private static void applyNotificationsAndRun(MNAction onSuccess, ListData gains)
    {
        AppModel.getInstance().setNotifications(gains.items);
        onSuccess.run();
    }
    // endregion

    // region Search
    //================================================================================

    private static void deliverSearchResults(
            MNBiConsumer onSuccess,
            String query,
            ListData<SearchResultData> gains)
    {
        // The query travels back with the results, so the caller learns which search produced
        // them.
        onSuccess.accept(gains.items, query);
    }

    public static void search(
            MBFragment handler,
            long currentUserId,
            int page,
            int perPage,
            String query,
            long[] communityIds,
            MNBiConsumer<List<SearchResultData>, String> onSuccess,
            MNConsumer<CommandError> onFailure)
    {
        NetworkPresenter.search(handler,
                currentUserId,
                page,
                perPage,
                query,
                communityIds,
                gains -> deliverSearchResults(onSuccess, query, gains),
                onFailure);
    }
    // endregion

    // region Discovery
    //================================================================================

    public static void fetchDiscoveryContents(
            MBFragment handler,
            long currentUserId,
            int perPage,
            MNConsumer<ListData<DiscoveryGroupData>> onSuccess,
            MNConsumer<CommandError> onFailure)
    {
        // Pure pass-through: no AppModel state is touched, and the caller's callbacks receive the
        // raw response.
        NetworkPresenter.fetchDiscoveryContents(handler, currentUserId, perPage, onSuccess, onFailure);
    }
    // endregion

    // region Access
    //================================================================================

    public static void accessGroup(
            MBFragment handler, final long groupId, MNAction onSuccess, MNConsumer<CommandError> onFailure)
    {
        // The space arrives as SearchResultData and is wrapped into a SpaceInfo by routeToSpace
        // before any navigation.
        NetworkPresenter.getSpace(handler, groupId, null, null, gains -> routeToSpace(onSuccess, handler, groupId, onFailure, gains), onFailure);
    }

    private static void routeToSpace(
            MNAction onSuccess, MBFragment handler, long groupId, MNConsumer<CommandError> onFailure, SearchResultData gains)
    {
        // Navigation is wrapped in an action so that courses can run it only after their progress
        // has been fetched and stored; other spaces run it immediately.
        SpaceInfo spaceInfo = new SpaceInfo(gains);

        MNAction routeToSpace = () -> showSpaceOrJoin(spaceInfo, onSuccess);

        if (spaceInfo.isCourse())
        {
            // If the progress request fails, the error is logged and sent to onFailure, and no
            // screen is opened.
            NetworkPresenter.getCourseProgress(handler,
                    groupId,
                    courseProgress -> applyCourseProgress(spaceInfo, routeToSpace, courseProgress),
                    e -> forwardErrorWithLog(onFailure, e));
        } else
        {
            routeToSpace.run();
        }
    }

    private static void showSpaceOrJoin(SpaceInfo spaceInfo, MNAction onSuccess)
    {
        // Public spaces and spaces the user belongs to open their filtered feed; any other space
        // opens through ContentController so the user can join. onSuccess runs after either
        // branch.
        if (spaceInfo.isPublic() || spaceInfo.isMember())
        {
            FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(spaceInfo));
        } else /* Offer User the Chance to Join */
        {
            ContentController.selectSpaceInfo(spaceInfo).go();
        }

        onSuccess.run();
    }

    private static void applyCourseProgress(
            SpaceInfo spaceInfo, MNAction onSuccess, CourseProgressData gains)
    {
        // Progress is stored in AppModel before the route action runs, so it is already in place
        // when the course screen opens.
        AppModel.getInstance().updateCourseProgress(spaceInfo, gains);

        onSuccess.run();
    }

    private static void forwardErrorWithLog(MNConsumer<CommandError> onFailure, CommandError e)
    {
        // Only the message text is logged, unlike logError, which logs the whole error.
        Timber.w(e.getMessage());
        onFailure.accept(e);
    }

    public static void accessCircle(
            MBFragment handler,
            long circleId,
            MNAction onSuccess,
            MNConsumer<CommandError> onFailure)
    {

        NetworkPresenter.getCircle(handler, circleId,
                gains -> openCircle(onSuccess, gains),
                onFailure);
    }

    private static void openCircle(MNAction onSuccess, CircleData gains)
    {
        // Applies the same public-or-member rule as showSpaceOrJoin, but reads the flags straight
        // from the circle data.
        if (gains.isPublic || gains.isMember)
        {
            FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(new SpaceInfo(gains)));
        } else
        {
            ContentController.selectSpaceInfo(new SpaceInfo(gains)).go();
        }

        onSuccess.run();
    }

    public static void accessCourse(
            MBFragment handler,
            long courseId,
            MNAction onSuccess,
            MNConsumer<CommandError> onFailure)
    {

        // CourseHelper delivers both progress and course to one callback; openCourse decides where
        // to go using only the course data.
        CourseHelper.fetchCourseAndProgress(handler, courseId,
                (progress, course) -> openCourse(onSuccess, progress, course),
                onFailure);
    }

    private static void openCourse(MNAction onSuccess, CourseProgressData progress, CourseData gains)
    {
        // The same public-or-member rule as for circles: members or public courses open the feed,
        // others go to the join flow.
        if (gains.isPublic || gains.isMember)
        {
            FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(new SpaceInfo(gains)));
        } else
        {
            ContentController.selectSpaceInfo(new SpaceInfo(gains)).go();
        }

        onSuccess.run();
    }
    // endregion

    // region Leave Space
    //================================================================================

    public static void leaveCircle(
            MBFragment handler, SpaceInfo spaceInfo, MNAction onSuccess, MNConsumer<CommandError> onFailure)
    {
        // The server's response body is ignored; local membership changes only if the request
        // succeeds.
        NetworkPresenter.leaveCircle(handler, spaceInfo.getSpaceId(), ignored -> applyCircleLeave(spaceInfo, onSuccess, ignored), onFailure);
    }

    private static void applyCircleLeave(SpaceInfo spaceInfo, MNAction onSuccess, Object ignored1)
    {
        // Both the joined and the host flags are cleared, so someone who hosted the circle also
        // loses host status locally.
        User.current().toggleCircleJoin(spaceInfo.getSpaceId(), false);
        User.current().toggleCircleHost(spaceInfo.getSpaceId(), false);
        onSuccess.run();
    }

    public static void leaveCourse(
            MBFragment handler, SpaceInfo spaceInfo, MNAction onSuccess, MNConsumer<CommandError> onFailure)
    {
        NetworkPresenter.leaveCourse(handler, spaceInfo.getSpaceId(), ignored -> applyCourseLeave(spaceInfo, onSuccess, ignored), onFailure);
    }

    private static void applyCourseLeave(SpaceInfo spaceInfo, MNAction onSuccess, Object ignored1)
    {
        User.current().toggleCourseJoin(spaceInfo.getSpaceId(), false);
        User.current().toggleCourseHost(spaceInfo.getSpaceId(), false);
        // Courses also keep per-course state in AppModel, which is removed on leave; the circle
        // path has no such step.
        AppModel.getInstance().removeCourseState(spaceInfo.getSpaceId());
        onSuccess.run();
    }
    // endregion
}
