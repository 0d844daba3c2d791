/*
 * Sends app analytics to several destinations. Event and impression logs become EventLogBody
 * objects handed to NetworkPresenter with success and failure callbacks, each tagged with a
 * visitor id built from the app uuid and the current community; server logs go the same way as
 * ServerLogBody. Google Analytics events and screens are sent to both the main and the custom
 * tracker when each exists. AdWords conversions are reported only when their id and label are set,
 * and Facebook events share one lazily created logger. The nested classes hold the string values
 * callers pass as labels, categories, actions, screens and event fields.
 */
package com.syrino.android.presenters.network;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.json.body.EventLogBody;
import com.syrino.android.models.json.body.ServerLogBody;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.views.fragments.MBFragment;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class Analytics
{

    /**
     * Label values for sendGAEvent. These inner classes only hold compile-time String constants,
     * which Java allows as static members of inner classes.
     */
    public class Label
    {
        public static final String PROFILE_ACTIVITY = "profile_activity";
        public static final String PROFILE_AVATAR = "profile_avatar";
        public static final String PROFILE_MEMBERS = "profile_members";
        public static final String PROFILE_NOTIFICATION = "profile_notification";

        public static final String POST_CREATOR_PROFILE = "post_creator_profile";
        public static final String POST_FACE_PILE = "post_face_pile";
        public static final String POST_DETAIL = "post_detail";
        public static final String POST_MORE = "post_more";
        public static final String POST_DELETE = "post_delete";
        public static final String POST_EDIT = "post_edit";
        public static final String POST_DISMISS = "post_dismiss";
        public static final String POST_DARKEN = "post_darken";
        public static final String POST_SHARE = "post_share";
        public static final String POST_CHEER = "post_cheer";
        public static final String POST_UNCHEER = "post_uncheer";

        public static final String COMMENT_CREATOR_PROFILE = "comment_creator_profile";
        public static final String COMMENT_DELETE = "comment_delete";
        public static final String COMMENT_SHARE = "comment_share";
        public static final String COMMENT_CHEER = "comment_cheer";
        public static final String CHEER_CREATOR_PROFILE = "cheer_creator_profile";

        public static final String FEED_SCROLL = "feed_scroll";
        public static final String FEED_REFRESH = "feed_refresh";

        public static final String USER_TOKEN = "user_token";
        public static final String APP_TOKEN = "app_token";
    }

    /**
     * Labels passed to sendServerLog to name the condition being reported.
     */
    public class LogLabel
    {
        public static final String EMPTY_COMMUNITY_ERROR = "empty_current_community_error";
        public static final String DEEP_LINK_ERROR = "deep_link_error";
        public static final String DEEP_LINK_NO_MATCH = "deep_link_no_match";
        public static final String RESTORE_USER_DATA = "restore_user_data";
        public static final String EMPTY_USER_DATA = "empty_user_data";
        public static final String EMPTY_CACHED_USER_DATA = "empty_cached_user_data";
        public static final String EMPTY_APP_CONFIG = "empty_app_config";
        public static final String EMPTY_IMAGE_URL = "empty_image_url";
        public static final String EMPTY_SPACE_LIST = "empty_space_list";
        public static final String CAMERA_ERROR = "camera_runtime_exception";
        public static final String CAMERA_INFO_ERROR = "camera_info_error";
        public static final String MAIN_FRAGMENT_RELOAD = "main_fragment_reload_error";
    }

    /**
     * Category values for sendGAEvent.
     */
    public class Category
    {
        public static final String APPLICATION = "application";
        public static final String USER_GESTURE_INTERACTION = "user_gesture_interaction";
        public static final String USER_CONTENT_INTERACTION = "user_content_interaction";
    }

    /**
     * Action values; the event-log methods below use READ, CREATE and CLICK.
     */
    public class Action
    {
        public static final String SUBMIT = "submit";
        public static final String BUTTON_PRESSED = "button_pressed";
        public static final String VIEW = "view";
        public static final String VISIT = "visit";
        public static final String SWIPE = "swipe";
        public static final String READ = "read";
        public static final String CLICK = "click";
        public static final String CREATE = "create";
        public static final String CREATE_COMMENT = "create_comment";
        public static final String CREATE_MESSAGE = "create_message";
        public static final String CREATE_TIP = "create_tip";
        public static final String CREATE_ANSWER = "create_answer";
        public static final String CREATE_INTRODUCTION = "create_introduction";
        public static final String SHOWED_CLOWN_CARD = "showed_clown_card";
        public static final String USER_FOLLOW = "user_follow";
        public static final String SCROLL = "scroll";
    }

    /**
     * Screen names sent through sendGAScreen.
     */
    public class Screen
    {
        public static final String LOGIN = "Login";
        public static final String EMAIL_LOGIN = "Email Login";
        public static final String EMAIL_SIGN_UP = "Email Sign Up";
        public static final String EMAIL_VERIFICATION = "Email Verification";
        public static final String WELCOME = "Welcome";
        public static final String FEED = "Feed";
        public static final String FILTERED_FEED = "Filtered Feed";
        public static final String WEB_UI = "Web UI";
        public static final String PROFILE = "Profile";
        public static final String PROFILE_INTRODUCTION = "Profile Introduction";
        public static final String PROFILE_TOPICS = "Profile Topics";
        public static final String PROFILE_MEMBERS = "Profile Members";
        public static final String PROFILE_ACTIVITY = "Profile Activity";
        public static final String PROFILE_NOTIFICATION = "Profile Notifications";
        public static final String PROFILE_EDITOR = "Profile Editor";
        public static final String SETTINGS = "Settings";
        public static final String SETTINGS_NOTIFICATIONS = "Settings Notifications";
        public static final String SETTINGS_FEEDBACK_AND_INFO = "Settings Feedback and Info";
        public static final String SETTINGS_ACCOUNT = "Settings Account";
        public static final String COMPOSE = "Compose";
        public static final String NOTIFICATION = "Notification";
        public static final String FACE_DISCOVERY = "Face Discovery";
        public static final String SEARCH = "Search";
        public static final String SEGMENT_PICKER = "Segment Picker";
        public static final String TAG_PICKER = "Tag Picker";
        public static final String LOCATION_PICKER = "Location Picker";
        public static final String USER_INFO = "User Info";
        public static final String USER_PASSWORD = "User Password";
        public static final String POLL_DETAIL = "Poll Detail";
        public static final String ARTICLE_DETAIL = "Article Detail";
        public static final String INTRODUCTION_DETAIL = "Introduction Detail";
        public static final String INTRODUCTION_VIDEO = "Introduction Video";
        public static final String TIP_DETAIL = "Tip Detail";
        public static final String CHAT = "Chat";
    }

    public class ObjectId
    {
        public static final String SIGN_UP_EMAIL = "sign_up_email";
        public static final String SIGN_UP_NAMES = "sign_up_names";
        public static final String SIGN_UP_CARD_FORM= "sign_up_card_form";
        public static final String SIGN_UP_CHOOSE_PLAN = "sign_up_choose_plan";
        public static final String SIGN_UP_PLAN_PAY = "sign_up_choose-plan-pay-button";
        public static final String NETWORK_CREATE_CATEGORIES = "network_create_categories";
        public static final String NETWORK_CREATE_NAME = "network_create_name";
        public static final String NETWORK_CREATE_CREATED = "network_create_created";
    }

    /**
     * Object types for EventLogBody; the methods below use POST, PROMPT, FEED_AD and IMPRESSION.
     */
    public class ObjectType
    {
        public static final String POST = "post";
        public static final String PROMPT = "prompt";
        public static final String FEED_AD = "feed_advertisement";
        public static final String NETWORK_CREATE_FUNNEL = "network_create_funnel";
        public static final String MEMBER_FUNNEL = "member_funnel";
        public static final String IMPRESSION = "impression";
    }

    /**
     * Event names placed in EventLogBody alongside an Action and an ObjectType.
     */
    public class EventName
    {
        public static final String VIEWED_POST = "viewed post";
        public static final String VISITED_NETWORK_CREATE_FUNNEL = "visited network_create_funnel";
        public static final String CREATED_NETWORK_CREATE_FUNNEL = "created network_create_funnel";
        public static final String CLICKED_FEED_AD = "clicked feed advertisement";
        public static final String CLICKED_MEMBER_FUNNEL = "clicked member_funnel";
        public static final String VIEWED_MEMBER_FUNNEL = "viewed member_funnel";
        public static final String SUBMITTED_MEMBER_FUNNEL = "submitted member_funnel";
        public static final String IMPRESSION = "impression";
    }

    /**
     * Created on the first sendFbEvent call and reused after that.
     */
    private static AppEventsLogger facebookLogger;

    /**
     * General event log sent with a null fragment. The outcome only produces a debug or error log
     * line.
     */
    public static void sendEvent(String eventName, String action, String objectType, String object)
    {
        NetworkPresenter.sendEventLog(
            null,
            new EventLogBody(
                eventName,
                action,
                objectType,
                object,
                buildVisitorId()
            ),
            Analytics::onEventLogSent,
            Analytics::onEventLogFailed
        );
    }

    private static void onEventLogSent(Object object)
    {
        Timber.d("Send Event Log Success");
    }

    private static void onEventLogFailed(CommandError error)
    {
        Timber.e("Send Event Log Failed: %s",error.getMessage());
    }

    /**
     * Reads feedCard.feedData.post directly, so feedCard and feedData must be non-null. Unlike the
     * other senders, this one forwards the fragment to NetworkPresenter instead of null.
     */
    public static void sendViewPostEvent(MBFragment context, FeedCard feedCard)
    {
        // The object type is PROMPT when the card has no post, and then no object id is sent.
        NetworkPresenter.sendEventLog(
            context,
            new EventLogBody(
                EventName.VIEWED_POST,
                Action.READ,
                (feedCard.feedData.post == null ? ObjectType.PROMPT : ObjectType.POST),
                (feedCard.feedData.post == null ? null : String.valueOf(feedCard.feedData.post.id)),
                buildVisitorId()
            ),
            Analytics::onViewPostLogSent,
            Analytics::onViewPostLogFailed
        );
    }

    private static void onViewPostLogSent(Object object)
    {
        Timber.d("Send View Post Log Success");
    }

    private static void onViewPostLogFailed(CommandError error)
    {
        Timber.d("Send View Post Log Failed: %s",error.getMessage());
    }

    /**
     * Sends a batch of card post ids as a single impression event. The caller's consumer is the
     * success callback, so ImpressionsTracker removes ids only after a successful send; failures
     * are just logged, and the ids stay pending. The numeric argument is 0 here and 1 in the
     * advertisement version.
     */
    public static void sendCardImpressionsEvent(ArrayList<Long> impressions, MNConsumer<Object> impressionsSent)
    {
        NetworkPresenter.sendEventLog(
            null,
            new EventLogBody(
                EventName.IMPRESSION,
                Action.CREATE,
                ObjectType.IMPRESSION,
                0,
                impressions,
                buildVisitorId()
            ),
            impressionsSent,
            Analytics::onCardImpressionsFailed
        );
    }

    private static void onCardImpressionsFailed(CommandError error)
    {
        Timber.e("Send Card Impressions Failed: %s",error.getMessage());
    }

    /**
     * Advertisement-id counterpart of sendCardImpressionsEvent, with the same contract: the
     * callback runs only on success.
     */
    public static void sendAdImpressionsEvent(ArrayList<String> impressions, MNConsumer<Object> impressionsSent)
    {
        NetworkPresenter.sendEventLog(
            null,
            new EventLogBody(
                EventName.IMPRESSION,
                Action.CREATE,
                ObjectType.IMPRESSION,
                1,
                impressions,
                buildVisitorId()
            ),
            impressionsSent,
            Analytics::onAdImpressionsFailed
        );
    }

    private static void onAdImpressionsFailed(CommandError error)
    {
        Timber.e("Send Card Impressions Failed: %s",error.getMessage());
    }

    /**
     * Logs one click on a feed advertisement. clickSent runs only on success; a failure is logged
     * here.
     */
    public static void sendAdClickEvent(String advertisementId, MNConsumer<Object> clickSent)
    {
        NetworkPresenter.sendEventLog(
            null,
            new EventLogBody(
                EventName.CLICKED_FEED_AD,
                Action.CLICK,
                ObjectType.FEED_AD,
                advertisementId,
                buildVisitorId()
            ),
            clickSent,
            Analytics::onAdClickFailed
        );
    }

    private static void onAdClickFailed(CommandError error)
    {
        Timber.e("Send Advertisement Click Failed: %s",error.getMessage());
    }

    /**
     * Reports a LogLabel value with free-form details through a separate server-log request; the
     * outcome is only logged.
     */
    public static void sendServerLog(String label, String details)
    {
        NetworkPresenter.sendServerLog(
            null,
            new ServerLogBody(
                label,
                details
            ),
            Analytics::onServerLogSent,
            Analytics::onServerLogFailed
        );
    }

    private static void onServerLogSent(Object object)
    {
        Timber.d("Send Server Log Success");
    }

    private static void onServerLogFailed(CommandError error)
    {
        Timber.d("Send Server Log Failed: %s",error.getMessage());
    }

    /**
     * Builds one hit with its value fixed at 1 and sends the same map to the main tracker and then
     * the custom tracker, skipping whichever is null. With both trackers present, the event is
     * recorded once per tracker.
     */
    public static void sendGAEvent(String category, String action, String label)
    {
        Map<String, String> eventMap = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(1)
                .build();

        Tracker tracker = MBApplication.getTracker();
        if (tracker != null)
        {
            tracker.send(eventMap);
        }

        tracker = MBApplication.getCustomTracker();
        if (tracker != null)
        {
            tracker.send(eventMap);
        }
    }

    public static void sendGAScreen(String screen)
    {
        // "&cd" is the screen name parameter of a Google Analytics hit. The annotation only
        // silences a lint warning for this statement.
        @SuppressWarnings("WrongConstant")
        Map<String, String> eventMap = new HitBuilders.ScreenViewBuilder()
                .set("&cd", screen)
                .build();

        Tracker tracker = MBApplication.getTracker();
        if (tracker != null)
        {
            tracker.send(eventMap);
        }

        tracker = MBApplication.getCustomTracker();
        if (tracker != null)
        {
            tracker.send(eventMap);
        }
    }

    /**
     * Reports a registration conversion with the current community's AdWords id and label, a value
     * of "0" and repeatable set to false. An invalid community, or an id or label that is null,
     * empty or whitespace, skips the report.
     */
    public static void sendAdWordsRegistrationConversion()
    {
        Timber.d("Sending AdWords Registration Conversion...");
        Community currentCommunity = Community.current();

        if (currentCommunity.isValid() &&
                !StringUtils.isBlank(currentCommunity.getData().adwordsConversionId) &&
                !StringUtils.isBlank(currentCommunity.getData().adwordsConversionLabel))
        {
            Timber.d("Send AdWords Registration Conversion ID: " +
                    currentCommunity.getData().adwordsConversionId + ", Label: " +
                    currentCommunity.getData().adwordsConversionLabel);

            AdWordsConversionReporter.reportWithConversionId(
                    MBApplication.getContext(),
                    currentCommunity.getData().adwordsConversionId,
                    currentCommunity.getData().adwordsConversionLabel,
                    "0",
                    false
            );
        }
    }

    /**
     * Same report for creating a network, but the id and label come from app config instead of the
     * community.
     */
    public static void sendAdWordsCreateNetworkConversion()
    {
        if (AppConfigHelper.hasAdWordsCreateNetworkConversionId() &&
                AppConfigHelper.hasAdWordsCreateNetworkConversionLabel())
        {
            String adWordsCreateNetworkConversionId = AppConfigHelper.getAdWordsCreateNetworkConversionId();
            String adWordsCreateNetworkConversionLabel = AppConfigHelper.getAdWordsCreateNetworkConversionLabel();
            Timber.d("Send AdWords Create Network Conversion. ID: %s, Label: %s",
                    adWordsCreateNetworkConversionId, adWordsCreateNetworkConversionLabel);

            AdWordsConversionReporter.reportWithConversionId(
                    MBApplication.getContext(),
                    adWordsCreateNetworkConversionId,
                    adWordsCreateNetworkConversionLabel,
                    "0",
                    false
            );
        }
    }

    /**
     * The logger is bound to the application context and reused by every later call.
     */
    public static void sendFbEvent(String eventName)
    {
        if (facebookLogger == null)
        {
            facebookLogger = AppEventsLogger.newLogger(MBApplication.getContext());
        }
        facebookLogger.logEvent(eventName);
    }

    /**
     * Returns "uuid-communityId" when a current community exists (a uuid abc and community 42 give
     * "abc-42") and the bare uuid otherwise.
     */
    private static String buildVisitorId()
    {
        try
        {
            if (Community.hasCurrent())
                return String.format("%s-%s", Config.getUuid(), String.valueOf(Community.current().getId()));

            else
                return Config.getUuid();
        }
        catch (NullPointerException e)
        {
            // A null anywhere in the lookup gives a null visitor id instead of an exception, and
            // that null is passed into the event body.
            Timber.d("NULL Field Encountered when making Visitor ID: %s", e.getMessage());
            return null;
        }
    }
}
