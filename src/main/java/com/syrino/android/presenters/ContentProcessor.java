/*
 * Runs each user content action (creating and updating posts, hiding and deleting posts, cheering,
 * paging comments and replies, posting, editing and deleting comments, answering polls, RSVPs) by
 * calling NetworkPresenter and then applying the server's answer to local models such as FeedCard,
 * AppModel and User.current(). Each public method wraps the caller's success consumer in a private
 * handler, so local state changes only after the server confirms. The exception is the cheer
 * toggle, which flips hasCheered before the request and reverts it on error. When a draft holds a
 * pending file, AssetHandler.uploadFile runs first, and the returned asset is attached to the
 * draft before the content request goes out.
 */
package com.syrino.android.presenters;

import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.data.Comment;
import com.syrino.android.models.data.DraftComment;
import com.syrino.android.models.data.DraftPost;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.User;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.body.CommentBody;
import com.syrino.android.models.json.data.AnswerData;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.CheerData;
import com.syrino.android.models.json.data.ChoiceData;
import com.syrino.android.models.json.data.CommentData;
import com.syrino.android.models.json.data.EmbeddedLinkData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.UserPollData;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.threads.AsyncExecutor;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.SubscriptionHandler;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ContentProcessor
{
    /*****************************************************************************************************
     * POSTS
     *****************************************************************************************************/
    public static void post(SubscriptionHandler subscriptionHandler, DraftPost post, MNConsumer<PostData> onSuccess, MNConsumer<CommandError> onError)
    {
        // The analytics event is sent before any upload or request, so it is counted even when
        // creation later fails.
        Analytics.sendGAEvent("user_content_interaction", "create_tip", null);

        // The caller's consumer is wrapped so that the saved draft is cleared before the caller
        // sees the created post.
        MNConsumer<PostData> actualOnSuccess = postData -> handlePostCreated(post, onSuccess, postData);

        // With a pending file, the upload must finish first: its asset is set on the draft in
        // attachFileAndPost, and only then is the post sent. An upload failure goes straight to
        // onError, and no post request is made.
        if(post.hasPendingFile())
        {
            AssetHandler.uploadFile(subscriptionHandler, post.getPendingFile(), assetData -> attachFileAndPost(post, subscriptionHandler, actualOnSuccess, onError, assetData), onError);
        }
        else
        {
            NetworkPresenter.post(subscriptionHandler, post, actualOnSuccess, onError);
        }
    }

    private static void handlePostCreated(DraftPost post, MNConsumer<PostData> onSuccess, PostData postData)
    {
        Timber.d("Post creation was successful!");
        // The cleanup and the caller's callback are passed to AsyncExecutor with the main activity
        // instead of running inside the network callback.
        AsyncExecutor.execute(MBApplication.getMainActivity(), () -> finishPost(post, onSuccess, postData));
    }

    private static void finishPost(DraftPost post, MNConsumer<PostData> onSuccess, PostData postData)
    {
        //-- Now that the post was successful, clean up the saved data
        AppModel.getInstance().deleteSavedDraftPost();
        // The order is: delete the persisted draft, reset the in-memory draft, then notify the
        // caller. The caller therefore sees an empty draft when it handles the result.
        post.reset();

        // The PostData received from the server is passed on unchanged.
        onSuccess.accept(postData);
    }

    private static void attachFileAndPost(DraftPost post, SubscriptionHandler handler, MNConsumer<PostData> onSuccess, MNConsumer<CommandError> onError, AssetData assetData)
    {
        // The uploaded asset must be on the draft before NetworkPresenter.post reads it.
        post.setFileAsset(assetData);
        NetworkPresenter.post(handler, post, onSuccess, onError);
    }

    public static void updatePost(SubscriptionHandler subscriptionHandler, DraftPost post, MNConsumer<PostData> onSuccess, MNConsumer<CommandError> onError)
    {
        // Unlike post(), the update path sends no analytics event and never resets the in-memory
        // draft.
        MNConsumer<PostData> actualOnSuccess = postData -> dispatchUpdateResult(onSuccess, postData);

        if(post.hasPendingFile())
        {
            // Follows the same upload-then-send order as post(), but ends in updatePost instead of
            // post.
            AssetHandler.uploadFile(subscriptionHandler, post.getPendingFile(), assetData -> attachFileAndUpdate(post, subscriptionHandler, actualOnSuccess, onError, assetData), onError);
        }
        else
        {
            NetworkPresenter.updatePost(subscriptionHandler, post, actualOnSuccess, onError);
        }
    }

    private static void dispatchUpdateResult(MNConsumer<PostData> onSuccess, PostData postData)
    {
        // Hands off to AsyncExecutor with the main activity, the same way handlePostCreated does.
        AsyncExecutor.execute(MBApplication.getMainActivity(), () -> finishUpdate(onSuccess, postData));
    }

    private static void finishUpdate(MNConsumer<PostData> onSuccess, PostData postData)
    {
        //-- Now that the post was successful, clean up the saved data
        AppModel.getInstance().deleteSavedDraftPost();
        // Only the persisted draft is deleted here; the DraftPost object keeps its contents.
        onSuccess.accept(postData);
    }

    private static void attachFileAndUpdate(DraftPost post, SubscriptionHandler subscriptionHandler, MNConsumer<PostData> onSuccess, MNConsumer<CommandError> onError, AssetData assetData)
    {
        // The asset is stored on the draft before the update request so that the request includes
        // it.
        post.setFileAsset(assetData);
        NetworkPresenter.updatePost(subscriptionHandler, post, onSuccess, onError);
    }

    public static void blacklistPost(SubscriptionHandler subscriptionHandler, final FeedCard feedCard, final MNAction onSuccess, final MNConsumer<CommandError> onError)
    {
        // The numeric post id is sent as a string. The card leaves the feed only after the server
        // accepts; on failure onError runs and the card stays.
        NetworkPresenter.blacklistPost(subscriptionHandler, Long.toString(feedCard.getPostId()),
            o -> removeBlacklistedCard(feedCard, onSuccess, o), onError);
    }

    private static void removeBlacklistedCard(final FeedCard feedCard, final MNAction onSuccess, Object o)
    {
        // The card is removed by object reference, whereas removeDeletedCard removes it by feed
        // id.
        AppModel.getInstance().getFeeds().removeCard(feedCard);
        onSuccess.run();
    }

    public static void deletePost(SubscriptionHandler subscriptionHandler, final FeedCard feedCard, final MNAction onSuccess, final MNConsumer<CommandError> onError)
    {
        // Same shape as blacklistPost: the id is converted to a string, and local removal waits
        // for server success.
        NetworkPresenter.deletePost(subscriptionHandler, Long.toString(feedCard.getPostId()),
            o -> removeDeletedCard(feedCard, onSuccess, o), onError);
    }

    private static void removeDeletedCard(final FeedCard feedCard, final MNAction onSuccess, Object o)
    {
        // The card is removed through its feed id, so any card instance carrying that id matches,
        // not only this exact object.
        AppModel.getInstance().getFeeds().removeCardWithId(feedCard.getFeedId());
        onSuccess.run();
    }

    /*****************************************************************************************************
     * CHEER
     *****************************************************************************************************/
    public static void cheerPost(MBFragment fragment, final FeedCard feedCard, final MNAction onSuccess, final MNConsumer<CommandError> onError)
    {
        // Both callbacks are wrapped so that the card's cheer flag can be fixed up on either
        // outcome.
        MNConsumer<CheerData> actualSuccess = cheerData -> onCheerSuccess(feedCard, onSuccess, cheerData);
        MNConsumer<CommandError> actualError = commandError -> onCheerError(feedCard, onError, commandError);

        // The flag is set before the request so the UI shows the cheer at once. onCheerError sets
        // it back to false if the server rejects.
        feedCard.hasCheered = true;

        NetworkPresenter.cheerPost(fragment, feedCard.getPostId(), actualSuccess, actualError);
    }

    private static void onCheerSuccess(FeedCard feedCard, MNAction onSuccess, CheerData cheerData)
    {
        // The cheer is recorded on the current user as well as on the card, keyed by post id.
        User.current().togglePostCheer(feedCard.getPostId(),true);
        feedCard.hasCheered = true;
        // The CheerData returned by the server is added to the card's cheer list, so the list
        // gains the user's own entry only after confirmation.
        feedCard.addMyCheer(cheerData);
        onSuccess.run();
    }

    private static void onCheerError(FeedCard feedCard, MNConsumer<CommandError> onError, CommandError error)
    {
        // Rolls back the optimistic flag from cheerPost before reporting the error.
        feedCard.hasCheered = false;
        onError.accept(error);
    }

    public static void unCheerPost(MBFragment fragment, final FeedCard feedCard, final MNAction onSuccess, final MNConsumer<CommandError> onError)
    {
        // The success payload is not used, so a raw consumer is accepted here.
        MNConsumer actualSuccess = cheerData -> onUnCheerSuccess(feedCard, onSuccess, cheerData);
        MNConsumer<CommandError> actualError = error -> onUnCheerError(feedCard, onError, error);

        // The flag is cleared before the request; onUnCheerError restores it on failure.
        feedCard.hasCheered = false;

        NetworkPresenter.unCheerPost(fragment, feedCard.getPostId(), actualSuccess, actualError);
    }

    private static void onUnCheerSuccess(FeedCard feedCard, MNAction onSuccess, Object cheerData)
    {
        // The user-level record is updated with false, mirroring onCheerSuccess.
        User.current().togglePostCheer(feedCard.getPostId(), false);
        feedCard.hasCheered = false;
        feedCard.removeMyCheer();
        onSuccess.run();
    }

    private static void onUnCheerError(FeedCard feedCard, MNConsumer<CommandError> onError, CommandError error)
    {
        // Restores the flag that unCheerPost cleared.
        feedCard.hasCheered = true;
        onError.accept(error);
    }

    public static void initialFetchCheers(MBFragment fragment, FeedCard feedData, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        MNConsumer<ListData<CheerData>> actualOnSuccess = listData -> onInitialCheersFetched(feedData, onSuccess, listData);

        // The initial fetch always asks for page 1. Later pages use the card's next-page counter
        // in fetchMoreCheers.
        NetworkPresenter.getCheers(fragment, feedData.getPostId(),1, actualOnSuccess, onError);
    }

    private static void onInitialCheersFetched(FeedCard feedData, MNAction onSuccess, ListData listData)
    {
        // The list is cleared before adding, so a repeated initial fetch replaces the cheers
        // instead of duplicating them.
        feedData.clearCheers();
        feedData.addCheers(listData.items);

        onSuccess.run();
    }

    public static void fetchMoreCheers(MBFragment fragment, FeedCard feedData, MNConsumer<List<CheerData>> onSuccess, MNConsumer<CommandError> onError)
    {
        MNConsumer<ListData<CheerData>> actualOnSuccess = listData -> onMoreCheersFetched(feedData, onSuccess, listData);

        // The page number comes from the card. It advances only in onMoreCheersFetched, so a
        // failed fetch asks for the same page again next time.
        NetworkPresenter.getCheers(fragment, feedData.getPostId(), feedData.getNextCheerPage(), actualOnSuccess, onError);
    }

    private static void onMoreCheersFetched(FeedCard feedData, MNConsumer<List<CheerData>> onSuccess, ListData listData)
    {
        feedData.addCheers(listData.items);
        // The counter moves after the items are stored. Example: if the next page is 2 and it
        // succeeds, the next call requests page 3.
        feedData.increaseNextCheerPage();

        // Only the newly fetched page is handed to the caller, not the card's whole cheer list.
        onSuccess.accept(listData.items);
    }

    /*****************************************************************************************************
     * COMMENTS
     *****************************************************************************************************/
    public static void initialFetchComments(SubscriptionHandler subscriptionHandler, final FeedCard feedData,
                                            final Long commentId, final MNAction onSuccess,
                                            final MNConsumer<CommandError> onError)
    {
        // This shared handler stores the pagination counts and replaces the card's top-level
        // comments. Every initial-fetch path runs it before success is reported.
        MNConsumer<ListData> afterInitialFetch = listData -> onInitialCommentsFetched(feedData, listData);

        // A non-null commentId opens the thread around one comment: first that comment is fetched,
        // then its surrounding comments.
        if(commentId != null)
        {
            MNConsumer<CommentData> actualOnSuccess =
                commentData -> fetchCommentsForReply(subscriptionHandler, feedData, afterInitialFetch,
                    onSuccess, onError, commentData);
            NetworkPresenter.getSingleComment(subscriptionHandler, feedData.getPostId(), commentId,
                actualOnSuccess, onError);
        }
        else
        {
            // With no parent id and no older or newer cursor, the default first page of top-level
            // comments is requested.
            NetworkPresenter.getComments(subscriptionHandler, feedData.getPostId(), null, null, null,
                listData -> onCommentsPageFetched(afterInitialFetch, onSuccess, listData), onError);
        }
    }

    private static void onInitialCommentsFetched(final FeedCard feedData, final ListData listData)
    {
        // Pagination counts are stored before the list is rebuilt with reinitialize, which
        // replaces the previously loaded comments.
        feedData.getContent().updatePagination(listData.totalCountBefore, listData.totalCountAfter);
        feedData.getContent().reinitialize(listData.items);
    }

    private static void fetchCommentsForReply(SubscriptionHandler subscriptionHandler, FeedCard feedData,
                                              MNConsumer<ListData> afterInitialFetch,
                                              MNAction onSuccess, MNConsumer<CommandError> onError,
                                              CommentData commentData)
    {
        // A replyToId of -1 marks a top-level comment, which then serves as its own anchor;
        // otherwise the anchor is its parent. Example: comment 42 with replyToId -1 gives parentId
        // 42, and comment 57 with replyToId 42 also gives 42.
        long parentId = commentData.replyToId == -1 ? commentData.id : commentData.replyToId;

        MNConsumer<ListData<CommentData>> context =
            data -> onReplyCommentsFetched(afterInitialFetch, commentData, onSuccess, feedData,
                subscriptionHandler, onError, data);
        // The computed parent id fills the slot that the default top-level request leaves null.
        NetworkPresenter.getComments(subscriptionHandler, feedData.getPostId(), parentId,
            null, null, context, onError);
    }

    private static void onReplyCommentsFetched(MNConsumer<ListData> afterInitialFetch,
                                               CommentData commentData,
                                               MNAction onSuccess, FeedCard feedData,
                                               SubscriptionHandler subscriptionHandler,
                                               MNConsumer<CommandError> onError, ListData listData)
    {
        // The top-level page is stored first in both branches, so the card has its main list
        // before any children are added.
        afterInitialFetch.accept(listData);
        // For a top-level target, one page is enough. For a reply, the parent's replies are
        // fetched as a second request before success is reported.
        if(commentData.replyToId == -1)
        {
            onSuccess.run();
        }
        else
        {
            //--Process the children
            MNConsumer<ListData<CommentData>> actualOnSuccess = childrenListData -> onChildrenFetched(feedData, commentData,
                onSuccess, childrenListData);

            // The reply's own id goes in the slot that other children requests leave null, and the
            // parent id goes in the fourth slot.
            NetworkPresenter.getChildrenComments(subscriptionHandler, feedData.getPostId(),
                commentData.id, commentData.replyToId, null, null, actualOnSuccess, onError);
        }
    }

    private static void onChildrenFetched(FeedCard feedData, CommentData commentData,
                                          MNAction onSuccess, ListData childrenListData)
    {
        // Children pagination and items are keyed by the parent's id (replyToId), not by the id of
        // the requested reply.
        feedData.getContent().updatePagination(commentData.replyToId,
            childrenListData.totalCountBefore, childrenListData.totalCountAfter);
        feedData.getContent().addComments(commentData.replyToId, childrenListData.items, true);
        // Success is reported only after the comment, the top-level page and the children have all
        // arrived.
        onSuccess.run();
    }

    private static void onCommentsPageFetched(MNConsumer<ListData> afterInitialFetch,
                                              MNAction onSuccess, ListData listData)
    {
        // The no-target path stores its single page and finishes without further requests.
        afterInitialFetch.accept(listData);
        onSuccess.run();
    }

    public static void fetchMoreComments(MBFragment fragment, final FeedCard feedData, final boolean hasOlderComments, final MNConsumer<Integer> onSuccess, final MNConsumer<CommandError> onError)
    {
        MNConsumer<ListData<CommentData>> actualOnSuccess = listData -> onMoreCommentsFetched(feedData, hasOlderComments, onSuccess, listData);

        Long olderThanId = null;
        Long newerThanId = null;

        // The request uses one cursor at a time. Loading older comments takes the id of the first
        // loaded comment as olderThanId; loading newer ones takes the id of the last as
        // newerThanId; the other stays null. The card must already hold comments from an initial
        // fetch.
        if(hasOlderComments)
        {
            int firstCommentIndex = feedData.getContent().getFirstCommentIndex();
            Comment comment = feedData.getContent().getComment(firstCommentIndex);
            olderThanId = comment.getId();
        }
        else
        {
            int lastCommentIndex = feedData.getContent().getLastCommentIndex();
            Comment commentData = feedData.getContent().getComment(lastCommentIndex);
            newerThanId = commentData.getId();
        }

        NetworkPresenter.getComments(fragment, feedData.getPostId(), null, olderThanId, newerThanId, actualOnSuccess, onError);
    }

    private static void onMoreCommentsFetched(FeedCard feedData, boolean hasOlderComments, MNConsumer<Integer> onSuccess, ListData listData)
    {
        feedData.getContent().updatePagination(listData.totalCountBefore, listData.totalCountAfter);
        // hasOlderComments tells addComments which end of the loaded list receives the new items.
        feedData.getContent().addComments(listData.items, hasOlderComments);
        // When totalCountBefore is 0, the reported count is one less than the number of items
        // received. Example: 10 items with nothing before gives 9, while 10 items with 5 before
        // gives 10.
        onSuccess.accept(listData.totalCountBefore == 0 ? listData.items.size() - 1 : listData.items.size());
    }

    public static void initialFetchChildrenComments(SubscriptionHandler subscriptionHandler, final FeedCard feedData, final Long commentId, final MNAction onSuccess, final MNConsumer<CommandError> onError)
    {
        MNConsumer<ListData<CommentData>> actualOnSuccess = listData -> onInitialChildrenFetched(feedData, commentId, onSuccess, listData);

        // There is no anchor and no cursor, so the first page of replies under commentId is
        // requested.
        NetworkPresenter.getChildrenComments(subscriptionHandler, feedData.getPostId(), null, commentId, null, null, actualOnSuccess, onError);
    }

    private static void onInitialChildrenFetched(FeedCard feedData, Long commentId, MNAction onSuccess, ListData listData)
    {
        // Pagination and items are stored under commentId, the same key that
        // fetchMoreChildrenComments later uses for its cursors.
        feedData.getContent().updatePagination(commentId, listData.totalCountBefore, listData.totalCountAfter);
        feedData.getContent().addComments(commentId, listData.items, true);
        onSuccess.run();
    }

    public static void fetchMoreChildrenComments(MBFragment fragment, final FeedCard feedData, final Long commentId, final boolean hasOlderComments, final MNConsumer<Integer> onSuccess, final MNConsumer<CommandError> onError)
    {
        MNConsumer<ListData<CommentData>> actualOnSuccess = listData -> onMoreChildrenFetched(feedData, commentId, hasOlderComments, onSuccess, listData);

        Long olderThanId = null;
        Long newerThanId = null;

        if(hasOlderComments)
        {
            // The cursor is taken from the first or last reply loaded under this parent, not from
            // the top-level list.
            int firstCommentIndex = feedData.getContent().getFirstCommentIndex(commentId);
            Comment comment = feedData.getContent().getComment(firstCommentIndex);
            olderThanId = comment.getId();
        }
        else
        {
            int lastCommentIndex = feedData.getContent().getLastCommentIndex(commentId);
            Comment commentData = feedData.getContent().getComment(lastCommentIndex);
            newerThanId = commentData.getId();
        }

        NetworkPresenter.getChildrenComments(fragment, feedData.getPostId(), null, commentId,
            olderThanId, newerThanId, actualOnSuccess, onError);
    }

    private static void onMoreChildrenFetched(FeedCard feedData, Long commentId,
                                              boolean hasOlderComments,
                                              MNConsumer<Integer> onSuccess, ListData listData)
    {
        feedData.getContent().updatePagination(commentId,
            listData.totalCountBefore, listData.totalCountAfter);
        // Replies are added at the start or the end of this parent's block, chosen by
        // hasOlderComments.
        feedData.getContent().addComments(commentId, listData.items, hasOlderComments);
        // Uses the same count rule as onMoreCommentsFetched: one less than the item count when
        // totalCountBefore is 0.
        onSuccess.accept(listData.totalCountBefore == 0 ? listData.items.size() - 1 : listData.items.size());
    }

    public static void postComment(SubscriptionHandler subscriptionHandler, final FeedCard feedData, final MNConsumer<CommentData> onSuccess, final MNConsumer<CommandError> onError)
    {
        // The draft comment shared through AppModel drives the whole flow. Its editing, reply and
        // asset state decides which request is sent.
        DraftComment draftComment = AppModel.getInstance().getDraftComment();

        // Only new comments and replies are counted; edits send no analytics event.
        if(!draftComment.isEditing())
        {
            Analytics.sendGAEvent("user_content_interaction", "create_comment", Long.toString(feedData.getPostId()));
        }

        // The chain runs afterUpload, then submitComment. That leads either to actualOnSuccess for
        // a new comment or reply, or to afterEdit for an edit.
        MNConsumer<CommentData> actualOnSuccess = commentData -> onCommentPosted(draftComment, feedData, subscriptionHandler, onSuccess, onError, commentData);
        MNConsumer<AssetData> afterEdit = assetData -> applyCommentEdit(feedData, draftComment, onSuccess, assetData);
        MNConsumer<AssetData> afterUpload = assetData -> submitComment(draftComment, subscriptionHandler, feedData, afterEdit, onError, actualOnSuccess, assetData);

        // Attachment priority is: an already uploaded image, then an already uploaded file, then a
        // pending file that still needs uploading. Existing assets are passed on directly without
        // a new upload.
        if(draftComment.hasImageAsset())
        {
            MNCallback.safeInvoke(afterUpload, draftComment.getImageAsset());
        }
        else if(draftComment.hasFileAsset())
        {
            MNCallback.safeInvoke(afterUpload, draftComment.getFileAsset());
        }
        else if(draftComment.hasPendingFile())
        {
            AssetHandler.uploadFile(subscriptionHandler, draftComment.getPendingFile(), afterUpload, onError);
        }
        else
        {
            // A null asset means no attachment, and submitComment then leaves the draft's assets
            // untouched.
            afterUpload.accept(null);
        }
    }

    private static void onCommentPosted(DraftComment draftComment, FeedCard feedData, SubscriptionHandler subscriptionHandler, MNConsumer<CommentData> onSuccess, MNConsumer<CommandError> onError, CommentData commentData)
    {
        if(draftComment.isReply())
        {
            // If the parent still has unloaded replies below the loaded ones, the new reply is not
            // appended locally. Instead, the parent's replies are fetched again from their first
            // page, and success is reported after that.
            if(feedData.getContent().getAvailableCommentsBelow(draftComment.replyToId) > 0)
            {
                initialFetchChildrenComments(subscriptionHandler, feedData, draftComment.replyToId, () -> acceptReplyResult(onSuccess, commentData), onError);
            }
            else
            {
                // When everything below is already loaded, the reply is added locally under its
                // parent without a new fetch.
                feedData.addMyComment(draftComment.replyToId, commentData);
                onSuccess.accept(commentData);
            }
        }
        else
        {
            if(feedData.getContent().getAvailableCommentsBelow() > 0)
            {
                // For a top-level comment, a refetch through initialFetchComments with no target
                // rebuilds the list from the default page when comments below remain unloaded.
                initialFetchComments(subscriptionHandler, feedData, null, () -> acceptCommentResult(onSuccess, commentData), onError);
            }
            else
            {
                feedData.addMyComment(commentData);
                onSuccess.accept(commentData);
            }
        }
    }

    private static void acceptReplyResult(MNConsumer<CommentData> onSuccess, CommentData commentData)
    {
        // The server's CommentData, not the refetched list, is what the caller receives.
        onSuccess.accept(commentData);
    }

    private static void acceptCommentResult(MNConsumer<CommentData> onSuccess, CommentData commentData)
    {
        onSuccess.accept(commentData);
    }

    private static void applyCommentEdit(FeedCard feedData, DraftComment draftComment, MNConsumer<CommentData> onSuccess, AssetData asset)
    {
        // An edit changes the cached CommentData in place, found by the draft's id. The comment
        // must be present in the card's content.
        CommentData commentData = feedData.getContent().getCommentById(draftComment.getId()).getCommentData();
        commentData.text = draftComment.getText();
        if(draftComment.hasEmbeddedLink())
        {
            commentData.embeddedLink = draftComment.getEmbeddedLink();
        }
        else
        {
            // Without a link, the field becomes an empty EmbeddedLinkData object rather than null.
            commentData.embeddedLink = new EmbeddedLinkData();
        }
        // Image id and URL are copied from the draft whether or not it still has an image.
        commentData.imageId = draftComment.getImageAssetId();
        commentData.imageUrl = draftComment.getImageAssetUrl();

        // With a file attachment, the file list is emptied and then holds just the asset passed
        // from submitComment; otherwise it is replaced by a new empty list.
        if(draftComment.hasFileAsset())
        {
            commentData.files.clear();
            commentData.files.add(asset);
        }
        else
        {
            commentData.files = new ArrayList<>();
        }

        // The edited data is written back by id, so the content holder sees the change and not
        // only the shared object.
        feedData.getContent().updateComment(draftComment.getId(), commentData);
        onSuccess.accept(commentData);
    }

    private static void submitComment(DraftComment draftComment, SubscriptionHandler subscriptionHandler, FeedCard feedData, MNConsumer<AssetData> onSuccess, MNConsumer<CommandError> onError, MNConsumer<CommentData> actualOnSuccess, AssetData assetData)
    {
        // A freshly uploaded asset is stored on the draft by kind, so the checks below see it.
        if(assetData != null)
        {
            if(assetData.isImage)
            {
                draftComment.setImageAsset(assetData);
            }
            else
            {
                draftComment.setFileAsset(assetData);
            }
        }

        CommentBody commentBody = new CommentBody(draftComment.getFinalText());
        if(draftComment.hasEmbeddedLink())
        {
            commentBody.linkId = draftComment.getEmbeddedLink().id;
        }

        // The image takes precedence: when the draft has an image, no file asset id is added to
        // the body.
        if(draftComment.hasImageAsset())
        {
            commentBody.imageId = draftComment.getImageAssetId();
        }
        else if(draftComment.hasFileAsset())
        {
            commentBody.assetIds.add(draftComment.getFileAssetId());
        }

        if(draftComment.isEditing())
        {
            // An edit ignores the server's response body and passes the asset to applyCommentEdit,
            // which rebuilds the cached comment from the draft.
            NetworkPresenter.updateComment(subscriptionHandler, feedData.getPostId(), draftComment.getId(), commentBody, o -> acceptAssetResult(onSuccess, assetData, o), onError);
        }
        else if(draftComment.isReply())
        {
            // Replies go to the child-comment request under replyToId; new top-level comments go
            // to postComment.
            NetworkPresenter.postChildComment(subscriptionHandler, feedData.getPostId(), draftComment.replyToId, commentBody, actualOnSuccess, onError);
        }
        else
        {
            NetworkPresenter.postComment(subscriptionHandler, feedData.getPostId(), commentBody, actualOnSuccess, onError);
        }
    }

    private static void acceptAssetResult(MNConsumer<AssetData> onSuccess, AssetData assetData, Object o)
    {
        onSuccess.accept(assetData);
    }

    public static void deleteComment(MBFragment fragment, final FeedCard feedCard, final long commentId, final MNAction onSuccess, final MNConsumer<CommandError> onError)
    {
        MNConsumer actualSuccess = v -> onCommentDeleted(feedCard, commentId, onSuccess, v);

        NetworkPresenter.deleteComment(fragment, feedCard.getPostId(), commentId, actualSuccess, onError);
    }

    private static void onCommentDeleted(FeedCard feedCard, long commentId, MNAction onSuccess, Object v)
    {
        // The comment is removed from the card only after the server confirms the delete.
        feedCard.deleteComment(commentId);
        onSuccess.run();
    }

    /*****************************************************************************************************
     * POLL
     *****************************************************************************************************/
    public static void answerPoll(MBFragment fragment, final FeedCard feedData, final ChoiceData choiceData, final MNConsumer<UserPollData> onSuccess, final MNConsumer<CommandError> onError)
    {
        // The analytics event is sent before the request, so failed answers are also counted.
        Analytics.sendGAEvent("user_content_interaction", "create_answer", Long.toString(feedData.getPostId()));

        MNConsumer<AnswerData> actualSuccess = answerData -> onPollAnswered(feedData, onSuccess, answerData);

        NetworkPresenter.answerPoll(fragment, feedData.getPostId(), choiceData, actualSuccess, onError);
    }

    private static void onPollAnswered(FeedCard feedData, MNConsumer<UserPollData> onSuccess, AnswerData answerData)
    {
        // The answer is turned into a UserPollData record for this post and stored on the current
        // user under that post id.
        UserPollData userPollData = UserPollData.fromAnswerData(feedData.getPostId(), answerData);
        User.current().addPollAnswer(userPollData.postId, userPollData);

        // The card's choice is updated from the server's answer rather than from the choice the
        // caller sent.
        feedData.updateChoice(answerData.choice);

        //Update pollAnswers in feeds cache
        AppModel.getInstance().getFeeds().cacheTopFeeds();
        onSuccess.accept(userPollData);
    }

    /*****************************************************************************************************
     * EVENT
     *****************************************************************************************************/
    public static void replyRsvp(SubscriptionHandler subscriptionHandler, Post post, String response, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        MNConsumer actualSuccess = v -> onRsvpReplied(post, response, onSuccess, v);
        NetworkPresenter.replyRsvp(subscriptionHandler, post.postData.id, response, actualSuccess, onError);
    }

    private static void onRsvpReplied(Post post, String response, MNAction onSuccess, Object v)
    {
        //Update cached PostData
        post.getEvent().setResponse(response);
        post.postData.rsvpYesCount = post.getEvent().getYesCount();
        post.postData.rsvpMaybeCount = post.getEvent().getMaybeCount();
        post.postData.rsvpNoCount = post.getEvent().getNoCount();

        // The RSVP is also recorded on the current user under the post id.
        User.current().markRsvpStatus(post.postData.id, response);
        MNCallback.safeInvoke(onSuccess);
    }

    public static void onPostSuccess(PostData postData, MNAction onSuccess)
    {
        // The refresh dismisses a dialog and scrolls a fragment, so it is posted to the main
        // activity's UI thread.
        MBApplication.getMainActivity().runOnUiThread(() -> refreshAfterPost(postData, onSuccess));
    }

    private static void refreshAfterPost(PostData postData, MNAction onSuccess)
    {
        DraftPost draftPost = AppModel.getInstance().getDraftPost();

        //-- Account for the case where the user updated the original post - we want to remove the instance of the old PostData
        if(draftPost.isUpdate() && draftPost.getPostId() != postData.id )
        {
            // The old post id is removed only for an update whose server id differs from the
            // draft's id; otherwise updatePostInModels replaces it in place.
            AppModel.getInstance().removePostInModels(draftPost.getPostId());
        }

        AppModel.getInstance().updatePostInModels(postData, true);

        // The draft is reset after its id has been read above, since the comparison needs it.
        draftPost.reset();

        if(FullScreenContainerDialog.isShowing())
        {
            FullScreenContainerDialog.getInstance().dismiss();
        }

        // Only the main feed and the filtered feed scroll to the top; other fragments stay where
        // they are.
        MBFragment currentFragment = FragmentNavigator.getCurrentFragment();
        if(currentFragment instanceof MainFeedFragment)
        {
            ((MainFeedFragment) currentFragment).smoothScrollToTop();
        }
        else if(currentFragment instanceof FilteredFeedFragment)
        {
            ((FilteredFeedFragment) currentFragment).smoothScrollToTop();
        }

        //Ask for permission to send push notifications if no device token is registered yet
        if(!AppConfigHelper.hasDeviceToken())
        {
            DialogHelper.showPostNotificationDialog();
        }

        // The caller is notified last, after the models, the dialog and the scroll position are
        // updated.
        onSuccess.run();
    }
}
