/*
 * Holds the app's in-memory state in one lazily created instance: the main feed container,
 * notifications with their unread count and badge flag, chat badge state, draft post and comment,
 * course states per space, and a one-shot web UI result. initialize must run before pulse checks,
 * because the pulse map is only loaded there. reset and cleanUpWhenSignOut each clear a different
 * subset of this state. Screens register their own post lists, feed containers and search result
 * lists, which updatePostInModels and removePostInModels then edit in place. Notification changes
 * reach the UI through local broadcasts, and some flags and drafts persist through SharedPrefUtil.
 */
package com.syrino.android.models.global;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.collection.LongSparseArray;

import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.data.ChatEntity;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.CourseState;
import com.syrino.android.models.data.DraftComment;
import com.syrino.android.models.data.DraftPost;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.FeedContext;
import com.syrino.android.models.data.FeedsContainer;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.SearchResult;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.CourseProgressData;
import com.syrino.android.models.json.data.FeedData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.NotificationData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.json.data.space.SegmentData;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.asset.AssetWriter;
import com.syrino.android.presenters.threads.AsyncExecutor;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.AssetUtil;
import com.syrino.android.presenters.utils.BroadcastUtil;
import com.syrino.android.presenters.utils.JsonConverter;
import com.syrino.android.presenters.utils.RxUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class AppModel
{
    public boolean needSendConversion = false;

    private static AppModel instance;
    private       boolean autoPlayFaceExplorer;
    /**
     * Keyed by community id; a missing key means the pulse is still shown. The map stays null
     * until initialize runs.
     */
    private Map<Long, Boolean>    pulseAnimationByCommunity;
    private       FeedsContainer  feeds;
    /**
     * A single slot rather than a list: registering another card replaces the previous one.
     */
    private       FeedCard        feedCardToUpdate;
    /**
     * These registered lists belong to callers; post updates and removals mutate them directly.
     */
    private       List<List<Post>> postLists;
    private final List<FeedsContainer> feedsContainers;
    private List<List<SearchResultData>> discoveryResultLists;
    private List<List<SearchResult>> searchResultLists;
    private DraftPost draftPost;
    private DraftComment  draftComment;
    /**
     * Keyed by space id; entries are created or merged by the updateCourseProgress overloads.
     */
    private LongSparseArray<CourseState> courseStates;
    private ChatEntity    chat;
    private boolean       chatBadgeShown;
    private int           unreadChatCount;
    private List<NotificationData> notifications;
    private       boolean           notificationBadgeShown;
    private       int               unreadNotificationsCount;
    private       FeedContext       feedContext;
    /**
     * Three states: null means no result is pending; otherwise it holds the boolean result.
     */
    private Boolean                 webUiResult;
    public  Bitmap screenShot;

    /**
     * Server time in milliseconds of the last badge dismissal; -1 means it was never dismissed.
     */
    private long newActivityDismissTimestamp;
    private boolean newActivityBadgeShown;
    private boolean feedTabIndicatorShown;

    /**
     * Both badge flags start as shown. The pulse map and the autoplay flag are not loaded here;
     * that waits for initialize.
     */
    private AppModel()
    {
        this.chat = new ChatEntity();
        this.chatBadgeShown = true;
        this.unreadChatCount = 0;
        this.notifications = new ArrayList<>();
        this.notificationBadgeShown = true;
        this.unreadNotificationsCount = 0;
        this.feeds = new FeedsContainer();
        this.postLists = new ArrayList<>();
        this.feedsContainers = new ArrayList<>();
        this.searchResultLists = new ArrayList<>();
        this.discoveryResultLists = new ArrayList<>();
        this.draftComment = new DraftComment();
        this.draftPost = new DraftPost();
        this.courseStates = new LongSparseArray<>();
        this.newActivityBadgeShown = false;
        this.feedTabIndicatorShown = false;
        this.newActivityDismissTimestamp = -1;
    }

    public static AppModel getInstance()
    {
        if (instance == null)
        {
            instance = new AppModel();
        }

        return instance;
    }

    /**
     * Reloads the per-community pulse flags from their JSON preference, and the autoplay flag,
     * which defaults to true when unset. It also initializes the current feeds container.
     */
    public void initialize()
    {
        pulseAnimationByCommunity = JsonConverter.deserializeBooleanMap(SharedPrefUtil.getString("pref_enable_pulse_animation"));
        autoPlayFaceExplorer = SharedPrefUtil.getBoolean("pref_autoplay_faceexplorer", true);
        this.feeds.initialize();
    }

    /**
     * The feeds container is replaced before initialize runs, so the new container is the one that
     * gets initialized. Drafts, the badge-shown flags and the registered lists are kept.
     */
    public void reset()
    {
        this.feeds = new FeedsContainer();
        this.chat = new ChatEntity();
        this.notifications.clear();
        this.unreadChatCount = 0;
        this.unreadNotificationsCount = 0;
        webUiResult = null;
        initialize();
        courseStates.clear();
        newActivityBadgeShown = false;
        feedTabIndicatorShown = false;
        newActivityDismissTimestamp = -1;
    }

    /**
     * Unlike reset, this keeps the same feeds container but clears and reinitializes it. It also
     * drops the cached query options for the current community, replaces both drafts and deletes
     * the stored drafts in the background. Notifications and unread counts are left untouched.
     */
    public void cleanUpWhenSignOut()
    {
        FeedQueryCache.removeQueryCache(null);
        this.feeds.clearFeeds();
        this.feeds.initialize();
        this.chat = new ChatEntity();
        this.draftPost = new DraftPost();
        this.draftComment = new DraftComment();
        this.deleteAllSavedDraftPost();
        courseStates.clear();
        newActivityBadgeShown = false;
        feedTabIndicatorShown = false;
        newActivityDismissTimestamp = -1;
    }

    /**
     * Builds a new MemberData from the current user's profile on each call; the segment is created
     * from the user's segment title.
     */
    public MemberData getUserInMemberData()
    {
        MemberData memberData = new MemberData();

        User user = User.current();

        memberData.firstName = user.getFirstName();
        memberData.lastName = user.getLastName();
        memberData.location = user.getLocation();
        memberData.avatarUrl = user.getAvatarUrl();
        memberData.segment = SegmentData.create(user.getSegmentTitle());

        return memberData;
    }

    // FeedsContainer
    public void addFeeds(List<FeedData> feedDataList)
    {
        // A null list is ignored. The feeds container is recreated and initialized if it has been
        // set to null.
        if (feedDataList != null)
        {
            if (this.feeds == null)
            {
                this.feeds = new FeedsContainer();
                this.feeds.initialize();
            }

            this.feeds.addFeeds(feedDataList);
        }
    }

    public void reloadFeeds(List<FeedData> feedDataList)
    {
        this.reloadFeeds(feedDataList, false);
    }

    /**
     * There is no null guard here; the list goes straight to the feeds container.
     */
    public void reloadFeeds(List<FeedData> feedDataList, boolean reloadAll)
    {
        this.feeds.reloadFeeds(feedDataList, reloadAll);
    }

    public FeedsContainer getFeeds()
    {
        return this.feeds;
    }

    public boolean shouldShowNewActivityBadge()
    {
        return newActivityBadgeShown;
    }

    /**
     * Turning the badge on also turns on the feed tab indicator; turning it off leaves the
     * indicator as it is.
     */
    public void setShouldShowNewActivityBadge(boolean shouldShow)
    {
        newActivityBadgeShown = shouldShow;
        if(shouldShow)
        {
            setShouldShowFeedTabIndicator(true);
        }
    }

    public void trackNewActivityBadgeDismissed()
    {
        newActivityDismissTimestamp = TimeKeeper.getInstance().getServerTimeMillis();
    }

    public boolean shouldNewActivityBadgeBeThrottled()
    {
        // Throttling applies only after a recorded dismissal (timestamp above 0). For example, a
        // dismissal 30 seconds ago with a configured 60-second throttle gives 30 < 60, so the
        // badge is throttled; at 90 seconds it is not.
        long timeSinceLastDismiss = TimeKeeper.getDateDiff(newActivityDismissTimestamp, TimeKeeper.getInstance().getServerTimeMillis(), TimeUnit.SECONDS);
        boolean throttledBadge = newActivityDismissTimestamp > 0 && timeSinceLastDismiss < AppManager.getInstance().getAppConfig().newActivityThrottleSeconds;

        Timber.d("Last badge dismiss timestamp (0 if none): %s, time since last dismiss: %s seconds, throttle server value: %s seconds, should throttle? %s",
                newActivityDismissTimestamp,
                timeSinceLastDismiss,
                AppManager.getInstance().getAppConfig().newActivityThrottleSeconds,
                throttledBadge);

        return throttledBadge;
    }

    public boolean shouldShowFeedTabIndicator()
    {
        return feedTabIndicatorShown;
    }

    public void setShouldShowFeedTabIndicator(boolean shouldShow)
    {
        feedTabIndicatorShown = shouldShow;
    }

    // Checks whether the feed has new activity
    public void checkFeedHasNewActivity()
    {
        // Uses the main activity as context. Errors go to an empty consumer, so a failed check
        // produces no broadcast.
        AppPresenter.checkFeedUpdated(MBApplication.getMainActivity(), feedUpdated -> broadcastFeedUpdate(feedUpdated), RxUtil.getEmptyConsumer());
    }

    // Broadcasts a feed update and a notification view update when the feed was updated
    private static void broadcastFeedUpdate(Boolean feedUpdated)
    {
        // Sends the feed update first, then a notification event with update_view set to true,
        // which requests a full view refresh rather than the default partial one.
        if (feedUpdated)
        {
            BroadcastUtil.sendLocalBroadcast("event:feed_update", new Bundle());

            Bundle data = new Bundle();

            data.putBoolean("Key::update_view", true);

            BroadcastUtil.sendLocalBroadcast("event:notification", data);

        }
    }

    // Notifications
    public void setNotifications(List<NotificationData> notificationDataList)
    {
        // A null list leaves both the list and the count unchanged.
        if (notificationDataList == null)
        {
            return;
        }

        // Reset unread count
        this.unreadNotificationsCount = 0;

        // Replace Notifications List
        this.notifications = notificationDataList;

        // Count unread notifications again
        for (NotificationData data : this.notifications)
        {
            if (!data.isRead)
            {
                unreadNotificationsCount++;
            }
        }

        // The badge is forced on even when the recount finds no unread notifications.
        setShouldShowNotificationBadge(true); // Make sure to show badge
        notifyUINotificationUpdate(false);
    }

    public List<NotificationData> getNotifications()
    {
        return this.notifications;
    }

    /**
     * Entries are matched by id. For a replaced entry, the unread count only rises on a
     * read-to-unread change; any other change leaves the count alone. An unknown id is added at
     * the front, and it always adds one to the count and shows the badge, whatever its read flag.
     */
    public void addOrReplaceNotification(NotificationData notification)
    {
        // First, attempt to update in place.
        List<NotificationData> list = getNotifications();
        for (int i = 0; i < list.size(); i++)
        {
            NotificationData n = list.get(i);

            if (n.id.equals(notification.id))
            {
                getNotifications().set(i, notification);

                if (n.isRead && !notification.isRead)
                {
                    // Was a "mark as unread" event.
                    unreadNotificationsCount++;
                }

                notifyUINotificationUpdate();
                return;
            }
        }

        // Add to notification list and add to unread
        getNotifications().add(0, notification);
        unreadNotificationsCount++;

        setShouldShowNotificationBadge(true);
        notifyUINotificationUpdate();
    }

    public void notifyUINotificationUpdate()
    {
        notifyUINotificationUpdate(false);
    }

    /**
     * reloadAll is sent under the update_view key, which receivers use to choose between a full
     * and a partial refresh.
     */
    public void notifyUINotificationUpdate(boolean reloadAll)
    {
        Bundle data = new Bundle();

        data.putBoolean("Key::update_view", reloadAll);

        BroadcastUtil.sendLocalBroadcast("event:notification", data);
    }

    public int getUnreadNotificationsCount()
    {
        return this.unreadNotificationsCount;
    }

    /**
     * The badge flag is set before the count, and the broadcast runs last, so listeners see the
     * new count.
     */
    public void setUnreadNotificationCount(int count)
    {
        setShouldShowNotificationBadge(true);
        this.unreadNotificationsCount = count;

        notifyUINotificationUpdate();
    }

    public boolean shouldShowNotificationBadge()
    {
        return this.notificationBadgeShown;
    }

    public void setShouldShowNotificationBadge(boolean show)
    {
        this.notificationBadgeShown = show;
    }

    /**
     * Flags each stored notification in place. This sends no broadcast and leaves the badge flag
     * unchanged.
     */
    public void markAllNotificationsAsRead()
    {
        this.unreadNotificationsCount = 0;

        for (NotificationData notification : notifications)
        {
            notification.isRead = true;
        }
    }

    // Messages
    public int getUnreadChatCount()
    {
        return this.unreadChatCount;
    }

    /**
     * Every count update re-enables the chat badge, even a count of 0; nothing is broadcast.
     */
    public void setUnreadChatCount(int count)
    {
        this.unreadChatCount = count;

        setShouldShowChatBadge(true);
    }

    public boolean shouldShowChatBadge()
    {
        return this.chatBadgeShown;
    }

    public void setShouldShowChatBadge(boolean show)
    {
        this.chatBadgeShown = show;
    }

    public FeedContext getFeedContext()
    {
        return feedContext;
    }

    public void setFeedContext(FeedContext feedContext)
    {
        this.feedContext = feedContext;
    }

    /**
     * Communities without an entry default to showing the pulse. Requires initialize to have
     * loaded the map.
     */
    public boolean shouldShowPulse()
    {
        if(!pulseAnimationByCommunity.containsKey(Community.current().getId()))
        {
            return true;
        }
        return pulseAnimationByCommunity.get(Community.current().getId());
    }

    /**
     * Writes only when the pulse is currently enabled, so repeat calls cause no preference writes.
     * The whole map is reserialized and stored as JSON.
     */
    public void disablePulse()
    {
        if(shouldShowPulse())
        {
            pulseAnimationByCommunity.put(Community.current().getId(), false);
            SharedPrefUtil.putString("pref_enable_pulse_animation", JsonConverter.serializeBooleanMap(pulseAnimationByCommunity));
        }
    }

    public boolean shouldAutoPlayFaceExplorer()
    {
        return autoPlayFaceExplorer;
    }

    public void disableAutoPlayFaceExplorer()
    {
        autoPlayFaceExplorer = false;
        SharedPrefUtil.putBoolean("pref_autoplay_faceexplorer", autoPlayFaceExplorer);
    }

    /**
     * The overloads below register or unregister caller-owned collections. A registered collection
     * stays referenced and keeps receiving post updates until it is removed.
     */
    public void addToUpdateModelsList(final FeedsContainer feeds){feedsContainers.add(feeds);}

    public void removeFromUpdateModelsList(final FeedsContainer feeds){feedsContainers.remove(feeds);}

    /**
     * This FeedCard overload fills the single-card slot; the no-argument remove clears it.
     */
    public void addToUpdateModelsList(final FeedCard feedCard){feedCardToUpdate = feedCard;}

    public void removeFromUpdateModelsList(){feedCardToUpdate = null;}

    public void addToUpdateModelsList(final List<Post> posts){postLists.add(posts);}

    public void removeFromUpdateModelsList(final List<Post> posts){postLists.remove(posts);}

    public void addDiscoveryResultsToUpdateModelsList(final List<SearchResultData> searchResults){discoveryResultLists.add(searchResults);}

    public void removeDiscoveryResultsFromUpdateModelsList(final List<SearchResultData> searchResults){discoveryResultLists.remove(searchResults);}

    public void addSearchResultsToUpdateModelsList(final List<SearchResult> searchResults){ searchResultLists.add(searchResults);}

    public void removeSearchResultsFromUpdateModelsList(final List<SearchResult> searchResults){ searchResultLists.remove(searchResults);}

    /**
     * Applies an updated post to the main feed and every registered model. Insertion happens only
     * when insertPostData is true and the post is not a course item. Search and discovery results
     * and the single card are only updated, never inserted into.
     */
    public void updatePostInModels(final PostData updatedPostData,final boolean insertPostData)
    {
        final FeedCard feedCard = new FeedCard(new Post(updatedPostData));
        final boolean canInsert = insertPostData && feedCard.isNotCourseItem();
        // updateFeed returns false when no existing feed matched; only then is a fresh card
        // prepended.
        if(!feeds.updateFeed(feedCard.feedData) && canInsert)
        {
            final FeedCard newFeedCard = new FeedCard(new Post(updatedPostData));
            feeds.addFeedAtBeginning(newFeedCard.feedData);
        }

        // Every matching post in a list is updated, because the loop does not stop at the first
        // match. A list with no match gets a new Post at the front when insertion is allowed.
        for(List<Post> posts : postLists)
        {
            boolean updatedPost = false;

            for (int postCounter = 0; postCounter < posts.size(); postCounter++)
            {
                if (updatedPostData.id == posts.get(postCounter).postData.id)
                {
                    posts.get(postCounter).postData.updatePost(updatedPostData);
                    updatedPost = true;
                }
            }

            if(!updatedPost && canInsert)
            {
                posts.add(0,new Post(updatedPostData));
            }
        }

        // Registered containers follow the same rule as the main feed: update if found, otherwise
        // prepend when insertion is allowed.
        for(FeedsContainer feedModel: feedsContainers)
        {
            if(!feedModel.updatePost(updatedPostData) && canInsert)
            {
                final Post newPost = new Post(updatedPostData);
                final FeedCard newFeedCard = new FeedCard(newPost);
                feedModel.addFeedAtBeginning(newFeedCard.feedData);
            }
        }

        if (discoveryResultLists != null && !discoveryResultLists.isEmpty())
        {
            for(List<SearchResultData> discoveryResults: discoveryResultLists)
            {
                for (SearchResultData searchResult : discoveryResults)
                {
                    if (searchResult.post != null && searchResult.post.id == updatedPostData.id)
                    {
                        // Swaps the post reference itself rather than merging fields, unlike the
                        // updatePost call used for the registered post lists.
                        searchResult.post = updatedPostData;
                    }
                }
            }
        }

        if (searchResultLists != null && !searchResultLists.isEmpty())
        {
            for(List<SearchResult> searchResults: searchResultLists)
            {
                for (SearchResult searchResult : searchResults)
                {
                    if (searchResult.getPost() != null && searchResult.getPost().postData.id == updatedPostData.id)
                    {
                        searchResult.getPost().postData = updatedPostData;
                    }
                }
            }
        }

        // The card's post is replaced first, and then the card is refreshed from its own feed
        // data.
        if(feedCardToUpdate != null && feedCardToUpdate.feedData.post.id == updatedPostData.id)
        {
            feedCardToUpdate.feedData.post = updatedPostData;
            feedCardToUpdate.updateWithFeed(feedCardToUpdate.feedData);
        }
    }

    /**
     * Removes a deleted post from the main feed and every registered model.
     */
    public void removePostInModels(final long deletedPostId)
    {
       feeds.removePostWithId(deletedPostId);

        for(List<Post> posts: postLists)
        {
            for (int postCounter = 0; postCounter < posts.size(); postCounter++)
            {
                if (deletedPostId == posts.get(postCounter).postData.id)
                {
                    // Only the first matching post in each list is removed.
                    posts.remove(postCounter);
                    break;
                }
            }
        }

        for(FeedsContainer feedModel: feedsContainers)
        {
           feedModel.removePostWithId(deletedPostId);
        }

        if (discoveryResultLists != null && !discoveryResultLists.isEmpty())
        {
            for(List<SearchResultData> discoveryResults: discoveryResultLists)
            {
                for (SearchResultData searchResult : discoveryResults)
                {
                    if (searchResult.post != null && searchResult.post.id == deletedPostId)
                    {
                        // The break right after removing stops the for-each loop before it
                        // advances, so modifying the list mid-iteration does not throw
                        // ConcurrentModificationException. Only the first match per list is
                        // removed.
                        discoveryResults.remove(searchResult);
                        break;
                    }
                }
            }
        }

        if (searchResultLists != null && !searchResultLists.isEmpty())
        {
            for(List<SearchResult> searchResults: searchResultLists)
            {
                for (SearchResult searchResult : searchResults)
                {
                    if (searchResult.getPost() != null && searchResult.getPost().postData.id == deletedPostId)
                    {
                        searchResults.remove(searchResult);
                        break;
                    }
                }
            }
        }

    }

    /**
     * The key combines the draft kind with the current community id, so questions and posts are
     * stored separately per community. The kind comes from the in-memory draft, so recover, save
     * and delete all act on that draft's kind.
     */
    private String draftPostPrefKey()
    {
        return draftPost.isQuestion() ? "pref_draft_question" +  Community.current().getId()
                                      : "pref_draft_post" + Community.current().getId();
    }

    /**
     * A missing or blank preference leaves the current draft as it is. A stored draft without
     * content is not adopted, and its preference is deleted.
     */
    public void recoverDraftPost()
    {
        String serializedDraftPost = SharedPrefUtil.getString(draftPostPrefKey(), "");
        if (!StringUtils.isBlank(serializedDraftPost))
        {
            final DraftPost obtainedDraft = JsonConverter.deserializeDraftPost(serializedDraftPost);
            if (obtainedDraft.hasContent())
            {
                this.draftPost = obtainedDraft;
            }
            else
            {
                getInstance().deleteSavedDraftPost();
            }
        }
    }

    public void saveDraftPost()
    {
        String serializedDraftPost = JsonConverter.serializeDraftPost(this.draftPost);
        SharedPrefUtil.putString(draftPostPrefKey(), serializedDraftPost);
    }

    public void deleteSavedDraftPost()
    {
        SharedPrefUtil.removeValue(draftPostPrefKey());
    }

    /**
     * Runs in the background and deletes both draft kinds plus the draft image storage. The
     * community id is read when the task runs, not when this method is called.
     */
    public void deleteAllSavedDraftPost()
    {
        AsyncExecutor.execute(MBApplication.getMainActivity(), () ->
        {
            SharedPrefUtil.removeValue("pref_draft_question" + Community.current().getId());
            SharedPrefUtil.removeValue("pref_draft_post" + Community.current().getId());
            AssetWriter.deleteFile(AssetUtil.getDraftPostImageStoragePath());
        });
    }

    /**
     * A course counts as missing when there is no state for the space, or the state has no space
     * info.
     */
    public boolean isCourseInfoMissing(long spaceId)
    {
        return getCurrentCourseState(spaceId) == null || getCurrentCourseState(spaceId).getSpaceInfo() == null;
    }

    public CourseState getCurrentCourseState(long spaceId)
    {
        return courseStates.get(spaceId);
    }

    /**
     * The three updateCourseProgress overloads share one pattern: create a CourseState when the
     * space has none, otherwise merge the new data into the existing state.
     */
    public void updateCourseProgress(SpaceInfo newSpaceInfo)
    {
        long spaceId = newSpaceInfo.getSpaceId();
        if (courseStates.indexOfKey(spaceId) < 0)
        {
            courseStates.put(spaceId, new CourseState(newSpaceInfo));
        }
        else
        {
            courseStates.get(spaceId).updateSpaceInfo(newSpaceInfo);
        }
    }

    public void updateCourseProgress(long spaceId, CourseProgressData newCourseProgress)
    {
        if (courseStates.indexOfKey(spaceId) < 0)
        {
            courseStates.put(spaceId, new CourseState(newCourseProgress));
        }
        else
        {
            courseStates.get(spaceId).updateCourseProgress(newCourseProgress);
        }
    }

    public void updateCourseProgress(SpaceInfo newSpaceInfo, CourseProgressData newCourseProgress)
    {
        long spaceId = newSpaceInfo.getSpaceId();
        if (courseStates.indexOfKey(spaceId) < 0)
        {
            courseStates.put(spaceId, new CourseState(newCourseProgress, newSpaceInfo));
        }
        else
        {
            courseStates.get(spaceId).updateCourseProgress(newCourseProgress, newSpaceInfo);
        }
    }

    public void removeCourseState(long spaceId)
    {
        courseStates.remove(spaceId);
    }

    public ChatEntity getChat(){return chat;}

    public DraftPost getDraftPost(){return draftPost;}

    public DraftComment getDraftComment(){return draftComment;}

    public boolean hasWebUIResult()
    {
        return webUiResult != null;
    }

    /**
     * Check hasWebUIResult first; unboxing a null result throws NullPointerException.
     */
    public boolean getWebUIResult()
    {
        return webUiResult;
    }

    public void setWebUIResult(boolean setResult)
    {
        webUiResult = setResult;
    }

    public void clearWebUIResult()
    {
        webUiResult = null;
    }
}
