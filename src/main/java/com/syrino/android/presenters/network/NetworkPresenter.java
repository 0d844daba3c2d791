/*
 * Sends every remote request the app makes and routes each reply back to UI callbacks. Each public
 * method reads the current community id and an auth string, builds one request observable from the
 * command service, and passes it with the caller's success and failure callbacks to a Command,
 * which runs it under the given subscription handler. Most methods first call rejectIfNoCommunity,
 * which reports error code 12 and stops when no community is selected. Some success paths are
 * wrapped so that local state in User.current() or the AppModel singleton (follows, blacklists,
 * joins, host flags, chat conversations, the feed's more-items flag) is updated before the
 * caller's callback runs. App configuration uses a retrying command whose fallback first creates
 * and stores a new app token.
 */
package com.syrino.android.presenters.network;

import android.graphics.Bitmap;

import com.syrino.android.R;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.CourseWithProgress;
import com.syrino.android.models.data.DraftPost;
import com.syrino.android.models.data.MemberMention;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.UserCredentials;
import com.syrino.android.models.data.query.BundleQueryOptions;
import com.syrino.android.models.data.query.FeedQueryOptions;
import com.syrino.android.models.data.query.MemberQueryOptions;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.CardUpdateData;
import com.syrino.android.models.json.body.AssetUploadBody;
import com.syrino.android.models.json.body.CommentBody;
import com.syrino.android.models.json.body.EventLogBody;
import com.syrino.android.models.json.body.FollowTopicsBody;
import com.syrino.android.models.json.body.MemberBody;
import com.syrino.android.models.json.body.ServerLogBody;
import com.syrino.android.models.json.body.UserAccessTokenBody;
import com.syrino.android.models.json.body.UserBody;
import com.syrino.android.models.json.body.UserInfoBody;
import com.syrino.android.models.json.body.VideoProgressBody;
import com.syrino.android.models.json.data.AnnouncementData;
import com.syrino.android.models.json.data.AnswerData;
import com.syrino.android.models.json.data.AppConfigData;
import com.syrino.android.models.json.data.AppTokenData;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.CheerData;
import com.syrino.android.models.json.data.ChoiceData;
import com.syrino.android.models.json.data.CommentData;
import com.syrino.android.models.json.data.CommunityCreationData;
import com.syrino.android.models.json.data.CommunityGalleryData;
import com.syrino.android.models.json.data.ConversationData;
import com.syrino.android.models.json.data.CourseProgressData;
import com.syrino.android.models.json.data.DiscoveryGroupData;
import com.syrino.android.models.json.data.EmbeddedLinkData;
import com.syrino.android.models.json.data.FeedData;
import com.syrino.android.models.json.data.InviteData;
import com.syrino.android.models.json.data.LinkData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.LocationData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.MessageData;
import com.syrino.android.models.json.data.MobileAccessToken;
import com.syrino.android.models.json.data.MorePostsData;
import com.syrino.android.models.json.data.NameSuggestionData;
import com.syrino.android.models.json.data.NotificationData;
import com.syrino.android.models.json.data.OnboardingData;
import com.syrino.android.models.json.data.PasswordStrengthData;
import com.syrino.android.models.json.data.PaymentResponseData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.PromptData;
import com.syrino.android.models.json.data.QuestionData;
import com.syrino.android.models.json.data.ReferralLinkData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.json.data.SpaceRequestData;
import com.syrino.android.models.json.data.TagData;
import com.syrino.android.models.json.data.UserData;
import com.syrino.android.models.json.data.UserTokenData;
import com.syrino.android.models.json.data.VideoProgressData;
import com.syrino.android.models.json.data.finance.BundleData;
import com.syrino.android.models.json.data.finance.BundleThinData;
import com.syrino.android.models.json.data.finance.CardData;
import com.syrino.android.models.json.data.finance.PaymentsSummaryData;
import com.syrino.android.models.json.data.finance.PurchasedBundleData;
import com.syrino.android.models.json.data.finance.PurchasedBundleTinyData;
import com.syrino.android.models.json.data.finance.SubscriptionData;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.json.data.space.SegmentData;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.link.DeepLinkContext;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.presenters.utils.SubscriptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Has no fields. All state it reads or changes lives in Community, User, AppModel, AppManager and
 * DeepLinkContext, so each call sees those values as they are when it runs. Success and
 * network-failure callbacks are invoked by Command rather than here. The one exception is the
 * early rejection in rejectIfNoCommunity, which calls the failure callback synchronously on the
 * caller's thread, before any request exists.
 */
public class NetworkPresenter
{
    /**
     * Looks up the command service afresh on every call rather than caching it, so each request
     * uses whatever instance CommandExecutor returns at that moment.
     */
    private static CommandService service()
    {
        return CommandExecutor.getCommandService();
    }

    //region Basic Commands
    private static void sendCommand(SubscriptionHandler subscriptionHandler,
                                    Observable call,
                                    MNConsumer successConsumer,
                                    MNConsumer<CommandError> failureConsumer)
    {
        // The Observable and consumer parameters are raw types, so any response type can be passed
        // through one helper. The compiler therefore does not check that the request's item type
        // matches the success callback's type. A mismatch would surface only when the callback
        // receives the value, as a ClassCastException at runtime.
        new Command<>().send(subscriptionHandler, call, successConsumer, failureConsumer);
    }

    /**
     * Typed to AppConfigData because its only callers in this class are the two configuration
     * methods. The first observable is tried; retryCall and delayTimeAfterFailedAttempt are handed
     * unchanged to Command.sendWithRetry, which decides when and how the second observable is
     * used.
     */
    private static void sendCommandWithRetry(SubscriptionHandler subscriptionHandler,
                                    Observable<AppConfigData> call,
                                    MNConsumer<AppConfigData> successConsumer,
                                    MNConsumer<CommandError> failureConsumer,
                                    Observable<AppConfigData> retryCall,
                                    int delayTimeAfterFailedAttempt)
    {
        new Command<AppConfigData>().sendWithRetry(subscriptionHandler, call, successConsumer, failureConsumer, retryCall, delayTimeAfterFailedAttempt);
    }

    /**
     * Early return if there isn't a current community.
     * @return True if no community exists, false otherwise
     */
    private static boolean rejectIfNoCommunity(MNConsumer<CommandError> errConsumer)
    {
        // The check runs before any request is built, so a rejected call sends nothing over the
        // network. When errConsumer is null the rejection is silent and only the return value
        // reports it; getUserSource relies on this to build its own error observable instead.
        if (!Community.hasCurrent())
        {
            if (errConsumer != null)
            {
                // Error code 12 carries the localized restart-the-app message. Callers receive it
                // through the same failure callback that network errors use, so the two cases look
                // alike to them apart from the code.
                errConsumer.accept(new CommandError(12, StringUtil.getString(R.string.error_restart_app)));
            }

            return true;
        }

        return false;
    }
    //endregion

    //region Space
    public static void getFeed(SubscriptionHandler subscriptionHandler,
                               MNConsumer<ListData<FeedData>> consumer,
                               MNConsumer<CommandError> errConsumer,
                               int limit,
                               String pos,
                               FeedQueryOptions options)
    {
        // Cursor-based community feed: pos is the position marker from a previous page, and a
        // limit of 0 is replaced by "20" (limit 35 is sent as "35"). The current community id
        // fills both leading id arguments, the same slots getSpaceFeed fills with the community id
        // and a space id. Null options send null filter values and a null sort.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        // Wrapping the caller's consumer lets an empty page clear the shared more-feeds flag
        // before the caller sees the data.
        MNConsumer<ListData<FeedData>> handleFeedMaxPos = (data) -> acceptFeedByMaxPos(consumer, data);
        String[] filterValues = options != null ? options.getFilterQueryValue() : null;
        String sort = options != null ? options.getSortQueryValue() : null;
        String limitQuery = limit == 0 ? "20" : Integer.toString(limit);
        sendCommand(
            subscriptionHandler,
            service().getFeedByMaxPos(
                communityId,
                communityId,
                CommandUtil.getUserAuth(),
                limitQuery,
                pos,
                filterValues,
                sort),
            handleFeedMaxPos,
            errConsumer);
    }

    /**
     * Marks the end of the feed when a page arrives with no items. It only ever sets moreFeeds to
     * false; nothing in this class sets it back to true for a fresh load. data.items must be
     * non-null because isEmpty is called on it directly. The caller's consumer runs afterwards in
     * every case, empty page or not.
     */
    private static void acceptFeedByMaxPos(MNConsumer<ListData<FeedData>> consumer, ListData<FeedData> data)
    {
        if (data.items.isEmpty())
        {
            AppModel.getInstance().getFeeds().moreFeeds = false;
        }

        consumer.accept(data);
    }

    /**
     * Page-number variant of getFeed. page is sent as its decimal string (page 3 becomes "3", page
     * 0 becomes "0"), and a pageSize of 0 becomes "20". Otherwise it mirrors the cursor version,
     * including the doubled community id, the null-safe handling of options and the end-of-feed
     * bookkeeping.
     */
    public static void getFeed(SubscriptionHandler subscriptionHandler,
                               MNConsumer<ListData<FeedData>> consumer,
                               MNConsumer<CommandError> errConsumer,
                               int page,
                               int pageSize,
                               FeedQueryOptions options)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        MNConsumer<ListData<FeedData>> handleFeedByPage = (data) -> acceptFeedByPage(consumer, data);
        String[] filterValues = options != null ? options.getFilterQueryValue() : null;
        String sort = options != null ? options.getSortQueryValue() : null;
        String pageSizeQuery = pageSize == 0 ? "20" : Integer.toString(pageSize);
        sendCommand(
                subscriptionHandler,
                service().getFeedByPage(
                    communityId,
                    communityId,
                    CommandUtil.getUserAuth(),
                    Integer.toString(page),
                    pageSizeQuery,
                    filterValues,
                    sort),
                handleFeedByPage,
                errConsumer);
    }

    /**
     * Same effect as acceptFeedByMaxPos. A change to end-of-feed handling has to be made in both,
     * or the two paging modes will disagree about when the feed is exhausted.
     */
    private static void acceptFeedByPage(MNConsumer<ListData<FeedData>> consumer, ListData<FeedData> data)
    {
        if (data.items.isEmpty())
        {
            AppModel.getInstance().getFeeds().moreFeeds = false;
        }

        consumer.accept(data);
    }

    /**
     * Cursor-based feed of one space. Unlike getFeed, a limit of 0 sends null rather than "20",
     * and the result goes straight to the caller without touching the more-feeds flag. A non-null
     * tagId is wrapped as a one-element array (tagId 7 becomes [7]); null sends no tag array. Null
     * options send null filter values and a null sort.
     */
    public static void getSpaceFeed(SubscriptionHandler subscriptionHandler,
                                    long spaceId,
                                    MNConsumer<ListData<FeedData>> consumer,
                                    MNConsumer<CommandError> errConsumer,
                                    int limit,
                                    String pos,
                                    Long tagId,
                                    FeedQueryOptions options)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        long[] tags = tagId != null ? new long[] { tagId } : null;
        String[] filterValues = options != null ? options.getFilterQueryValue() : null;
        String sort = options != null ? options.getSortQueryValue() : null;
        String limitQuery = limit != 0 ? Integer.toString(limit) : null;
        sendCommand(
                subscriptionHandler,
                service().getSpaceFeedByMaxPos(
                    communityId,
                    spaceId,
                    CommandUtil.getUserAuth(),
                    limitQuery,
                    pos,
                    tags,
                    filterValues,
                    sort),
                consumer,
                errConsumer);
    }

    /**
     * Page-number variant of getSpaceFeed with the same rules. pageSize 0 sends null, page is
     * always sent as a string (page 2 becomes "2"), a single optional tag becomes a one-element
     * array, and null options give null filter and sort values.
     */
    public static void getSpaceFeed(SubscriptionHandler subscriptionHandler,
                                    long spaceId,
                                    MNConsumer<ListData<FeedData>> consumer,
                                    MNConsumer<CommandError> errConsumer,
                                    int page,
                                    int pageSize,
                                    Long tagId,
                                    FeedQueryOptions options)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        long[] tags = tagId != null ? new long[] { tagId } : null;
        String[] filterValues = options != null ? options.getFilterQueryValue() : null;
        String sort = options != null ? options.getSortQueryValue() : null;
        String pageSizeQuery = pageSize != 0 ? Integer.toString(pageSize) : null;
        sendCommand(
                subscriptionHandler,
                service().getSpaceFeedByPage(
                    communityId,
                    spaceId,
                    CommandUtil.getUserAuth(),
                    Integer.toString(page),
                    pageSizeQuery,
                    tags,
                    filterValues,
                    sort),
                consumer,
                errConsumer);
    }

    /**
     * Cursor-based feed of posts by one member, with userId in the slot the space feeds use for
     * the space id. A limit of 0 sends null. There is no filter, sort or tag support, and no
     * end-of-feed bookkeeping; an empty page reaches the caller with no other effect.
     */
    public static void getMemberFeed(SubscriptionHandler subscriptionHandler,
                                     long userId,
                                     MNConsumer<ListData<FeedData>> consumer,
                                     MNConsumer<CommandError> errConsumer,
                                     int limit,
                                     String pos)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String limitQuery = limit == 0 ? null : Integer.toString(limit);
        sendCommand(
                subscriptionHandler,
                service().getMemberFeed(
                    communityId,
                    userId,
                    CommandUtil.getUserAuth(),
                    limitQuery,
                    pos),
                consumer,
                errConsumer);
    }

    //region Subscription Management
    public static void getPaymentCards(SubscriptionHandler subscriptionHandler,
                                       MNConsumer<ListData<CardData>> consumer,
                                       MNConsumer<CommandError> errConsumer)
    {
        // Lists the saved payment cards of the signed-in user in the current community. Like the
        // other payment and subscription calls in this region it sends the user token, not the app
        // token.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().getPaymentCards(communityId, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Sends a card token to update the stored card. The CardUpdateData reply goes to the caller
     * unchanged; any next step it calls for is left to the caller.
     */
    public static void updatePaymentCard(SubscriptionHandler subscriptionHandler,
                                         String cardToken,
                                         MNConsumer<CardUpdateData> consumer,
                                         MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().updatePaymentCard(communityId, cardToken, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Forwards the card token, confirmation and editMode exactly as given, with no null or empty
     * checks, followed by the user token.
     */
    public static void confirmPaymentCard(SubscriptionHandler subscriptionHandler,
                                          String cardToken,
                                          String confirmation,
                                          String editMode,
                                          MNConsumer<CardUpdateData> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().confirmPaymentCard(communityId, cardToken, confirmation, editMode, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Parameter order differs from confirmPaymentCard: confirmation comes before cardToken both in
     * this method's signature and in the service call. Both are Strings, so swapping them at a
     * call site still compiles.
     */
    public static void deletePaymentCard(SubscriptionHandler subscriptionHandler,
                                          String confirmation,
                                          String cardToken,
                                          MNConsumer<Object> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().deletePaymentCard(communityId, confirmation, cardToken, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Buys a bundle at the given rate, paying with the card token. The PaymentResponseData reply
     * is passed on untouched; no local purchase state is updated here.
     */
    public static void buyBundle(SubscriptionHandler subscriptionHandler,
                                 long bundleId,
                                 long bundleRateId,
                                 String queryCardToken,
                                 MNConsumer<PaymentResponseData> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().buyBundle(communityId, bundleId, bundleRateId, queryCardToken, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Overload that also sends a confirmation code. It calls the six-argument service method
     * rather than the five-argument one used by the other buyBundle, so the two overloads reach
     * different service signatures.
     */
    public static void buyBundle(SubscriptionHandler subscriptionHandler,
                                 long bundleId,
                                 long bundleRateId,
                                 String queryCardToken,
                                 String queryConfirmationCode,
                                 MNConsumer<PaymentResponseData> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().buyBundle(communityId, bundleId, bundleRateId, queryCardToken, queryConfirmationCode, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Confirms a bundle purchase with the payment method id and status. It also sends the claim
     * token held by DeepLinkContext, which the accessor may return as null; null is passed on as
     * is.
     */
    public static void confirmBundle(SubscriptionHandler subscriptionHandler,
                                     long bundleId,
                                     long bundleRateId,
                                     String queryCardToken,
                                     String paymentMethodId,
                                     String status,
                                     MNConsumer<Object> consumer,
                                     MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String claimToken = DeepLinkContext.getBundleTokenOrNull();
        sendCommand(subscriptionHandler, service().confirmBuyBundle(communityId, bundleId, bundleRateId, queryCardToken, paymentMethodId, status, claimToken, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Moves an existing bundle to another rate. Only the two ids travel, and success carries an
     * untyped Object.
     */
    public static void changeBundlePlan(SubscriptionHandler subscriptionHandler,
                                        long bundleId,
                                        long bundleRateId,
                                        MNConsumer<Object> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().changeBundlePlan(communityId, bundleId, bundleRateId, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Cancels by bundle id alone; success carries an untyped Object and no local state changes.
     */
    public static void cancelBundle(SubscriptionHandler subscriptionHandler,
                                    long bundleId,
                                    MNConsumer<Object> consumer,
                                    MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().cancelBundle(communityId, bundleId, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * options is dereferenced at once, so it must not be null. External-only queries authenticate
     * with the app token; all others use the user token with fallback. Every filter and sort value
     * is read through the options' getters and sent in one request.
     */
    public static void getBundles(SubscriptionHandler subscriptionHandler,
                                  BundleQueryOptions options,
                                  MNConsumer<ListData<BundleThinData>> consumer,
                                  MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String userAuth = options.isExternalOnly()
                        ? CommandUtil.getAppAuth()
                        : CommandUtil.getUserAuthWithFallback();
        sendCommand(subscriptionHandler,
            service().getBundles(
                communityId,
                userAuth,
                options.getSpaceIdsValue(),
                options.getExcludedBundleIdsValue(),
                options.getSpaceTypesValue(),
                options.getSortValue(),
                options.getBundleTypeValue()),
            consumer,
            errConsumer);
    }

    /**
     * Reads one bundle with the app token rather than a user token, together with the deep-link
     * claim token, which may be null.
     */
    public static void getBundle(SubscriptionHandler subscriptionHandler,
                                 long bundleId,
                                 MNConsumer<BundleData> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        final String claimToken = DeepLinkContext.getBundleTokenOrNull();
        sendCommand(subscriptionHandler, service().getBundle(communityId, bundleId, claimToken, CommandUtil.getAppAuth()), consumer, errConsumer);
    }

    /**
     * Pages through the items a bundle contains by offset and limit, using the app token. Items
     * come back as search results.
     */
    public static void getBundleProducts(SubscriptionHandler subscriptionHandler,
                                         long bundleId,
                                         int offset,
                                         int limit,
                                         MNConsumer<ListData<SearchResultData>> consumer,
                                         MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().getBundleProducts(communityId, bundleId, CommandUtil.getAppAuth(), offset, limit), consumer, errConsumer);
    }

    /**
     * options is required here and dereferenced for its filter string, the only option used.
     * getSpaceAllMembers, by contrast, tolerates null options.
     */
    public static void getBundlesMembers(SubscriptionHandler subscriptionHandler,
                                         long bundleId,
                                         int offset,
                                         int limit,
                                         MemberQueryOptions options,
                                         MNConsumer<ListData<MemberData>> consumer,
                                         MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().getBundleMembers(communityId, bundleId, CommandUtil.getUserAuthWithFallback(), options.getFilterQueryValue(), offset, limit), consumer, errConsumer);
    }

    /**
     * Reads a bundle through the purchased-bundle endpoint with the user token, whereas getBundle
     * reads it with the app token.
     */
    public static void getPurchasedBundle(SubscriptionHandler subscriptionHandler,
                                          long bundleId,
                                          MNConsumer<PurchasedBundleData> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().getPurchasedBundle(communityId, bundleId, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Payment summary for the signed-in user in the current community; no paging arguments.
     */
    public static void getPaymentsSummary(SubscriptionHandler subscriptionHandler,
                                           MNConsumer<PaymentsSummaryData> consumer,
                                           MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().getPaymentsSummary(communityId, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Upcoming charges for the signed-in user, returned as a list of subscription records.
     */
    public static void getUpcomingCharges(SubscriptionHandler subscriptionHandler,
                                           MNConsumer<ListData<SubscriptionData>> consumer,
                                           MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().getUpcomingCharges(communityId, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * getSubscriptions, getPurchases and getFree share one shape and one result type,
     * PurchasedBundleTinyData. They differ only in the service method called, so a caller that
     * picks the wrong one still compiles.
     */
    public static void getSubscriptions(SubscriptionHandler subscriptionHandler,
                                           MNConsumer<ListData<PurchasedBundleTinyData>> consumer,
                                           MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().getSubscriptions(communityId, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Same shape as getSubscriptions; only the service method differs.
     */
    public static void getPurchases(SubscriptionHandler subscriptionHandler,
                                        MNConsumer<ListData<PurchasedBundleTinyData>> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().getPurchases(communityId, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Same shape as getSubscriptions; only the service method differs.
     */
    public static void getFree(SubscriptionHandler subscriptionHandler,
                                    MNConsumer<ListData<PurchasedBundleTinyData>> consumer,
                                    MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().getFree(communityId, CommandUtil.getUserAuth()), consumer, errConsumer);
    }
    //endregion

    //region On-boarding
    public static void sendConfirmationEmail(SubscriptionHandler subscriptionHandler,
                                             final UserCredentials credentials,
                                             MNConsumer<Object> consumer,
                                             MNConsumer<CommandError> errConsumer)
    {
        // Reads Community.current() without the rejectIfNoCommunity guard used by most methods, so
        // it expects a community to be selected already. The body is built from the onboarding
        // credentials and sent with the app token.
        long communityId = Community.current().getId();
        UserAccessTokenBody body = UserAccessTokenBody.createFromOnboarding(credentials);
        sendCommand(subscriptionHandler, service().sendConfirmationEmail(communityId, CommandUtil.getAppAuth(), body), consumer, errConsumer);
    }

    /**
     * Needs no community: only the app token is sent.
     */
    public static void getCommunityGallery(SubscriptionHandler subscriptionHandler,
                       MNConsumer<CommunityGalleryData> consumer,
                       MNConsumer<CommandError> errConsumer)
    {
        sendCommand(subscriptionHandler, service().getCommunityGallery(CommandUtil.getAppAuth()), consumer, errConsumer);
    }

    /**
     * Asks for a suggested community name using only the app token.
     */
    public static void getCommunityName(SubscriptionHandler subscriptionHandler,
                       MNConsumer<NameSuggestionData> consumer,
                       MNConsumer<CommandError> errConsumer)
    {
        sendCommand(subscriptionHandler, service().getCommunityName(CommandUtil.getAppAuth()), consumer, errConsumer);
    }

    /**
     * Creates a community from the user body with the app token; no current community is needed,
     * and the reply describes the new community.
     */
    public static void createCommunity(SubscriptionHandler subscriptionHandler,
                                       final UserBody userBody,
                                       MNConsumer<CommunityCreationData> consumer,
                                       MNConsumer<CommandError> errConsumer)
    {
        sendCommand(subscriptionHandler, service().createCommunity(CommandUtil.getAppAuth(), userBody), consumer, errConsumer);
    }

    /**
     * Takes the community id as an argument instead of reading the current one, so it runs without
     * any community selected.
     */
    public static void getInviteToken(SubscriptionHandler subscriptionHandler,
                       long communityId,
                       String email,
                       MNConsumer<InviteData> consumer,
                       MNConsumer<CommandError> errConsumer)
    {
        sendCommand(subscriptionHandler, service().getInviteToken(CommandUtil.getAppAuth(), communityId, email), consumer, errConsumer);
    }

    /**
     * Loads onboarding data with the app token; no community guard.
     */
    public static void getOnboarding(SubscriptionHandler subscriptionHandler,
                                     MNConsumer<OnboardingData> consumer,
                                     MNConsumer<CommandError> errConsumer)
    {
        sendCommand(subscriptionHandler, service().getOnboarding(CommandUtil.getAppAuth()), consumer, errConsumer);
    }

    /**
     * Guarded by the current community, but authenticated with the app token rather than a user
     * token.
     */
    public static void getRequestAccessQuestions(SubscriptionHandler subscriptionHandler,
                                                 MNConsumer<ListData<QuestionData>> consumer,
                                                 MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String appAuth = CommandUtil.getAppAuth();
        sendCommand(subscriptionHandler, service().getRequestAccessQuestions(communityId, appAuth), consumer, errConsumer);
    }

    /**
     * The current community is checked but not sent; the request is addressed by userId instead.
     * The body is built from the credentials with a null second argument, and the app token
     * authenticates it.
     */
    public static void sendRequestAccess(SubscriptionHandler subscriptionHandler,
                                         long userId,
                                         final UserCredentials credentials,
                                         MNConsumer<Object> consumer,
                                         MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        String appAuth = CommandUtil.getAppAuth();
        UserBody body = UserBody.createFromOnboarding(credentials, null);
        sendCommand(subscriptionHandler, service().sendRequestAccess(userId, appAuth, body), consumer, errConsumer);
    }

    public static void ratePassword(SubscriptionHandler subscriptionHandler,
                                    String email,
                                    String password,
                                    MNConsumer<PasswordStrengthData> consumer,
                                    MNConsumer<CommandError> errConsumer)
    {
        // No community guard; the app token is enough to rate a password.
        String appAuth = CommandUtil.getAppAuth();
        // Sent in the body, so the password stays out of the request's address.
        Map<String, Object> body = HackUtil.createMap(new String[]{"email", "password"}, new Object[]{email, password});
        sendCommand(subscriptionHandler, service().ratePassword(appAuth, body), consumer, errConsumer);
    }

    /**
     * Sign-up request. It sends the current community id, the app token and the caller's user body
     * as given.
     */
    public static void createNewUser(SubscriptionHandler subscriptionHandler,
                                     final UserBody userBody,
                                     MNConsumer<UserData> consumer,
                                     MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String appAuth = CommandUtil.getAppAuth();
        sendCommand(subscriptionHandler, service().createNewUser(communityId, appAuth, userBody), consumer, errConsumer);
    }
    //endregion

    //region Login via MUAT
    public static void resolveMuat(SubscriptionHandler subscriptionHandler,
                                   long communityId,
                                   String muat,
                                   MNConsumer<UserTokenData> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        // Exchanges a muat value for a user token in the given community. The value is wrapped by
        // UserAccessTokenBody.createFromMuat and sent with the app token; no current community is
        // required.
        sendCommand(subscriptionHandler, service().userAccessToken(communityId, CommandUtil.getAppAuth(), UserAccessTokenBody.createFromMuat(muat)), consumer, errConsumer);
    }

    /**
     * Uses the same service call as resolveMuat, but the caller supplies both the leading id and
     * the prebuilt body.
     */
    public static void userAccessToken(SubscriptionHandler subscriptionHandler,
                                       final long userID,
                                       UserAccessTokenBody muatBody,
                                       MNConsumer<UserTokenData> consumer,
                                       MNConsumer<CommandError> errConsumer)
    {
        sendCommand(subscriptionHandler, service().userAccessToken(userID, CommandUtil.getAppAuth(), muatBody), consumer, errConsumer);
    }

    public static void signOut(SubscriptionHandler subscriptionHandler,
                               long communityId,
                               MNConsumer<Object> consumer,
                               MNConsumer<CommandError> errConsumer)
    {
        // Calls the two-argument userAccessToken service method. The user token comes from
        // getUserAuth with the given id, not from the no-argument form the rest of this class
        // uses.
        sendCommand(subscriptionHandler, service().userAccessToken(communityId, CommandUtil.getUserAuth(communityId)), consumer, errConsumer);
    }

    /**
     * Posts an empty Object as the body, so the request carries only the community id and the user
     * token.
     */
    public static void syncSSOUser(SubscriptionHandler subscriptionHandler,
                                   MNConsumer<UserData> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().syncSSOUser(communityId, auth, new Object()), consumer, errConsumer);
    }

    /**
     * params is sent as given; which user fields it holds is up to the caller.
     */
    public static void saveUser(SubscriptionHandler subscriptionHandler, Map<String, Object> params,
                                MNConsumer<UserData> consumer,
                                MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().saveUser(communityId, CommandUtil.getUserAuth(), params), consumer, errConsumer);
    }

    /**
     * Sends the community id twice: as the path id of the joinSpace call and as the "id" entry of
     * its body. The reply is the updated UserData.
     */
    public static void restoreNetworkMembership(SubscriptionHandler subscriptionHandler,
                                                MNConsumer<UserData> consumer,
                                                MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().joinSpace(communityId, auth, HackUtil.createMap("id", communityId)), consumer, errConsumer);
    }
    //endregion

    //region Segments
    public static void getSegment(SubscriptionHandler subscriptionHandler,
                                  long id,
                                  MNConsumer<SegmentData> consumer,
                                  MNConsumer<CommandError> errConsumer)
    {
        // Reads one segment by id in the current community.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSegment(communityId, id, auth), consumer, errConsumer);
    }

    /**
     * Segments paged by offset and limit, with an optional query string passed unchanged.
     */
    public static void getSegments(SubscriptionHandler subscriptionHandler,
                                   int offset,
                                   int limit,
                                   String query,
                                   MNConsumer<ListData<SegmentData>> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSegments(communityId, auth, offset, limit, query), consumer, errConsumer);
    }
    //endregion

    //region Topics
    public static void followTopics(SubscriptionHandler subscriptionHandler,
                                    List<Long> topicIds,
                                    MNConsumer<ListData<TopicData>> consumer,
                                    MNConsumer<CommandError> errConsumer)
    {
        // The success path is wrapped so that local topic flags change before the caller sees the
        // list.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<ListData<TopicData>> handleTopicId = (data) -> markTopicsFollowed(consumer, data);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().followTopics(communityId, auth, new FollowTopicsBody(topicIds)), handleTopicId, errConsumer);
    }

    /**
     * For each topic the server returned, clears any blacklist flag first and then sets the follow
     * flag, so a topic never ends up both followed and blacklisted locally. Only ids in the
     * response are touched, not the ids that were requested; a topic the server leaves out keeps
     * its old local state.
     */
    private static void markTopicsFollowed(MNConsumer<ListData<TopicData>> consumer, ListData<TopicData> data)
    {
        for (TopicData topicData : data.items)
        {
            User.current().toggleTopicBlacklist(topicData.id, false);
            User.current().toggleTopicFollow(topicData.id, true);
        }

        consumer.accept(data);
    }

    /**
     * The response body is ignored. On success the follow flag is cleared and then the caller's
     * action runs.
     */
    public static void unfollowTopic(SubscriptionHandler subscriptionHandler,
                                     long topicId,
                                     MNAction action,
                                     MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().unFollowTopic(communityId, topicId, auth), (object) -> onTopicUnfollowed(topicId, action, object), errConsumer);
    }

    /**
     * Only the follow flag is cleared; the blacklist flag is left as it was.
     */
    private static void onTopicUnfollowed(long topicId, MNAction action, Object object)
    {
        User.current().toggleTopicFollow(topicId, false);
        action.run();
    }

    /**
     * Wrapped so that on success the topic is unfollowed and blacklisted locally before the action
     * runs.
     */
    public static void blacklistTopic(SubscriptionHandler subscriptionHandler,
                                      Long topicId,
                                      MNAction action,
                                      MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<Object> handleBlacklistTopic = (object) -> onTopicBlacklisted(topicId, action, object);
        long communityId = Community.current().getId();
        String userAuth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().blacklistTopic(communityId, topicId, userAuth), handleBlacklistTopic, errConsumer);
    }

    /**
     * Reverse of the order in markTopicsFollowed: the follow flag is cleared, then the blacklist
     * flag is set, so the two flags are never both true after this.
     */
    private static void onTopicBlacklisted(Long topicId, MNAction action, Object data)
    {
        User.current().toggleTopicFollow(topicId, false);
        User.current().toggleTopicBlacklist(topicId, true);
        action.run();
    }

    /**
     * On success only the blacklist flag is cleared; a follow removed by blacklisting is not
     * restored.
     */
    public static void unBlacklistTopic(SubscriptionHandler subscriptionHandler,
                                        long topicId,
                                        MNAction action,
                                        MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().unBlacklistTopic(communityId, topicId, auth), (object) -> onTopicUnblacklisted(topicId, action, object), errConsumer);
    }

    /**
     * Runs after the server confirms, so the local flag never shows an unblacklist the server
     * rejected.
     */
    private static void onTopicUnblacklisted(long topicId, MNAction action, Object data)
    {
        User.current().toggleTopicBlacklist(topicId, false);
        action.run();
    }

    /**
     * Reads one topic by id; no local flags change.
     */
    public static void getTopic(SubscriptionHandler subscriptionHandler,
                                long id,
                                MNConsumer<TopicData> consumer,
                                MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getTopic(communityId, id, auth), consumer, errConsumer);
    }

    /**
     * The communityId parameter names the community whose topics are listed, while the current
     * community id is sent as the first argument. The two may differ.
     */
    public static void getTopics(SubscriptionHandler subscriptionHandler,
                                 long communityId,
                                 int offset,
                                 int limit,
                                 MNConsumer<ListData<TopicData>> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long currentCommunityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getTopics(currentCommunityId, communityId, auth, offset, limit), consumer, errConsumer);
    }
    //endregion

    //region Cards
    public static void getPost(SubscriptionHandler subscriptionHandler,
                               long postId,
                               MNConsumer<PostData> consumer,
                               MNConsumer<CommandError> errConsumer)
    {
        // Fetches one post by id; no local state changes.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getPost(communityId, postId, auth), consumer, errConsumer);
    }

    /**
     * postId is a String here, unlike getPost. An empty Object is posted as the body.
     */
    public static void blacklistPost(SubscriptionHandler subscriptionHandler,
                                     String postId,
                                     MNConsumer<Object> consumer,
                                     MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().blacklistPost(communityId, postId, auth, new Object()), consumer, errConsumer);
    }

    /**
     * Takes a String post id, like blacklistPost; the reply is untyped.
     */
    public static void deletePost(SubscriptionHandler subscriptionHandler,
                                  String postId,
                                  MNConsumer<Object> consumer,
                                  MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().deletePost(communityId, postId, auth), consumer, errConsumer);
    }

    /**
     * Loads posts related to parentId as one MorePostsData.
     */
    public static void getMorePosts(SubscriptionHandler subscriptionHandler,
                                    long parentId,
                                    MNConsumer<MorePostsData> consumer,
                                    MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getMorePosts(communityId, parentId, auth), consumer, errConsumer);
    }

    /**
     * Lists the recorded video progress entries for a post.
     */
    public static void getVideoProgresses(SubscriptionHandler subscriptionHandler,
                                      long postId,
                                      MNConsumer<ListData<VideoProgressData>> consumer,
                                      MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getVideoProgresses(communityId, postId, auth), consumer, errConsumer);
    }

    /**
     * Records playback numbers for a post. The three ints are packed into a VideoProgressBody, and
     * the saved progress record comes back.
     */
    public static void recordVideoProgress(SubscriptionHandler subscriptionHandler,
                                           long postId,
                                           int duration,
                                           int watched,
                                           int progress,
                                           MNConsumer<VideoProgressData> consumer,
                                           MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().recordVideoProgress(communityId, postId, auth, new VideoProgressBody(duration, progress, watched)), consumer, errConsumer);
    }
    //endregion

    //region Cheers
    public static void cheerPost(SubscriptionHandler subscriptionHandler,
                                 long postId,
                                 MNConsumer<CheerData> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        // Cheers a post with an empty Object body; the CheerData reply goes to the caller.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().cheerPost(communityId, postId, auth, new Object()), consumer, errConsumer);
    }

    /**
     * Removes the user's cheer from a post.
     */
    public static void unCheerPost(SubscriptionHandler subscriptionHandler,
                                   long postId,
                                   MNConsumer<Object> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().unCheerPost(communityId, postId, auth), consumer, errConsumer);
    }

    /**
     * The page size is fixed at 5 per request. afterId, beforeId and parentId are nullable cursors
     * passed straight through; null ones are sent as null.
     */
    public static void getComments(SubscriptionHandler subscriptionHandler,
                                   long postId,
                                   Long afterId,
                                   Long beforeId,
                                   Long parentId,
                                   MNConsumer<ListData<CommentData>> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getComments(communityId, postId, auth, afterId, beforeId, parentId, 5), consumer, errConsumer);
    }

    /**
     * Fetches one comment on a post.
     */
    public static void getSingleComment(SubscriptionHandler subscriptionHandler,
                                   long postId,
                                   long commentId,
                                   MNConsumer<CommentData> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSingleComment(communityId, postId, commentId, auth), consumer, errConsumer);
    }

    /**
     * Like getComments with an extra nullable referenceId and the same fixed page size of 5.
     */
    public static void getChildrenComments(SubscriptionHandler subscriptionHandler,
                                         long postId,
                                         Long afterId,
                                         Long beforeId,
                                         Long parentId,
                                         Long referenceId,
                                         MNConsumer<ListData<CommentData>> consumer,
                                         MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getChildrenComments(communityId, postId, auth, afterId, beforeId, parentId, referenceId, 5), consumer, errConsumer);
    }

    /**
     * Offset paging with a fixed page size of 10: offset 0 asks for the first ten cheers, offset
     * 20 for the third group of ten.
     */
    public static void getCheers(SubscriptionHandler subscriptionHandler,
                                 long postId,
                                 int offset,
                                 MNConsumer<ListData<CheerData>> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getCheers(communityId, postId, auth, offset, 10), consumer, errConsumer);
    }

    /**
     * Cheers a comment with an empty Object body, as cheerPost does for posts.
     */
    public static void cheerComment(SubscriptionHandler subscriptionHandler,
                                    long postId,
                                    long commentId,
                                    MNConsumer<CheerData> consumer,
                                    MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().cheerComment(communityId, postId, commentId, auth, new Object()), consumer, errConsumer);
    }

    /**
     * Removes the user's cheer from a comment.
     */
    public static void unCheerComment(SubscriptionHandler subscriptionHandler,
                                      long postId,
                                      long commentId,
                                      MNConsumer<Object> consumer,
                                      MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().unCheerComment(communityId, postId, commentId, auth), consumer, errConsumer);
    }
    //endregion

    //region Comments
    public static void postComment(SubscriptionHandler subscriptionHandler,
                                   long postId,
                                   CommentBody body,
                                   MNConsumer<CommentData> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        // Posts a top-level comment; no local state changes.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().postComment(communityId, postId, auth, body), consumer, errConsumer);
    }

    /**
     * The success path records that the user replied to parentId before the new comment reaches
     * the caller.
     */
    public static void postChildComment(SubscriptionHandler subscriptionHandler,
                                   long postId,
                                   long parentId,
                                   CommentBody body,
                                   MNConsumer<CommentData> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().postChildComment(communityId, postId, parentId, auth, body), (data) -> onChildCommentPosted(parentId, consumer, data), errConsumer);
    }

    /**
     * data is cast to CommentData, so the reply type of this service call must be CommentData;
     * anything else throws ClassCastException inside the success callback. The replied-to flag is
     * set only after the server accepts the comment.
     */
    private static void onChildCommentPosted(long parentId, MNConsumer<CommentData> consumer, Object data)
    {
        User.current().toggleRepliedToComment(parentId, true);
        consumer.accept((CommentData) data);
    }

    /**
     * Edits a comment; the reply is untyped.
     */
    public static void updateComment(SubscriptionHandler subscriptionHandler,
                                     long postId,
                                     long commentId,
                                     CommentBody body,
                                     MNConsumer<Object> consumer,
                                     MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().updateComment(communityId, postId, commentId, auth, body), consumer, errConsumer);
    }

    /**
     * Deletes a comment; local replied-to flags are not changed.
     */
    public static void deleteComment(SubscriptionHandler subscriptionHandler,
                                     long postId,
                                     long commentId,
                                     MNConsumer<Object> consumer,
                                     MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().deleteComment(communityId, postId, commentId, auth), consumer, errConsumer);
    }
    //endregion

    //region Events
    public static void answerPoll(SubscriptionHandler subscriptionHandler,
                                  long postId,
                                  ChoiceData choiceData,
                                  MNConsumer<AnswerData> consumer,
                                  MNConsumer<CommandError> errConsumer)
    {
        // Sends the chosen option's id and value with saw_poll_results fixed to true, so every
        // answer sent through this method carries that flag.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(
                subscriptionHandler,
                service().answerPoll(
                        communityId,
                        postId,
                        auth,
                        HackUtil.createMap(
                                new String[]{"choice_id", "saw_poll_results", "value"},
                                new Object[]{choiceData.id, true, choiceData.value})),
                consumer,
                errConsumer);
    }
    //endregion

    //region Assets
    public static void uploadAsset(SubscriptionHandler subscriptionHandler,
                                   String extension,
                                   Bitmap bitmap,
                                   boolean optimized,
                                   MNConsumer<AssetData> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        // No community guard and no community id: assets are uploaded with only the user token.
        // The bitmap, extension and optimized flag are packed into an AssetUploadBody.
        String userAuth = CommandUtil.getUserAuth();
        AssetUploadBody assetUploadBody = new AssetUploadBody(extension, bitmap, optimized);
        sendCommand(subscriptionHandler, service().uploadAsset(userAuth, assetUploadBody), consumer, errConsumer);
    }

    /**
     * Multipart form of uploadAsset. The prepared part is sent with the optimized flag, the
     * extension and a constant true as the last argument.
     */
    public static void uploadAssetMultipart(SubscriptionHandler subscriptionHandler,
                                            String extension,
                                            MultipartBody.Part body,
                                            boolean optimized,
                                            MNConsumer<AssetData> consumer,
                                            MNConsumer<CommandError> errConsumer)
    {
        String userAuth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().uploadAssetMultipart(userAuth, body, optimized, extension, true), consumer, errConsumer);
    }
    //endregion

    //region Posts
    public static void getPostChildren(SubscriptionHandler subscriptionHandler,
                          long postId,
                          int offset,
                          int limit,
                          MNConsumer<ListData<PostData>> consumer,
                          MNConsumer<CommandError> errConsumer)
    {
        // Child posts of a post, paged by offset and limit.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getPostChildren(communityId, postId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * Creates a post from the draft; the body map comes from buildPostParams.
     */
    public static void post(SubscriptionHandler subscriptionHandler,
                            DraftPost draftPost,
                            MNConsumer<PostData> consumer,
                            MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();

        Map<String, Object> postParams = buildPostParams(draftPost);
        sendCommand(subscriptionHandler, service().post(communityId, auth, postParams), consumer, errConsumer);
    }

    /**
     * Edits the post whose id the draft carries, using the same map as post. Because of that, a
     * removed image or file is sent as an empty id, and a missing link as an empty link id.
     */
    public static void updatePost(SubscriptionHandler subscriptionHandler,
                                  DraftPost draftPost,
                                  MNConsumer<PostData> consumer,
                                  MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        long postId = draftPost.getPostId();
        Map<String, Object> postParams = buildPostParams(draftPost);
        sendCommand(
            subscriptionHandler,
            service().updatePost(
                communityId,
                postId,
                CommandUtil.getUserAuth(),
                postParams),
            consumer,
            errConsumer);
    }

    /**
     * Edit without a draft: sends only text, type, id and the notify flag. Images, files, tags and
     * links are not part of this request.
     */
    public static void updatePost(SubscriptionHandler subscriptionHandler,
                                  long postId,
                                  String text,
                                  boolean notifyAllMembers,
                                  String type,
                                  MNConsumer<Object> consumer,
                                  MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(
            subscriptionHandler,
            service().updatePost(
                communityId,
                postId,
                CommandUtil.getUserAuth(),
                HackUtil.createMap(
                        new String[]{"text", "type", "id", "notify_all_members"},
                        new Object[] {text, type, postId, notifyAllMembers})),
            consumer,
            errConsumer);
    }

    /**
     * Sends the new status string for a post's progress; the reply is the updated course progress.
     */
    public static void updatePostProgress(SubscriptionHandler subscriptionHandler,
                          long postId,
                          String newStatus,
                          MNConsumer<CourseProgressData> consumer,
                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        final long communityId = Community.current().getId();
        final String userAuth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().updatePostProgress(communityId, postId, userAuth, newStatus), consumer, errConsumer);
    }

    /**
     * Builds the request map for creating or editing a post. Blank text is left out,
     * embedded_link_id and type are always present, and the rest is added only for types other
     * than "introduction". Example: an introduction draft with text "Hi" and no link yields {text:
     * "Hi", embedded_link_id: "", type: "introduction"}.
     */
    private static Map<String, Object> buildPostParams(DraftPost draftPost)
    {
        Map<String, Object> params = new HashMap<>();

        String text = draftPost.getFinalText();
        // isNotBlank rejects null, empty and whitespace-only text, so a draft of "   " sends no
        // text key at all.
        if (StringUtils.isNotBlank(text))
        {
            params.put("text", text);
        }

        // An empty embedded link ID is sent when the post has no link
        if (draftPost.hasEmbeddedLink())
        {
            params.put("embedded_link_id", draftPost.getEmbeddedLinkId());
        }
        else
        {
            params.put("embedded_link_id", "");
        }

        // The type is stored even when null. A null type is not equal to "introduction" below, so
        // it takes the full branch.
        params.put("type", draftPost.getPostType());

        // Introduction posts carry no image, file, tags or notify flag in the request.
        if (!"introduction".equals(draftPost.getPostType()))
        {
            // An image takes precedence: when the draft has both an image and a file asset, only
            // the image fields are sent.
            if (draftPost.hasImageAsset())
            {
                if (draftPost.hasRemovedImageAsset())
                {
                    // Main image ID will be "" to reflect removal of image
                    params.put("main_image_id", "");
                }
                else
                {
                    params.put("main_image_id", draftPost.getImageAssetId());

                    // A kept image that was not cropped sends an empty aspect ratio alongside its
                    // id.
                    if (draftPost.hasCroppedImage())
                    {
                        params.put("main_image_aspect_ratio", draftPost.getImageAspectRatio());
                    }
                    else
                    {
                        params.put("main_image_aspect_ratio", "");
                    }
                }
            }
            else if (draftPost.hasFileAsset())
            {
                // Same removal rule as the image branch, applied to the file id.
                if (draftPost.hasRemovedFileAsset())
                {
                    // File ID will be "" to reflect removal of the file
                    params.put("file_id", "");
                }
                else
                {
                    params.put("file_id", draftPost.getFileAssetId());
                }
            }

            // The key is added only for a non-empty tag list. If every tag is skipped, an empty
            // list is still sent.
            if (!draftPost.getTagsList().isEmpty())
            {
                List<TagData> tagIdList = new ArrayList<>();

                for (Tag tag : draftPost.getTagsList())
                {
                    // Tags flagged to skip upload are dropped; the rest contribute their tagData
                    // objects, not bare ids.
                    if (!tag.shouldSkipUploadTag())
                    {
                        tagIdList.add(tag.tagData);
                    }
                }

                params.put("tags", tagIdList);
            }

            // Sent for every non-introduction post, whether true or false.
            params.put("notify_all_members", draftPost.isNotifyAllMembersEnabled());
        }

        return params;
    }
    //endregion

    //region Notifications
    public static void getNotifications(SubscriptionHandler subscriptionHandler,
                                        MNConsumer<ListData<NotificationData>> consumer,
                                        MNConsumer<CommandError> errConsumer,
                                        String maxPos,
                                        String minPos)
    {
        // Notifications between maxPos and minPos. Either bound may be null and is passed on as
        // is.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getNotifications(communityId, auth, maxPos, minPos), consumer, errConsumer);
    }

    /**
     * Posts an empty Object body to mark every notification read in one call.
     */
    public static void markAllNotificationsAsRead(SubscriptionHandler subscriptionHandler,
                                                  MNConsumer<Object> consumer,
                                                  MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().markAllNotificationAsRead(communityId, auth, new Object()), consumer, errConsumer);
    }

    /**
     * Marks one notification read, with an empty Object body.
     */
    public static void readNotification(SubscriptionHandler subscriptionHandler,
                                        long notificationId,
                                        MNConsumer<Object> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().readNotification(communityId, notificationId, auth, new Object()), consumer, errConsumer);
    }
    //endregion

    //region User
    public static void getUser(SubscriptionHandler subscriptionHandler,
                            long communityId,
                            MNConsumer<UserData> consumer,
                            MNConsumer<CommandError> errConsumer)
    {
        // The guard checks the current community, but the request uses the communityId passed in.
        // An empty user token is only logged as a warning; the request is still sent.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        String auth = CommandUtil.getUserAuth();
        if(auth.isEmpty()) Timber.w("User Token is empty");

        sendCommand(subscriptionHandler, service().currentUser(communityId, auth), consumer, errConsumer);
    }

    /**
     * Returns the request observable instead of sending it, so the caller decides when to
     * subscribe and how to compose it. With no current community it returns an observable that
     * fails with the same code 12 and message as the callback path. Passing null to the guard
     * stops it from calling any consumer.
     */
    public static Observable<UserData> getUserSource()
    {
        if (rejectIfNoCommunity(null))
        {
            return Observable.error(new CommandError(12, StringUtil.getString(R.string.error_restart_app)));
        }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        return service().currentUser(communityId, auth);
    }

    /**
     * Requests a mobile user access token for the current community, authenticated with the user
     * token.
     */
    public static void getMobileUserAccessToken(SubscriptionHandler subscriptionHandler,
                                                MNConsumer<MobileAccessToken> consumer,
                                                MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getMobileUserAccessToken(communityId, auth), consumer, errConsumer);
    }

    /**
     * Reads Community.current() directly, without the guard, so it expects a community to be
     * selected.
     */
    public static void deleteCurrentUser(SubscriptionHandler subscriptionHandler,
                                         MNConsumer<Object> consumer,
                                         MNConsumer<CommandError> errConsumer)
    {
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().deleteCurrentUser(communityId, auth), consumer, errConsumer);
    }

    /**
     * Builds the Command with 3 rather than the no-argument constructor that sendCommand uses. No
     * community is needed, and the app token authenticates the request.
     */
    @SuppressWarnings({"Convert2MethodRef", "Convert2Lambda"})
    public static void sendEventLog(SubscriptionHandler subscriptionHandler, EventLogBody eventLogBody, MNConsumer<Object> consumer, MNConsumer<CommandError> errConsumer)
    {
        String userAuth = CommandUtil.getAppAuth();
        new Command<>(3).send(subscriptionHandler, service().sendEventLog(userAuth, eventLogBody), consumer, errConsumer);
    }

    /**
     * Same Command construction as sendEventLog, carrying a ServerLogBody instead.
     */
    @SuppressWarnings({"Convert2MethodRef", "Convert2Lambda"})
    public static void sendServerLog(SubscriptionHandler subscriptionHandler, ServerLogBody bodyData, MNConsumer<Object> consumer, MNConsumer<CommandError> errConsumer)
    {
        String userAuth = CommandUtil.getAppAuth();
        new Command<>(3).send(subscriptionHandler, service().sendServerLog(userAuth, bodyData), consumer, errConsumer);
    }

    /**
     * The follow body carries the member id as a decimal string (id 42 becomes "42"). Success
     * ignores the reply, sets the local follow flag, then runs the caller's action.
     */
    public static void followUser(SubscriptionHandler subscriptionHandler,
                                  long id,
                                  MNAction action,
                                  MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNAction handleMemberState = () -> onMemberFollowed(id, action);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().followUser(communityId, auth, new MemberBody(Long.toString(id))), consumer -> runFollowAction(handleMemberState, consumer), errConsumer);
    }

    /**
     * Runs only after the server confirms, so local state never shows a follow the server
     * rejected.
     */
    private static void onMemberFollowed(long id, MNAction action)
    {
        User.current().toggleMemberFollow(id, true);
        action.run();
    }

    /**
     * Discards the reply object, here named consumer, and runs the action. The run*Action helpers
     * in this class share this body.
     */
    private static void runFollowAction(MNAction action, Object consumer)
    {
        action.run();
    }

    /**
     * Unfollowing sends the member id in the path rather than in a body.
     */
    public static void unFollowUser(SubscriptionHandler subscriptionHandler,
                                    long id,
                                    MNAction action,
                                    MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNAction handleMemberState = () -> onMemberUnfollowed(id, action);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().unFollowUser(communityId, id, auth), consumer -> runUnfollowAction(handleMemberState, consumer), errConsumer);
    }

    /**
     * Clears the local follow flag after the server confirms, then runs the caller's action.
     */
    private static void onMemberUnfollowed(long id, MNAction action)
    {
        User.current().toggleMemberFollow(id, false);
        action.run();
    }

    /**
     * Same body as runFollowAction.
     */
    private static void runUnfollowAction(MNAction action, Object consumer)
    {
        action.run();
    }

    /**
     * Success removes any conversation with the member from the chat model, sets the local
     * blacklist flag, then runs the caller's action.
     */
    public static void blacklistMember(SubscriptionHandler subscriptionHandler,
                                       long id,
                                       MNAction action,
                                       MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNAction handleMemberState = () -> onMemberBlacklisted(id, action);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().blacklistMember(communityId, id, auth), consumer -> runBlacklistAction(handleMemberState, consumer), errConsumer);
    }

    /**
     * The conversation is removed first, so chat state no longer holds it by the time the action
     * runs.
     */
    private static void onMemberBlacklisted(long id, MNAction action)
    {
        AppModel.getInstance().getChat().removeConversationWithMember(id);
        User.current().toggleMemberBlacklist(id, true);
        action.run();
    }

    /**
     * Same body as runFollowAction.
     */
    private static void runBlacklistAction(MNAction action, Object consumer)
    {
        action.run();
    }

    /**
     * Unblacklisting changes only the flag; a conversation removed by blacklistMember is not
     * restored.
     */
    public static void unBlacklistMember(SubscriptionHandler subscriptionHandler,
                                         long id,
                                         MNAction action,
                                         MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNAction handleMemberState = () -> onMemberUnblacklisted(id, action);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().unBlacklistMember(communityId, id, auth), consumer -> runUnblacklistAction(handleMemberState, consumer), errConsumer);
    }

    /**
     * Clears the local blacklist flag after the server confirms.
     */
    private static void onMemberUnblacklisted(long id, MNAction action)
    {
        User.current().toggleMemberBlacklist(id, false);
        action.run();
    }

    /**
     * Same body as runFollowAction.
     */
    private static void runUnblacklistAction(MNAction action, Object consumer)
    {
        action.run();
    }

    /**
     * Reads one member profile.
     */
    public static void getMember(SubscriptionHandler subscriptionHandler,
                                 long userId,
                                 MNConsumer<MemberData> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getMember(communityId, userId, auth), consumer, errConsumer);
    }

    /**
     * Topics of a member, offset-paged. Unlike getCurrentUserTopics, no local flags change.
     */
    public static void getMemberTopics(SubscriptionHandler subscriptionHandler,
                                       long userId,
                                       int offset,
                                       int limit,
                                       MNConsumer<ListData<TopicData>> consumer,
                                       MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getMemberTopics(communityId, userId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * Members near the given user, offset-paged.
     */
    public static void getNearbyMember(SubscriptionHandler subscriptionHandler,
                                       long userId,
                                       int offset,
                                       int limit,
                                       MNConsumer<ListData<MemberData>> consumer,
                                       MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getNearbyMembers(communityId, userId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * Members referred by the current user, offset-paged.
     */
    public static void getReferredMembers(SubscriptionHandler subscriptionHandler,
                                          int offset,
                                          int limit,
                                          MNConsumer<ListData<MemberData>> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getReferredMembers(communityId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * Instructors of a course. getCourseInstructors calls a separate service method with the same
     * arguments.
     */
    public static void getInstructors(SubscriptionHandler subscriptionHandler,
                                          long courseId,
                                          int offset,
                                          int limit,
                                          MNConsumer<ListData<MemberData>> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getInstructors(communityId, courseId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * getFollowedMembers and getFollowingMembers take identical arguments and differ only in the
     * service method called, so mixing them up at a call site still compiles.
     */
    public static void getFollowedMembers(SubscriptionHandler subscriptionHandler,
                                          long userId,
                                          int offset,
                                          int limit,
                                          MNConsumer<ListData<MemberData>> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getFollowedMembers(communityId, userId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * See getFollowedMembers; only the service method differs.
     */
    public static void getFollowingMembers(SubscriptionHandler subscriptionHandler,
                                           long userId,
                                           int offset,
                                           int limit,
                                           MNConsumer<ListData<MemberData>> consumer,
                                           MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getFollowingMembers(communityId, userId, auth, offset, limit), consumer, errConsumer);
    }
    //endregion

    //region Messages
    public static void getConversation(SubscriptionHandler subscriptionHandler,
                                       MNConsumer<ListData<ConversationData>> consumer,
                                       MNConsumer<CommandError> errConsumer)
    {
        // All conversations of the current user, unpaged.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getConversations(communityId, auth), consumer, errConsumer);
    }

    /**
     * An offset of 0 becomes null, so the first page is requested without a cursor; any other
     * value, say 812, is sent as the id cursor. The offset is a long here, unlike the int offsets
     * elsewhere.
     */
    public static void getMemberMessages(SubscriptionHandler subscriptionHandler,
                                   long recipientId,
                                   long offset,
                                   int limit,
                                   MNConsumer<ListData<MessageData>> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        Long id = offset == 0 ? null : offset;
        sendCommand(subscriptionHandler, service().getMemberMessages(communityId, recipientId, auth, id, limit), consumer, errConsumer);
    }

    /**
     * Marks a conversation's messages read, with an empty Object body.
     */
    public static void markMessagesRead(SubscriptionHandler subscriptionHandler,
                                        long conversationId,
                                        MNConsumer<Object> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().markMessagesRead(communityId, conversationId, auth, new Object()), consumer, errConsumer);
    }

    /**
     * params goes out as given; message fields are the caller's choice.
     */
    public static void sendMessage(SubscriptionHandler subscriptionHandler,
                                   long recipientId,
                                   Map<String, Object> params,
                                   MNConsumer<MessageData> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().sendMessage(communityId, recipientId, auth, params), consumer, errConsumer);
    }

    /**
     * Multipart variant of sendMessage for a prepared part.
     */
    public static void sendMessageMultipart(SubscriptionHandler subscriptionHandler,
                                            long recipientId,
                                            MultipartBody.Part params,
                                            MNConsumer<MessageData> consumer,
                                            MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().sendMessageMultipart(communityId, recipientId, auth, params), consumer, errConsumer);
    }

    /**
     * Success drops the conversation from the chat model and then runs the caller's action; the
     * reply is ignored.
     */
    public static void archiveConversation(SubscriptionHandler subscriptionHandler,
                                           long conversationId,
                                           MNAction action,
                                           MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNAction handleArchiveConversation = () -> onConversationArchived(conversationId, action);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().archiveConversation(communityId, conversationId, auth), consumer -> runArchiveAction(handleArchiveConversation, consumer), errConsumer);
    }

    /**
     * Removal happens only after the server confirms the archive.
     */
    private static void onConversationArchived(long conversationId, MNAction action)
    {
        AppModel.getInstance().getChat().removeConversation(conversationId);
        action.run();
    }

    /**
     * Same body as runFollowAction.
     */
    private static void runArchiveAction(MNAction action, Object consumer)
    {
        action.run();
    }
    //endregion

    //region Search
    public static void search(SubscriptionHandler subscriptionHandler,
                              long objectId,
                              int offset,
                              int limit,
                              String query,
                              long[] tags,
                              MNConsumer<ListData<SearchResultData>> consumer,
                              MNConsumer<CommandError> errConsumer)
    {
        // objectId scopes the search. tags may be null or hold several ids and is passed as given.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().search(communityId, objectId, auth, offset, limit, query, tags), consumer, errConsumer);
    }

    /**
     * Discovery groups for an object, paged by offset only.
     */
    public static void fetchDiscoveryContents(SubscriptionHandler subscriptionHandler,
                                              long objectId,
                                              int offset,
                                              MNConsumer<ListData<DiscoveryGroupData>> consumer,
                                              MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().fetchDiscoveryContents(communityId, objectId, auth, offset), consumer, errConsumer);
    }

    /**
     * Parses the string id and delegates. A non-numeric or null string throws
     * NumberFormatException here, before any callback runs.
     */
    public static void getNotificationMembers(SubscriptionHandler subscriptionHandler,
                                              String objectId,
                                              MNConsumer<ListData<MemberData>> consumer,
                                              MNConsumer<CommandError> errConsumer)
    {
        getNotificationMembers(subscriptionHandler, Long.parseLong(objectId), consumer, errConsumer);
    }

    /**
     * Members linked to a notification object.
     */
    public static void getNotificationMembers(SubscriptionHandler subscriptionHandler,
                                              long objectId,
                                              MNConsumer<ListData<MemberData>> consumer,
                                              MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getNotificationMembers(communityId, objectId, auth), consumer, errConsumer);
    }

    /**
     * Lists communities by query type with the app token; no current community is needed.
     */
    public static void getCommunities(SubscriptionHandler subscriptionHandler,
                                      String queryType,
                                      int offset,
                                      int limit,
                                      MNConsumer<ListData<CommunityData>> consumer,
                                      MNConsumer<CommandError> errConsumer)
    {
        sendCommand(subscriptionHandler, service().getCommunities(CommandUtil.getAppAuth(), queryType, offset, limit), consumer, errConsumer);
    }

    //region Embedded cards / links
    public static void resolveEmbeddedLink(SubscriptionHandler subscriptionHandler,
                                           String url,
                                           MNBiConsumer<String, EmbeddedLinkData> consumer,
                                           MNBiConsumer<String, CommandError> errConsumer)
    {
        // Both callbacks are wrapped so that the requested url travels with the result or the
        // error. A caller resolving several links at once can then match each reply to its link.
        // The request uses the user token and no community id.
        MNConsumer<EmbeddedLinkData> handleEmbeddedLink = (data) -> acceptEmbeddedLink(consumer, url, data);
        MNConsumer<CommandError> handleErrorLink = (error) -> acceptEmbeddedLinkError(errConsumer, url, error);
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().resolveEmbeddedLink(auth, HackUtil.createMap("url", url)), handleEmbeddedLink, handleErrorLink);
    }

    /**
     * Pairs the resolved data with the url it was requested for.
     */
    private static void acceptEmbeddedLink(MNBiConsumer<String, EmbeddedLinkData> consumer, String url, EmbeddedLinkData data)
    {
        consumer.accept(url, data);
    }

    /**
     * Pairs the error with the url that failed.
     */
    private static void acceptEmbeddedLinkError(MNBiConsumer<String, CommandError> consumer, String url, CommandError error)
    {
        consumer.accept(url, error);
    }
    //endregion
    //endregion

    //region Network Settings
    public static void getNetwork(SubscriptionHandler subscriptionHandler,
                                  long networkId,
                                  MNConsumer<CommunityData> consumer,
                                  MNConsumer<CommandError> errConsumer)
    {
        // Reads any community's details with the app token, without the guard.
        String auth = CommandUtil.getAppAuth();
        sendCommand(subscriptionHandler, service().getCommunityDetail(networkId, auth), consumer, errConsumer);
    }

    /**
     * Same endpoint as getNetwork, but for the current community and with the user token.
     * Community.current() is read without the guard.
     */
    public static void getCurrentNetwork(SubscriptionHandler subscriptionHandler,
                                         MNConsumer<CommunityData> consumer,
                                         MNConsumer<CommandError> errConsumer)
    {
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getCommunityDetail(communityId, auth), consumer, errConsumer);
    }

    /**
     * The guard checks the current community, yet the request is addressed by userId and
     * authenticated with getUserAuth(userId).
     */
    public static void getLocationSuggestions(SubscriptionHandler subscriptionHandler,
                                              long userId,
                                              int offset,
                                              int limit,
                                              String queryString,
                                              MNConsumer<ListData<LocationData>> consumer,
                                              MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        String auth = CommandUtil.getUserAuth(userId);
        sendCommand(subscriptionHandler, service().getLocationSuggestions(userId, auth, offset, limit, queryString), consumer, errConsumer);
    }

    /**
     * Sends the current community as the origin and the communityId argument as the second id.
     */
    public static void getReferralLink(SubscriptionHandler subscriptionHandler,
                                       long communityId,
                                       MNConsumer<ReferralLinkData> consumer,
                                       MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long originId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getReferralLink(originId, communityId, auth), consumer, errConsumer);
    }

    /**
     * Must pass the community guard, but the request itself uses only the app token and the action
     * string.
     */
    public static void getDeepLink(SubscriptionHandler subscriptionHandler,
                                   String action,
                                   MNConsumer<LinkData> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        String auth = CommandUtil.getAppAuth();
        sendCommand(subscriptionHandler, service().getDeepLink(auth, action), consumer, errConsumer);
    }

    /**
     * Featured members of the current community, authenticated with the app token.
     */
    public static void getFeaturedMembers(SubscriptionHandler subscriptionHandler,
                                          MNConsumer<ListData<MemberData>> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getAppAuth();
        sendCommand(subscriptionHandler,
                service().getFeaturedMembers(communityId, auth),
                consumer,
                errConsumer);
    }

    /**
     * One announcement by id.
     */
    public static void getAnnouncement(SubscriptionHandler subscriptionHandler,
                                       long announcementId,
                                       MNConsumer<AnnouncementData> consumer,
                                       MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler,
                service().getAnnouncement(communityId, announcementId, auth),
                consumer,
                errConsumer);
    }

    /**
     * Results arrive as search results and are turned into MemberMention objects before the caller
     * sees them.
     */
    public static void getMembersForMention(SubscriptionHandler subscriptionHandler,
                                              int offset,
                                              int limit,
                                              String query,
                                              MNConsumer<List<MemberMention>> consumer,
                                              MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<ListData<SearchResultData>> afterGetMembersForMention = (data) -> acceptMentionMembers(consumer, data);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler,
                service().getMembersForMention(communityId, auth, offset, limit, query),
                afterGetMembersForMention,
                errConsumer);
    }

    /**
     * Each result's user is wrapped in a MemberMention, in the same order. An empty result gives
     * an empty list, never null. The rest of ListData is not passed on.
     */
    private static void acceptMentionMembers(MNConsumer<List<MemberMention>> consumer, ListData<SearchResultData> data)
    {
        List<MemberMention> members = new ArrayList<>();
        for (SearchResultData searchResultData : data.items)
        {
            members.add(new MemberMention(searchResultData.user));
        }

        consumer.accept(members);
    }

    /**
     * Upcoming events of an instructor within a course, offset-paged.
     */
    public static void getMemberUpcomingEvents(SubscriptionHandler subscriptionHandler,
                                               long instructorId,
                                               long courseId,
                                               int offset,
                                               int limit,
                                               MNConsumer<ListData<PostData>> consumer,
                                               MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler,
                service().getMemberUpcomingEvents(communityId, instructorId, courseId, auth, offset, limit),
                consumer,
                errConsumer);
    }

    /**
     * getSpaceNearbyEvents, getSpaceUpcomingEvents and getSpacePastEvents share one argument shape
     * and differ only in the service method.
     */
    public static void getSpaceNearbyEvents(SubscriptionHandler subscriptionHandler,
                                            long spaceId,
                                            int offset,
                                            int limit,
                                            MNConsumer<ListData<PostData>> consumer,
                                            MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler,
                service().getSpaceNearbyEvents(communityId, spaceId, auth, offset, limit),
                consumer,
                errConsumer);
    }

    /**
     * See getSpaceNearbyEvents.
     */
    public static void getSpaceUpcomingEvents(SubscriptionHandler subscriptionHandler,
                                              long spaceId,
                                              int offset,
                                              int limit,
                                              MNConsumer<ListData<PostData>> consumer,
                                              MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler,
                service().getSpaceUpcomingEvents(communityId, spaceId, auth, offset, limit),
                consumer,
                errConsumer);
    }

    /**
     * See getSpaceNearbyEvents.
     */
    public static void getSpacePastEvents(SubscriptionHandler subscriptionHandler,
                                          long spaceId,
                                          int offset,
                                          int limit,
                                          MNConsumer<ListData<PostData>> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler,
                service().getSpacePastEvents(communityId, spaceId, auth, offset, limit),
                consumer,
                errConsumer);
    }

    /**
     * The reply is a plain List, not ListData. status is passed as given; the user token is the
     * last service argument here, not the third.
     */
    public static void getEventMembersByRSVP(SubscriptionHandler subscriptionHandler,
                                             long eventId,
                                             String status,
                                             int offset,
                                             int limit,
                                             MNConsumer<List<MemberData>> consumer,
                                             MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler,
                service().getEventMembersByRSVP(communityId, eventId, status, offset, limit, auth),
                consumer,
                errConsumer);
    }

    /**
     * Sends {"status": status} as the body.
     */
    public static void replyRsvp(SubscriptionHandler subscriptionHandler,
                                 long eventId,
                                 String status,
                                 MNConsumer<Object> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler,
                service().replyRsvp(communityId, eventId, auth, HackUtil.createMap("status", status)),
                consumer,
                errConsumer);
    }

    /**
     * Sends {"user_ids": ids} to the mention-validation endpoint for objectId.
     */
    public static void validateMemberIdsForMention(SubscriptionHandler subscriptionHandler,
                                                   long objectId,
                                                   List<Long> ids,
                                                   MNConsumer<ListData<MemberData>> consumer,
                                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler,
                service().validateMemberIdsForMention(communityId, objectId, auth, HackUtil.createMap("user_ids", ids)),
                consumer,
                errConsumer);
    }
    //endregion

    //region Spaces
    public static void getSpace(SubscriptionHandler subscriptionHandler,
                                long objectId,
                                final String publicUrl,
                                final String name,
                                MNConsumer<SearchResultData> consumer,
                                MNConsumer<CommandError> errConsumer)
    {
        // publicUrl and name are passed with the id as optional lookup values. Success updates the
        // user's host and membership flags for the space before the caller sees it.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<SearchResultData> handleSpaceInfo = (searchResultData) -> updateSpaceState(consumer, searchResultData);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSpace(communityId, objectId, auth, publicUrl, name), handleSpaceInfo, errConsumer);
    }

    /**
     * Dispatches on SpaceInfo's type: type 1 copies the circle's host and member flags, type 2 the
     * course's, and any other type leaves local state alone. Example: a type 2 space with isHost
     * false and isMember true ends with the course marked joined and not hosted. The caller's
     * consumer runs in every case.
     */
    private static void updateSpaceState(MNConsumer<SearchResultData> consumer, SearchResultData searchResultData)
    {
        SpaceInfo spaceInfo = new SpaceInfo(searchResultData);

        switch (spaceInfo.getType())
        {
            case 1:
                User.current().toggleCircleHost(spaceInfo.getSpaceId(), spaceInfo.getCircle().isHost);
                User.current().toggleCircleJoin(spaceInfo.getSpaceId(), spaceInfo.getCircle().isMember);
                break;
            case 2:
                User.current().toggleCourseHost(spaceInfo.getSpaceId(), spaceInfo.getCourse().isHost);
                User.current().toggleCourseJoin(spaceInfo.getSpaceId(), spaceInfo.getCourse().isMember);
                break;
        }

        consumer.accept(searchResultData);
    }

    /**
     * Delegates with includes set to null.
     */
    public static void getCircle(SubscriptionHandler subscriptionHandler,
                                 long circleId,
                                 MNConsumer<CircleData> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        getCircle(subscriptionHandler, circleId, null, consumer, errConsumer);
    }

    /**
     * includes is forwarded as given. Success copies the circle's host and member flags into the
     * user.
     */
    public static void getCircle(SubscriptionHandler subscriptionHandler,
                                 long circleId,
                                 String includes,
                                 MNConsumer<CircleData> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<CircleData> handleCircleInfo = (circleData) -> updateCircleState(consumer, circleData);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getCircle(communityId, circleId, auth, includes), handleCircleInfo, errConsumer);
    }

    /**
     * Both flags take the server's values, so a stale local join or host mark is cleared as well
     * as set.
     */
    private static void updateCircleState(MNConsumer<CircleData> consumer, CircleData circleData)
    {
        User.current().toggleCircleHost(circleData.id, circleData.isHost);
        User.current().toggleCircleJoin(circleData.id, circleData.isMember);
        consumer.accept(circleData);
    }

    /**
     * Delegates with includes set to null.
     */
    public static void getCourse(SubscriptionHandler subscriptionHandler,
                                 long courseId,
                                 MNConsumer<CourseData> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        getCourse(subscriptionHandler, courseId, null, consumer, errConsumer);
    }

    /**
     * Like getCircle, for courses.
     */
    public static void getCourse(SubscriptionHandler subscriptionHandler,
                                 long courseId,
                                 String includes,
                                 MNConsumer<CourseData> consumer,
                                 MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<CourseData> handleCourseInfo = (courseData) -> updateCourseState(consumer, courseData);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getCourse(communityId, courseId, auth, includes), handleCourseInfo, errConsumer);
    }

    /**
     * Like updateCircleState, for courses.
     */
    private static void updateCourseState(MNConsumer<CourseData> consumer, CourseData courseData)
    {
        User.current().toggleCourseHost(courseData.id, courseData.isHost);
        User.current().toggleCourseJoin(courseData.id, courseData.isMember);
        consumer.accept(courseData);
    }

    /**
     * Requests progress and course together with zip and delivers both at once. The consumer runs
     * only when both succeed; if either fails, zip ends with that error and errConsumer gets it.
     * The user token is read once per request.
     */
    public static void getCourseAndProgress(SubscriptionHandler subscriptionHandler,
                                            long courseId,
                                            MNBiConsumer<CourseProgressData, CourseData> consumer,
                                            MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler,
                Observable.zip(
                        service().getCourseProgressMap(communityId, courseId, CommandUtil.getUserAuth()),
                        service().getCourse(communityId, courseId, CommandUtil.getUserAuth(), null),
                        (courseProgressData, courseData) -> createCourseWithProgress(courseProgressData, courseData)),
                (object) -> onCourseAndProgressLoaded(courseId, consumer, object),
                errConsumer);
    }

    /**
     * Pairs the two replies so they travel as one item through sendCommand.
     */
    private static CourseWithProgress createCourseWithProgress(CourseProgressData courseProgressData, CourseData courseData)
    {
        return new CourseWithProgress(courseProgressData, courseData);
    }

    /**
     * Casts the zipped item back to CourseWithProgress. The flags come from the course reply but
     * are keyed by the requested courseId, not an id read from the reply.
     */
    private static void onCourseAndProgressLoaded(long courseId,
                                                  MNBiConsumer<CourseProgressData, CourseData> consumer,
                                                  Object object)
    {
        CourseWithProgress courseWithProgress = (CourseWithProgress) object;
        User.current().toggleCourseHost(courseId, courseWithProgress.courseData.isHost);
        User.current().toggleCourseJoin(courseId, courseWithProgress.courseData.isMember);
        consumer.accept(courseWithProgress.courseProgressData, courseWithProgress.courseData);
    }

    /**
     * Progress only, without course details or flag updates.
     */
    public static void getCourseProgress(SubscriptionHandler subscriptionHandler,
                                         long courseId,
                                         MNConsumer<CourseProgressData> consumer,
                                         MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getCourseProgressMap(communityId, courseId, auth), consumer, errConsumer);
    }

    /**
     * Success clears the host and member flags locally before the caller's consumer runs.
     */
    public static void leaveCircle(SubscriptionHandler subscriptionHandler,
                                   long id,
                                   MNConsumer<Object> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<Object> handleLeaveCircle = (object) -> onCircleLeft(id, consumer, object);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().leaveCircle(communityId, id, auth), handleLeaveCircle, errConsumer);
    }

    /**
     * Clearing host as well as member means no host mark is left behind for a circle the user has
     * left.
     */
    private static void onCircleLeft(long circleId, MNConsumer<Object> consumer, Object object)
    {
        User.current().toggleCircleHost(circleId, false);
        User.current().toggleCircleJoin(circleId, false);
        consumer.accept(object);
    }

    /**
     * Like leaveCircle, for courses.
     */
    public static void leaveCourse(SubscriptionHandler subscriptionHandler,
                                   long id,
                                   MNConsumer<Object> consumer,
                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<Object> handleLeaveCourse = (object) -> onCourseLeft(id, consumer, object);

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().leaveCourse(communityId, id, auth), handleLeaveCourse, errConsumer);
    }

    /**
     * Clears both course flags after the server confirms.
     */
    private static void onCourseLeft(long courseId, MNConsumer<Object> consumer, Object object)
    {
        User.current().toggleCourseHost(courseId, false);
        User.current().toggleCourseJoin(courseId, false);
        consumer.accept(object);
    }

    /**
     * Sends {"receive_notifications": flag} through the generic updateSpace call.
     */
    public static void updateCircleNotification(SubscriptionHandler subscriptionHandler,
                                                long circleId,
                                                boolean notificationsEnabled,
                                                MNConsumer<Object> consumer,
                                                MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler,
                service().updateSpace(communityId,
                        circleId,
                        auth,
                        HackUtil.createMap("receive_notifications", notificationsEnabled)),
                consumer,
                errConsumer);
    }

    /**
     * null is passed as the last argument; getMembersNearMember fills that slot with a user id.
     */
    public static void getSpaceMembersNearYou(SubscriptionHandler subscriptionHandler,
                                              long spaceId,
                                              int offset,
                                              int limit,
                                              Long referenceId,
                                              MNConsumer<ListData<MemberData>> consumer,
                                              MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSpaceMembersNearYou(communityId, spaceId, auth, offset, limit, referenceId, null), consumer, errConsumer);
    }

    /**
     * Reuses the members-near-you endpoint with the community id in the space slot and userId as
     * the final argument.
     */
    public static void getMembersNearMember(SubscriptionHandler subscriptionHandler,
                                            long userId,
                                            int offset,
                                            int limit,
                                            Long referenceId,
                                            MNConsumer<ListData<MemberData>> consumer,
                                            MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSpaceMembersNearYou(communityId, communityId, auth, offset, limit, referenceId, userId), consumer, errConsumer);
    }

    /**
     * options may be null here, which gives a null filter.
     */
    public static void getSpaceAllMembers(SubscriptionHandler subscriptionHandler,
                                          long spaceId,
                                          int offset,
                                          int limit,
                                          Long referenceId,
                                          MemberQueryOptions options,
                                          MNConsumer<ListData<MemberData>> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String filter = options != null ? options.getFilterQueryValue() : null;
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSpaceAllMembers(communityId, spaceId, auth, offset, limit, referenceId, filter), consumer, errConsumer);
    }

    /**
     * Top members of a space, paged with an optional referenceId.
     */
    public static void getSpaceTopMembers(SubscriptionHandler subscriptionHandler,
                                          long spaceId,
                                          int offset,
                                          int limit,
                                          Long referenceId,
                                          MNConsumer<ListData<MemberData>> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSpaceTopMembers(communityId, spaceId, auth, offset, limit, referenceId), consumer, errConsumer);
    }

    /**
     * Newest members of a space, paged with an optional referenceId.
     */
    public static void getSpaceNewMembers(SubscriptionHandler subscriptionHandler,
                                          long spaceId,
                                          int offset,
                                          int limit,
                                          Long referenceId,
                                          MNConsumer<ListData<MemberData>> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSpaceNewMembers(communityId, spaceId, auth, offset, limit, referenceId), consumer, errConsumer);
    }

    /**
     * Members of a space grouped by profession, offset-paged.
     */
    public static void getSpaceMembersByProfession(SubscriptionHandler subscriptionHandler,
                                                   long spaceId,
                                                   int offset,
                                                   int limit,
                                                   MNConsumer<ListData<MemberData>> consumer,
                                                   MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSpaceMembersByProfession(communityId, spaceId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * Requests an invite for a space with an empty Object body.
     */
    public static void requestInviteForSpace(SubscriptionHandler subscriptionHandler,
                                             long spaceId,
                                             MNConsumer<SpaceRequestData> consumer,
                                             MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().requestInviteForSpace(communityId, spaceId, auth, new Object()), consumer, errConsumer);
    }

    /**
     * Presence members of a circle, keyed by an optional referenceId; no paging.
     */
    public static void getSpacePresenceMembers(SubscriptionHandler subscriptionHandler,
                                               long circleId,
                                               Long referenceId,
                                               MNConsumer<ListData<MemberData>> consumer,
                                               MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSpacePresenceMembers(communityId, circleId, auth, referenceId), consumer, errConsumer);
    }

    /**
     * Every returned circle is marked joined locally, because the list is the current user's own.
     */
    public static void getCurrentUserCircles(SubscriptionHandler subscriptionHandler,
                                             int offset,
                                             int limit,
                                             MNConsumer<ListData<CircleData>> consumer,
                                             MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<ListData<CircleData>> handleMarkCurrentCirclesJoined = (data) -> markCurrentCirclesJoined(consumer, data);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getCurrentUserCircles(communityId, auth, offset, limit), handleMarkCurrentCirclesJoined, errConsumer);
    }

    /**
     * Only sets flags to true; circles the user has left since are not unmarked by this pass.
     */
    private static void markCurrentCirclesJoined(MNConsumer<ListData<CircleData>> consumer, ListData<CircleData> data)
    {
        for (CircleData circleData : data.items)
        {
            User.current().toggleCircleJoin(circleData.id, true);
        }

        consumer.accept(data);
    }

    /**
     * Like getCurrentUserCircles: every returned course is marked joined.
     */
    public static void getCurrentUserCourses(SubscriptionHandler subscriptionHandler,
                                             int offset,
                                             int limit,
                                             MNConsumer<ListData<CourseData>> consumer,
                                             MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<ListData<CourseData>> handleMarkCurrentCoursesJoined = (data) -> markCurrentCoursesJoined(consumer, data);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getCurrentUserCourses(communityId, auth, offset, limit), handleMarkCurrentCoursesJoined, errConsumer);
    }

    /**
     * Only sets flags to true, as in markCurrentCirclesJoined.
     */
    private static void markCurrentCoursesJoined(MNConsumer<ListData<CourseData>> consumer, ListData<CourseData> data)
    {
        for (CourseData courseData : data.items)
        {
            User.current().toggleCourseJoin(courseData.id, true);
        }

        consumer.accept(data);
    }

    /**
     * Circles of any member. A circle is marked joined for the current user only when its isMember
     * flag says so.
     */
    public static void getMemberCircles(SubscriptionHandler subscriptionHandler,
                                        long userId,
                                        int offset,
                                        int limit,
                                        MNConsumer<ListData<CircleData>> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<ListData<CircleData>> handleMarkMemberCirclesJoined = (data) -> markMemberCirclesJoined(consumer, data);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getMemberCircles(communityId, userId, auth, offset, limit), handleMarkMemberCirclesJoined, errConsumer);
    }

    /**
     * Example: circles A (isMember true) and B (isMember false) mark only A. B's existing local
     * flag is left as it was, not cleared.
     */
    private static void markMemberCirclesJoined(MNConsumer<ListData<CircleData>> consumer, ListData<CircleData> data)
    {
        for (CircleData circleData : data.items)
        {
            if (circleData.isMember)
            {
                User.current().toggleCircleJoin(circleData.id, true);
            }
        }

        consumer.accept(data);
    }

    /**
     * Like getMemberCircles, for courses.
     */
    public static void getMemberCourses(SubscriptionHandler subscriptionHandler,
                                        long userId,
                                        int offset,
                                        int limit,
                                        MNConsumer<ListData<CourseData>> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<ListData<CourseData>> handleMarkMemberCoursesJoined = (data) -> markMemberCoursesJoined(consumer, data);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getMemberCourses(communityId, userId, auth, offset, limit), handleMarkMemberCoursesJoined, errConsumer);
    }

    /**
     * Same rule as markMemberCirclesJoined: only isMember courses are marked, and nothing is
     * cleared.
     */
    private static void markMemberCoursesJoined(MNConsumer<ListData<CourseData>> consumer, ListData<CourseData> data)
    {
        for (CourseData courseData : data.items)
        {
            if (courseData.isMember)
            {
                User.current().toggleCourseJoin(courseData.id, true);
            }
        }

        consumer.accept(data);
    }

    /**
     * Every returned topic is marked followed. Blacklist flags are not touched, unlike
     * followTopics.
     */
    public static void getCurrentUserTopics(SubscriptionHandler subscriptionHandler,
                                            int offset,
                                            int limit,
                                            MNConsumer<ListData<TopicData>> consumer,
                                            MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<ListData<TopicData>> handleMarkCurrentTopicsFollowed = (data) -> markCurrentTopicsFollowed(consumer, data);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getCurrentUserTopics(communityId, auth, offset, limit), handleMarkCurrentTopicsFollowed, errConsumer);
    }

    /**
     * Only sets follow flags to true.
     */
    private static void markCurrentTopicsFollowed(MNConsumer<ListData<TopicData>> consumer, ListData<TopicData> data)
    {
        for (TopicData topicData : data.items)
        {
            User.current().toggleTopicFollow(topicData.id, true);
        }

        consumer.accept(data);
    }

    /**
     * getSpaceArticles, getSpaceQuestions and getSpaceSimplePosts share one shape and differ only
     * in the service method.
     */
    public static void getSpaceArticles(SubscriptionHandler subscriptionHandler,
                                        long spaceId,
                                        int offset,
                                        int limit,
                                        MNConsumer<ListData<PostData>> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSpaceArticles(communityId, spaceId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * See getSpaceArticles.
     */
    public static void getSpaceQuestions(SubscriptionHandler subscriptionHandler,
                                         long spaceId,
                                         int offset,
                                         int limit,
                                         MNConsumer<ListData<PostData>> consumer,
                                         MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSpaceQuestions(communityId, spaceId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * See getSpaceArticles.
     */
    public static void getSpaceSimplePosts(SubscriptionHandler subscriptionHandler,
                                           long spaceId,
                                           int offset,
                                           int limit,
                                           MNConsumer<ListData<PostData>> consumer,
                                           MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getSpaceSimplePosts(communityId, spaceId, auth, offset, limit), consumer, errConsumer);
    }

    //region Join Circle / Course
    public static void getNearbyCircles(SubscriptionHandler subscriptionHandler,
                                        int offset,
                                        int limit,
                                        MNConsumer<ListData<CircleData>> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        // The nearby, newest and top listings for circles and courses share one shape and update
        // no local flags.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getNearbyCircles(communityId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * See getNearbyCircles.
     */
    public static void getNewestCircles(SubscriptionHandler subscriptionHandler,
                                        int offset,
                                        int limit,
                                        MNConsumer<ListData<CircleData>> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getNewestCircles(communityId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * See getNearbyCircles.
     */
    public static void getTopCircles(SubscriptionHandler subscriptionHandler,
                                     int offset,
                                     int limit,
                                     MNConsumer<ListData<CircleData>> consumer,
                                     MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getTopCircles(communityId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * See getNearbyCircles.
     */
    public static void getNearbyCourses(SubscriptionHandler subscriptionHandler,
                                        int offset,
                                        int limit,
                                        MNConsumer<ListData<CourseData>> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getNearbyCourses(communityId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * See getNearbyCircles.
     */
    public static void getNewestCourses(SubscriptionHandler subscriptionHandler,
                                        int offset,
                                        int limit,
                                        MNConsumer<ListData<CourseData>> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getNewestCourses(communityId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * See getNearbyCircles.
     */
    public static void getTopCourses(SubscriptionHandler subscriptionHandler,
                                     int offset,
                                     int limit,
                                     MNConsumer<ListData<CourseData>> consumer,
                                     MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getTopCourses(communityId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * Instructors through a separate service method from getInstructors, with the same arguments.
     */
    public static void getCourseInstructors(SubscriptionHandler subscriptionHandler,
                                          long courseId,
                                          int offset,
                                          int limit,
                                          MNConsumer<ListData<MemberData>> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getCourseInstructors(communityId, courseId, auth, offset, limit), consumer, errConsumer);
    }

    /**
     * Body is {"course_id": courseId}. Success runs onCourseJoined, which sets local flags and
     * then fetches the course and its progress before the caller's consumer runs, so the caller
     * waits for two round trips.
     */
    public static void joinCourse(SubscriptionHandler subscriptionHandler,
                                  long courseId,
                                  MNConsumer<UserData> consumer,
                                  MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<UserData> handleUserAfterJoin = (data) -> onCourseJoined(courseId, subscriptionHandler, consumer, errConsumer, data);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().joinCourse(communityId, auth, HackUtil.createMap("course_id", courseId)), handleUserAfterJoin, errConsumer);
    }

    /**
     * The join flag is always set. The host flag is set only when the role is exactly "host", and
     * an existing host flag is never cleared here. The follow-up fetch uses the same handler and
     * error callback, so a failure there reaches errConsumer even though the join itself
     * succeeded.
     */
    private static void onCourseJoined(long courseId, SubscriptionHandler subscriptionHandler,
                                                   MNConsumer<UserData> consumer,
                                                   MNConsumer<CommandError> errConsumer,
                                                   UserData data)
    {
        User.current().toggleCourseJoin(courseId, true);
        if ("host".equals(data.role))
        {
            User.current().toggleCourseHost(courseId, true);
        }

        CourseHelper.fetchCourseAndProgress(subscriptionHandler, courseId, (courseProgressData, course) -> acceptJoinedCourse(consumer, data, courseProgressData, course), errConsumer);
    }

    /**
     * Ignores the fetched progress and course and hands the caller the UserData from the join.
     */
    private static void acceptJoinedCourse(MNConsumer<UserData> consumer,
                                           UserData data,
                                           CourseProgressData courseProgressData,
                                           CourseData course)
    {
        consumer.accept(data);
    }

    /**
     * Body is {"space_id": circleId}, unlike joinCourse, which uses "course_id".
     */
    public static void joinCircle(SubscriptionHandler subscriptionHandler,
                                  long circleId,
                                  MNConsumer<UserData> consumer,
                                  MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        MNConsumer<UserData> handleAfterJoin = (data) -> onCircleJoined(circleId, consumer, data);
        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().joinCircle(communityId, auth, HackUtil.createMap("space_id", circleId)), handleAfterJoin, errConsumer);
    }

    /**
     * Same flag rules as onCourseJoined, but the consumer runs at once with no follow-up fetch.
     */
    private static void onCircleJoined(long circleId, MNConsumer<UserData> consumer, UserData data)
    {
        User.current().toggleCircleJoin(circleId, true);
        if ("host".equals(data.role))
        {
            User.current().toggleCircleHost(circleId, true);
        }

        consumer.accept(data);
    }
    //endregion

    //region Tags
    public static void getTags(SubscriptionHandler subscriptionHandler,
                               long spaceId,
                               long[] tagIds,
                               String[] filter,
                               String positionId,
                               int offset,
                               int limit,
                               MNConsumer<ListData<TagData>> consumer,
                               MNConsumer<CommandError> errConsumer)
    {
        // Every filter goes through unchanged; tagIds and filter may be null arrays.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getTags(communityId, spaceId, auth, tagIds, filter, positionId, offset, limit), consumer, errConsumer);
    }
    //endregion

    //region Pinned Posts
    public static void getPinnedPosts(SubscriptionHandler subscriptionHandler,
                                      long spaceId,
                                      int position,
                                      int offset,
                                      String status,
                                      MNConsumer<ListData<PostData>> consumer,
                                      MNConsumer<CommandError> errConsumer)
    {
        // The service argument order differs from this method's: status comes before the auth, and
        // position before offset.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().getPinnedPosts(communityId, spaceId, status, auth, position, offset), consumer, errConsumer);
    }
    //endregion
    //endregion

    //region App Config
    public static void getConfiguration(SubscriptionHandler subscriptionHandler,
                                        MNConsumer<AppConfigData> consumer,
                                        MNConsumer<CommandError> errConsumer,
                                        String token)
    {
        // If the first call fails, retry by creating a new app token and fetching the configuration with it
        sendCommandWithRetry(subscriptionHandler, service().getConfiguration(token), consumer, errConsumer, fetchAppConfiguration(), 401);
    }

    /**
     * Ignores any existing token: the first attempt and the fallback are both fresh
     * token-then-configuration chains, each built by its own fetchAppConfiguration call.
     */
    public static void createTokenAndGetConfiguration(SubscriptionHandler subscriptionHandler,
                                        MNConsumer<AppConfigData> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        sendCommandWithRetry(subscriptionHandler, fetchAppConfiguration(), consumer, errConsumer, fetchAppConfiguration(), 401);
    }

    /**
     * Creates an app token with the initial auth and an empty UserInfoBody. It then chains the
     * configuration fetch on the token reply with flatMap, so the configuration request starts
     * only after a token has arrived.
     */
    private static io.reactivex.Observable<AppConfigData> fetchAppConfiguration()
    {
        return service().createApplicationToken(CommandUtil.getInitialAuth(), new UserInfoBody())
                  .flatMap(NetworkPresenter::applyAppTokenAndGetConfig);
    }

    /**
     * Stores the new token and records the boot time delta before asking for configuration;
     * getAppAuth is called only after setAppToken has run.
     */
    private static ObservableSource<AppConfigData> applyAppTokenAndGetConfig(AppTokenData response)
    {
        AppManager.getInstance().setAppToken(response.tokenString);
        TimeKeeper.getInstance().markSystemBootDelta();
        return service().getConfiguration(CommandUtil.getAppAuth());
    }

    /**
     * Creates a token only. It neither stores the token nor fetches configuration; the caller gets
     * the AppTokenData to handle.
     */
    public static void createApplicationToken(SubscriptionHandler subscriptionHandler,
                                              MNConsumer<AppTokenData> consumer,
                                              MNConsumer<CommandError> errConsumer)
    {
        sendCommand(subscriptionHandler, service().createApplicationToken(CommandUtil.getInitialAuth(), new UserInfoBody()), consumer, errConsumer);
    }

    /**
     * Sends the installation map with the app token; no community is needed.
     */
    public static void updateInstallation(SubscriptionHandler subscriptionHandler,
                                          Map<String, Object> bodyMap,
                                          MNConsumer<Object> consumer,
                                          MNConsumer<CommandError> errConsumer)
    {
        sendCommand(subscriptionHandler, service().installation(CommandUtil.getAppAuth(), bodyMap), consumer, errConsumer);
    }

    /**
     * Sends params with the app token; no community is needed.
     */
    public static void sendEmailForCommunities(SubscriptionHandler subscriptionHandler,
                                               Map<String, Object> params,
                                               MNConsumer<Object> consumer,
                                               MNConsumer<CommandError> errConsumer)
    {
        String userAuth = CommandUtil.getAppAuth();
        sendCommand(subscriptionHandler, service().sendEmailForCommunities(userAuth, params), consumer, errConsumer);
    }
    //endregion

    //region Feature Introduction
    public static void refreshPromptSet(SubscriptionHandler subscriptionHandler,
                                        String previousPromptId,
                                        MNConsumer<ListData<PromptData>> consumer,
                                        MNConsumer<CommandError> errConsumer)
    {
        // The community id fills both leading id slots, as in getFeed. previousPromptId is passed
        // as given and may be null.
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        sendCommand(subscriptionHandler, service().refreshPromptSet(communityId, communityId, previousPromptId, CommandUtil.getUserAuth()), consumer, errConsumer);
    }

    /**
     * Sends the prompt id with the shouldStayDismissed flag, then the user token.
     */
    public static void dismissPrompt(SubscriptionHandler subscriptionHandler,
                                     String promptId,
                                     boolean shouldStayDismissed,
                                     MNConsumer<Object> consumer,
                                     MNConsumer<CommandError> errConsumer)
    {
        if (rejectIfNoCommunity(errConsumer)) { return; }

        long communityId = Community.current().getId();
        String auth = CommandUtil.getUserAuth();
        sendCommand(subscriptionHandler, service().dismissPrompt(communityId, promptId, shouldStayDismissed, auth), consumer, errConsumer);
    }
    //endregion
}
