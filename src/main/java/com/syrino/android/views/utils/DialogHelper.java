/*
 * Builds and shows the app's modal dialogs from static methods, mostly on SmallDialog, whose show
 * call takes a title, a body and two button lists, or on its builder. Button lambdas route into
 * private handlers; most network handlers here show the dark loading overlay, send a
 * NetworkPresenter or similar request, and close the overlay again in their success and failure
 * branches. Results reach callers in two ways: direct callbacks, or a return Intent that a handler
 * sets just before dismissing and that a dismiss listener reads back by extra key. Shared state
 * lives elsewhere, in User.current(), the AppModel drafts and chat, and the FeedStatus dirty flag
 * that several topic handlers set.
 */
package com.syrino.android.views.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.IntentUtil;
import com.syrino.android.models.data.ActionWithTitle;
import com.syrino.android.models.data.Comment;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.DraftComment;
import com.syrino.android.models.data.DraftPost;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.FileInfo;
import com.syrino.android.models.data.Person;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.data.User;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.CourseProgressData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.UserData;
import com.syrino.android.models.json.data.finance.BundleThinData;
import com.syrino.android.models.json.data.finance.PlanData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.ToastUtil;
import com.syrino.android.presenters.AssetHandler;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.FeedStatus;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.permission.DevicePermissionHandler;
import com.syrino.android.presenters.permission.DevicePermissionHandler.Permission;
import com.syrino.android.presenters.threads.AsyncExecutor;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.AssetUtil;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.presenters.utils.ExternalServiceHelper;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.presenters.utils.SubscriptionHandler;
import com.syrino.android.utils.PaymentUtils;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.MBDialog;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.dialogs.component.SmallDialog.SmallDialogBuilder;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.WebUiNavigator;
import com.syrino.android.views.fragments.content.LockedContentFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.mediavrog.irr.DefaultRuleEngine;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import static com.syrino.android.presenters.permission.DevicePermissionHandler.Permission.CAMERA;
import static com.syrino.android.presenters.permission.DevicePermissionHandler.Permission.STORAGE;

/**
 * Nothing is stored between calls: the only field is the SAVE constant, and per-dialog state, such
 * as the photo path holder or the save flag, is created inside the call that shows the dialog.
 */
public class DialogHelper
{
    /**
     * Extra key on the Intent handed to showSaveConfirmDialog's callback; markSaveAndReturn puts
     * true under it when Save is tapped, so callers test getBooleanExtra(SAVE, false).
     */
    public static final String SAVE = "save";

    /**
     * A null error or a blank message falls back to the generic error_try_again text, so a failed
     * request with no server message still gets a dialog.
     */
    public static void showErrorDialog(CommandError error)
    {
        if (error != null && StringUtils.isNotBlank(error.getMessage()))
            showErrorDialog(error.getMessage());
        else
            showErrorDialog(R.string.error_try_again);
    }

    /**
     * The resource is resolved as a template with no arguments and paired with an empty action, so
     * nothing extra runs when the dialog closes.
     */
    public static void showErrorDialog(@StringRes int messageTemplateResId)
    {
        showErrorDialog(StringUtil.getStringTemplate(messageTemplateResId), RxUtil.getEmptyAction());
    }

    public static void showErrorDialog(@StringRes int id, MNAction callback)
    {
        String message = StringUtil.getStringTemplate(id);
        showErrorDialog(message, callback);
    }

    public static void showErrorDialog(String message)
    {
        showErrorDialog(message, RxUtil.getEmptyAction());
    }

    /**
     * Every other error overload ends here. A blank message returns before anything is built, and
     * then the callback never runs, so callers cannot count on it to continue a flow when the
     * message may be empty.
     */
    public static void showErrorDialog(String message, MNAction callback)
    {
        if (StringUtils.isBlank(message))
            return;

        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.okay), RxUtil.getEmptyAction()));
        // The caller's callback is tied to dismissal, not to the Okay gutter, whose own action is
        // empty; it runs when the dialog is dismissed.
        dialog.addOnDismissListener((intent) -> runErrorDialogAction(callback, intent));
        dialog.show(StringUtil.getString(R.string.something_went_wrong), message, null, gutters);
    }

    /**
     * Adapts the dismiss listener's Intent-taking shape to a plain MNAction; the returned intent
     * is ignored.
     */
    private static void runErrorDialogAction(MNAction callback, Intent intent)
    {
        callback.run();
    }

    /**
     * Single-button dialog that does not close on tap: the button hands the caller a consumer, and
     * the caller decides later, for example once a retried request finishes, whether to close it
     * by passing true; passing false leaves the dialog up for another attempt.
     */
    public static void showRetryDialog(String title,
                                       String subtitle,
                                       String buttonText,
                                       MNConsumer<MNConsumer<Boolean>> callback)
    {
        SmallDialog dialog = new SmallDialog();
        new SmallDialogBuilder(dialog)
            .withTitle(title)
            .withSubtitle(subtitle)
            .withGutter(new ActionWithTitle(buttonText, () -> invokeRetryConsumer(callback, dialog)))
            .show();
    }


    private static void invokeRetryConsumer(MNConsumer<MNConsumer<Boolean>> callback, SmallDialog dialog)
    {
        // Each tap builds a new consumer bound to this same dialog, so whichever retry finishes
        // can close it.
        callback.accept((shouldDismiss) -> dismissIfTrue(dialog, shouldDismiss));
    }

    private static void dismissIfTrue(SmallDialog dialog,
                                      Boolean shouldDismiss)
    {
        // True dismisses the dialog; false keeps it showing.
        if (shouldDismiss)
            dialog.dismiss();
    }

    /*
        Info Dialog.  A general purpose dialog to show modals with different texts and actions.
     */

    public static void showInfoDialog(String title, MNAction callback)
    {
        // Shorthand with an empty body; the blank-title rule of the three-argument form still
        // applies.
        showInfoDialog(title, StringUtils.EMPTY, callback);
    }

    /**
     * A blank title shows nothing and skips the callback. As with the error dialog, the callback
     * is tied to dismissal and the Okay gutter itself does nothing.
     */
    public static void showInfoDialog(String title, String body, MNAction callback)
    {
        if (StringUtils.isBlank(title))
        {
            return;
        }

        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.okay), RxUtil.getEmptyAction()));
        dialog.addOnDismissListener((intent) -> runInfoDialogAction(callback, intent));
        dialog.show(title, body, null, gutters);
    }

    private static void runInfoDialogAction(MNAction callback, Intent intent)
    {
        callback.run();
    }

    public static void showInfoDialog(String title, List<ActionWithTitle> gutters)
    {
        showInfoDialog(title, StringUtils.EMPTY, gutters);
    }

    /**
     * Caller-built gutters are shown as they are, with no dismiss hook, so any follow-up work must
     * live in the gutter actions; a blank title again shows nothing.
     */
    public static void showInfoDialog(String title, String body, List<ActionWithTitle> gutters)
    {
        if (StringUtils.isBlank(title))
            return;

        SmallDialog dialog = new SmallDialog();
        dialog.show(title, body, null, gutters);
    }

    /**
     * Offers Cancel or Join before the user can contribute to a space they are not in; the
     * callback runs only after the join request succeeds, not when Join is tapped.
     */
    public static void showJoinOwningSpaceDialog(SpaceInfo space, MNAction callback)
    {
        SmallDialog dialog = new SmallDialog();
        // Kept as a lambda so no request starts until the Join gutter is tapped.
        MNAction doJoinAction = () -> joinOwningSpace(space, callback);
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), RxUtil.getEmptyAction()));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.join), doJoinAction));
        dialog.show(StringUtil.getString(R.string.join_now_to_contribute),
                    StringUtil.getStringTemplate(R.string.to_contribute_need_be_member_template, space.getSpaceTitle()),
                    null,
                    gutters);
    }

    /**
     * Picks the endpoint from space.isCourse(): courses go to joinCourse, everything else to
     * joinCircle, both keyed by the same space id. The fragment passed to the request is the one
     * on screen at tap time, not when the dialog was built.
     */
    private static void joinOwningSpace(SpaceInfo space, MNAction callback)
    {
        MBFragment fragment = FragmentNavigator.getCurrentFragment();
        // The overlay goes up before the request; the join success and failure handlers below
        // close it as their first step.
        LoadingDialog.showDark();
        if (space.isCourse())
        {
            NetworkPresenter.joinCourse(fragment,
                                        space.getSpaceId(),
                                        (data) -> onJoinCourseSucceeded(callback, data),
                                        (error) -> onJoinCourseFailed(error));
        }
        else
        {
            NetworkPresenter.joinCircle(fragment,
                                        space.getSpaceId(),
                                        (userData) -> onJoinCircleSucceeded(callback, userData),
                                        (error) -> onJoinCircleFailed(error));
        }
    }

    /**
     * The returned UserData is not used; success only closes the overlay and resumes the caller.
     */
    private static void onJoinCourseSucceeded(MNAction callback,
                                              UserData data)
    {
        LoadingDialog.close();
        callback.run();
    }

    /**
     * Goes through the string overload, so a blank error message closes the overlay without
     * showing any dialog.
     */
    private static void onJoinCourseFailed(CommandError error)
    {
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error.getMessage());
    }

    private static void onJoinCircleSucceeded(MNAction callback,
                                              UserData userData)
    {
        LoadingDialog.close();
        callback.run();
    }

    private static void onJoinCircleFailed(CommandError error)
    {
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error.getMessage());
    }

    /**
     * The space title fills the title template; the body and the third list are null and only Okay
     * is offered.
     */
    public static void showHostOnlyTopicNewPostDeniedDialog(SpaceInfo space)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.okay), RxUtil.getEmptyAction()));
        dialog.show(StringUtil.getStringTemplate(R.string.only_hosts_contribute_topic_template, space.getSpaceTitle()),
                    null,
                    null,
                    gutters);
    }

    /**
     * Returns unless the card is a course overview, section or lesson. Edit is added only for
     * hosts or the card's own author; for anyone else the list stays empty and the dialog is shown
     * with no gutters.
     */
    public static void showCourseMoreDialog(FeedCard card)
    {
        if (!card.isCourseOverview() && !card.isCourseSection() && !card.isCourseLesson())
            return;

        SmallDialog editDialog = new SmallDialog();
        // Deferred so the editor opens only when Edit is tapped.
        MNAction editCallback = () -> openCourseWorkEditor(card);
        List<ActionWithTitle> gutters = new ArrayList<>();
        if (User.current().isHost() || card.isCurrentUserPost())
        {
            gutters.add(new ActionWithTitle(StringUtil.getString(R.string.edit), () -> runAndDismissCourseMore(editCallback, editDialog)));
        }
        editDialog.show(gutters);
    }

    private static void openCourseWorkEditor(FeedCard card)
    {
        // The card is added to AppModel's list of models to update before the web editor for
        // course work opens.
        AppModel.getInstance().addToUpdateModelsList(card);
        WebUiNavigator.inNetwork()
                      .editCourseWork(card)
                      .show();
    }

    /**
     * Runs the action first, then dismisses; the other runAndDismiss helpers below keep the same
     * order.
     */
    private static void runAndDismissCourseMore(MNAction courseMore,
                                                SmallDialog dialog)
    {
        courseMore.run();
        dialog.dismiss();
    }

    /**
     * Builds the per-card menu from the card's own permission checks. Share, Edit and Delete
     * appear when allowed; Dismiss takes Delete's place only when the user cannot delete, a
     * dismiss callback was given and the card is not a course lesson. Hide or unhide topic is
     * added unless hideTopicActions is set or the card has no topic tag. dialogDismissCallback is
     * run on every dismissal without a null check, so callers must pass one.
     */
    public static void showCardMoreDialog(FeedCard card,
                                          MNAction editCallback,
                                          MNAction dismissCallback,
                                          MNAction deleteCallback,
                                          MNAction dialogDismissCallback,
                                          boolean hideTopicActions)
    {
        // A null card shows nothing; getPost() is then called unguarded, so the card is expected
        // to carry a post.
        if (card == null)
            return;

        // Read once, when the menu is built, and later decides which editor Edit opens.
        String type = card.getPost().getType();

        SmallDialog dialog = new SmallDialog();
        SmallDialogBuilder dialogBuilder = new SmallDialogBuilder(dialog);
        dialog.addOnDismissListener((x) -> runCardDismissListener(dialogDismissCallback, x));

        // These four actions are wrapped again below so each one also dismisses the menu after
        // running.
        MNAction shareCardCallback = () -> shareCard(card);
        MNAction editCardCallback = () -> editCardByType(type, card, editCallback);
        MNAction dismissCardCallback = () -> dismissCard(dismissCallback);
        MNAction deleteCardCallback = () -> deleteCard(deleteCallback);

        if (card.canCurrentUserShare())
        {
            dialogBuilder.addAction(new ActionWithTitle(StringUtil.getString(R.string.share), () -> runAndDismissShareCard(shareCardCallback, dialog)));
        }

        if (card.canCurrentUserEdit())
        {
            dialogBuilder.addAction(new ActionWithTitle(StringUtil.getString(R.string.edit), () -> runAndDismissEditCard(editCardCallback, dialog)));
        }

        if (card.canCurrentUserDelete())
        {
            dialogBuilder.addAction(new ActionWithTitle(StringUtil.getString(R.string.delete), () -> runAndDismissDeleteCard(deleteCardCallback, dialog)));
        }
        else if (dismissCallback != null && !card.isCourseLesson())
        {
            // Example: a non-author viewing an ordinary feed post gets Dismiss here when a dismiss
            // callback is passed; the same user on a course lesson gets neither Delete nor
            // Dismiss.
            dialogBuilder.addAction(new ActionWithTitle(StringUtil.getString(R.string.dismiss), () -> runAndDismissDismissCard(dismissCardCallback, dialog)));
        }

        if (!hideTopicActions)
        {
            Tag cardTag = card.getTopicTag();
            if (cardTag != null)
            {
                long topicId = cardTag.getId();
                // The hidden state is read when the menu is built, so the menu offers Unhide for a
                // topic the user already hides and Hide otherwise.
                if (User.current().hasBlacklistedTopic(topicId))
                {
                    dialogBuilder.addAction(new ActionWithTitle(R.string.unhide_topic, () -> unblacklistTopicForCard(topicId, dialog, cardTag), false));
                }
                else
                {
                    // A card with no owning space tag gets spaceType -1 and an empty title;
                    // confirmHideTopic then keeps its generic title because -1 is neither 1 nor 2.
                    int spaceType = card.getOwningSpaceTag() == null ? -1 : card.getOwningSpaceTag().getSpaceType();
                    String spaceTitle = card.getOwningSpaceTag() == null ? StringUtils.EMPTY : card.getOwningSpaceTag().getName();
                    dialogBuilder.addAction(new ActionWithTitle(R.string.hide_topic, () -> hideTopicForCard(topicId, cardTag, spaceType, spaceTitle, dialog), false));
                }
            }
        }

        // The dismiss listener was registered before show, so it is in place for the first
        // dismissal.
        dialogBuilder.show();
    }

    private static void runCardDismissListener(MNAction dialogDismissCallback, Intent intent)
    {
        dialogDismissCallback.run();
    }

    /**
     * Sends the share analytics event before opening the share sheet for the card's link.
     */
    private static void shareCard(FeedCard card)
    {
        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "post_share");
        AppUtil.launchShareCard(card.getLink());
    }

    /**
     * "event" and "article" posts open their web editors and ignore editCallback. Any other type
     * copies the card into AppModel's shared draft post and then runs editCallback if one was
     * given, so whatever that callback opens finds the draft already filled from the card.
     */
    private static void editCardByType(String type, FeedCard card, MNAction editCallback)
    {
        switch (type)
        {
            case "event":
                WebUiNavigator.inNetwork()
                              .editEvent(card)
                              .show();
                break;
            case "article":
                WebUiNavigator.inNetwork()
                              .editArticle(card)
                              .show();
                break;
            default:
                // Overwrites the shared draft; this has to happen before editCallback runs for the
                // callback to see the card's content.
                AppModel.getInstance().getDraftPost().updateWithFeedCard(card);
                if (editCallback != null)
                    editCallback.run();
                break;
        }
    }

    /**
     * Logs the dismiss event, then runs the callback; showCardMoreDialog only offers this action
     * when the callback is non-null.
     */
    private static void dismissCard(MNAction dismissCallback)
    {
        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "post_dismiss");
        dismissCallback.run();
    }

    /**
     * deleteCallback is run without a null check, and Delete appears whenever the card allows it,
     * so callers of showCardMoreDialog must supply it.
     */
    private static void deleteCard(MNAction deleteCallback)
    {
        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "post_delete");
        deleteCallback.run();
    }

    private static void runAndDismissShareCard(MNAction shareCardCallback,
                                               SmallDialog dialog)
    {
        shareCardCallback.run();
        dialog.dismiss();
    }

    private static void runAndDismissEditCard(MNAction editCardCallback,
                                              SmallDialog dialog)
    {
        editCardCallback.run();
        dialog.dismiss();
    }

    private static void runAndDismissDeleteCard(MNAction deleteCardCallback,
                                                SmallDialog dialog)
    {
        deleteCardCallback.run();
        dialog.dismiss();
    }

    private static void runAndDismissDismissCard(MNAction dismissCardCallback,
                                                 SmallDialog dialog)
    {
        dismissCardCallback.run();
        dialog.dismiss();
    }

    /**
     * Removes the topic from the user's hidden list on the server. On success the feed is marked
     * dirty, the overlay and the card menu close and a confirmation naming the topic is shown; on
     * failure only the overlay closes and an error dialog appears, leaving the menu open.
     */
    private static void unblacklistTopicForCard(long topicId, SmallDialog dialog, Tag tag)
    {
        LoadingDialog.showDark();
        NetworkPresenter.unBlacklistTopic(FragmentNavigator.getCurrentFragment(),
                                          topicId,
                                          () -> onTopicUnhidden(dialog, tag),
                                          (error) -> onTopicUnhideFailed(error));
    }

    private static void onTopicUnhidden(SmallDialog dialog, Tag tag)
    {
        FeedStatus.getInstance().setIsFeedDirty(true);
        LoadingDialog.close();
        dialog.dismiss();
        confirmUnhideTopic(tag.getName());
    }

    private static void onTopicUnhideFailed(CommandError error)
    {
        LoadingDialog.close();
        // The CommandError overload falls back to the generic message when the error carries none.
        DialogHelper.showErrorDialog(error);
    }

    /**
     * Hiding goes through a second confirmation dialog; the card menu closes only if that dialog
     * reports the topic was actually hidden.
     */
    private static void hideTopicForCard(long topicId,
                                         Tag tag,
                                         int spaceType,
                                         String spaceTitle,
                                         SmallDialog dialog)
    {
        confirmHideTopic(topicId, tag.getName(), spaceType, spaceTitle, (shouldHide) -> onTopicHidden(dialog, shouldHide));
    }

    /**
     * shouldHide is true only when the confirm dialog's blacklist request succeeded; after Cancel,
     * or any dismissal without that result, the menu stays open and the feed flag is left alone.
     */
    private static void onTopicHidden(SmallDialog dialog,
                                      Boolean shouldHide)
    {
        if (shouldHide)
        {
            FeedStatus.getInstance().setIsFeedDirty(true);
            dialog.dismiss();
        }
    }

    /**
     * Share is always offered; Edit and Delete are added together for hosts or the comment's
     * author. editCallback is passed through as is and runs before the menu closes. A null comment
     * shows nothing.
     */
    public static void showCommentMoreDialog(Comment comment, MNAction editCallback, MNAction deleteCallback)
    {
        if (comment == null)
        {
            return;
        }

        SmallDialog editDialog = new SmallDialog();
        MNAction shareCommentCallback = () -> shareComment(comment);
        MNAction deleteCommentCallback = () -> deleteComment(deleteCallback);
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.share), () -> runAndDismissShareComment(shareCommentCallback, editDialog)));
        if (User.current().isHost() || comment.isSelfComment())
        {
            gutters.add(new ActionWithTitle(StringUtil.getString(R.string.edit), () -> runAndDismissEditComment(editCallback, editDialog)));
            gutters.add(new ActionWithTitle(StringUtil.getString(R.string.delete), () -> runAndDismissDeleteComment(deleteCommentCallback, editDialog)));
        }
        editDialog.show(gutters);
    }

    private static void shareComment(Comment comment)
    {
        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "comment_share");
        // Shares the link field of the comment's underlying data object.
        AppUtil.launchShareCard(comment.getCommentData().link);
    }

    private static void deleteComment(MNAction deleteCallback)
    {
        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "comment_delete");
        deleteCallback.run();
    }

    private static void runAndDismissShareComment(MNAction shareCommentCallback,
                                                  SmallDialog shareDialog)
    {
        shareCommentCallback.run();
        shareDialog.dismiss();
    }

    private static void runAndDismissEditComment(MNAction editCommentCallback,
                                                 SmallDialog editDialog)
    {
        editCommentCallback.run();
        editDialog.dismiss();
    }

    private static void runAndDismissDeleteComment(MNAction deleteCommentCallback,
                                                   SmallDialog deleteDialog)
    {
        deleteCommentCallback.run();
        deleteDialog.dismiss();
    }

    /**
     * Shown through SmallDialog's static helper; the Dismiss gutter runs the callback directly,
     * with no analytics event, unlike the card menu's own dismiss action.
     */
    public static void showDismissConfirmDialog(MNAction callback)
    {
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), RxUtil.getEmptyAction()));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.dismiss), callback));
        SmallDialog.showDialog(StringUtil.getString(R.string.confirm_dismiss_feed),
                               StringUtil.getString(R.string.see_less_in_feed),
                               null,
                               gutters);
    }

    /**
     * Three gutters send "yes", "maybe" or "no" for the card's post. yesCallback is wired to
     * dismissal, so whatever its name suggests it runs whenever the dialog closes: after a
     * successful reply, a failed one, or any other dismissal. A null card shows nothing.
     */
    public static void showChangeRsvpDialog(final FeedCard card, final MNAction yesCallback)
    {
        if (card == null)
            return;

        SmallDialog rspvAnswerDialog = new SmallDialog();

        // One consumer is shared by all three gutters; only the answer string differs.
        MNConsumer<String> answerCallback = (answer) -> replyRsvp(rspvAnswerDialog, card, answer);

        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.going), () -> answerYes(answerCallback)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.maybe), () -> answerMaybe(answerCallback)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.not_going), () -> answerNo(answerCallback)));

        rspvAnswerDialog.addOnDismissListener((x) -> runRsvpDismissListener(yesCallback, x));

        rspvAnswerDialog.show(gutters);
    }

    private static void replyRsvp(SmallDialog rspvAnswerDialog, FeedCard card, String answer)
    {
        // The dialog itself is passed to ContentProcessor along with the post; on success the
        // card's feedData is handed to AppModel's feeds before the overlay and the dialog close.
        LoadingDialog.showDark();
        ContentProcessor.replyRsvp(rspvAnswerDialog, card.getPost(), answer, () -> onRsvpReplied(card, rspvAnswerDialog), (error) -> onRsvpFailed(rspvAnswerDialog, error));
    }

    private static void onRsvpReplied(FeedCard card, SmallDialog rspvAnswerDialog)
    {
        AppModel.getInstance().getFeeds().updateFeed(card.feedData);
        LoadingDialog.close();
        rspvAnswerDialog.dismiss();
    }

    /**
     * A failed reply is only logged; the user sees the dialog close with no error message.
     */
    private static void onRsvpFailed(SmallDialog rspvAnswerDialog, CommandError error)
    {
        LoadingDialog.close();
        rspvAnswerDialog.dismiss();
        Timber.w(error);
    }

    /**
     * These literal strings are exactly what replyRsvp receives as the answer.
     */
    private static void answerYes(MNConsumer<String> answerCallback)
    {
        MNCallback.safeInvoke(answerCallback, "yes");
    }

    private static void answerMaybe(MNConsumer<String> answerCallback)
    {
        MNCallback.safeInvoke(answerCallback, "maybe");
    }

    private static void answerNo(MNConsumer<String> answerCallback)
    {
        MNCallback.safeInvoke(answerCallback, "no");
    }

    private static void runRsvpDismissListener(MNAction yesCallback,
                                               Intent intent)
    {
        yesCallback.run();
    }

    /**
     * Confirms unfollowing a topic; nothing is shown when fragment or topicData is null. Unfollow
     * sends the request; on success the local user's follow flag is cleared and defaultListAction,
     * if any, runs; on failure the message is logged and shown.
     */
    public static void showTopicUnfollowConfirmDialog(MBFragment fragment,
                                                      TopicData topicData,
                                                      MNAction defaultListAction)
    {
        if (fragment == null || topicData == null)
            return;

        MNAction unfollowCallback = () -> unfollowTopicConfirmed(fragment, topicData, defaultListAction);

        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), RxUtil.getEmptyAction()));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.unfollow), unfollowCallback));

        SmallDialog.showDialog(StringUtil.getStringTemplate(R.string.unfollow_template, topicData.name),
                               StringUtil.getString(R.string.stop_topic_in_feed),
                               null,
                               gutters);
    }

    private static void unfollowTopicConfirmed(MBFragment fragment,
                                               TopicData topicData,
                                               MNAction defaultListAction)
    {
        LoadingDialog.showDark();
        // The fragment given by the caller is passed to the request, unlike the topics menu, which
        // uses the current fragment.
        NetworkPresenter.unfollowTopic(fragment,
                                       topicData.id,
                                       () -> onTopicUnfollowed(topicData, defaultListAction),
                                       (error) -> onTopicUnfollowFailed(error));
    }

    private static void onTopicUnfollowed(TopicData topicData,
                                          MNAction defaultListAction)
    {
        LoadingDialog.close();
        // The local user changes only after the server confirms, so a failure leaves the cached
        // follow state as it was.
        User.current().toggleTopicFollow(topicData.id, false);
        if (defaultListAction != null)
            defaultListAction.run();
    }

    private static void onTopicUnfollowFailed(CommandError error)
    {
        LoadingDialog.close();
        Timber.d("Error unfollowing topic: %s", error.getMessage());
        DialogHelper.showErrorDialog(error.getMessage());
    }

    /**
     * Offers Remind later and Stop showing; both call dismissPrompt with the identifier and differ
     * only in the boolean, false for remind later and true for stop showing. Success dismisses
     * this dialog and then passes the result to success; failure shows the error's message and
     * then passes the error to error. A null fragment or identifier shows nothing.
     */
    public static void showPromptDismissDialog(MBFragment fragment,
                                               String promptIdentifier,
                                               MNConsumer success,
                                               MNConsumer error)
    {
        if (fragment == null || promptIdentifier == null)
            return;

        SmallDialog promptDialog = new SmallDialog();
        // Both gutters share these two handlers, so the result path is the same whichever choice
        // was made.
        MNConsumer<Object> finishAction = (o) -> resolvePrompt(promptDialog, success, o);
        MNConsumer<CommandError> errorAction = (e) -> onPromptDismissFailed(error, e);

        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.remind_later),
                                        () -> remindLater(fragment, promptIdentifier, finishAction, errorAction)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.stop_showing_this),
                                        () -> stopShowingPrompt(fragment, promptIdentifier, finishAction, errorAction)));

        promptDialog.show(gutters);
    }

    /**
     * Dismisses before calling success, so the caller runs with the prompt already closed.
     */
    private static void resolvePrompt(SmallDialog promptDialog,
                                      MNConsumer success,
                                      Object o)
    {
        promptDialog.dismiss();
        success.accept(o);
    }

    private static void onPromptDismissFailed(MNConsumer error, CommandError e)
    {
        DialogHelper.showErrorDialog(e.getMessage());
        error.accept(e);
    }

    private static void remindLater(MBFragment fragment,
                                    String promptIdentifier,
                                    MNConsumer<Object> finishAction,
                                    MNConsumer<CommandError> errorAction)
    {
        LoadingDialog.showDark();
        NetworkPresenter.dismissPrompt(fragment, promptIdentifier, false, finishAction, errorAction);
    }

    private static void stopShowingPrompt(MBFragment fragment,
                                          String promptIdentifier,
                                          MNConsumer<Object> finishAction,
                                          MNConsumer<CommandError> errorAction)
    {
        LoadingDialog.showDark();
        NetworkPresenter.dismissPrompt(fragment, promptIdentifier, true, finishAction, errorAction);
    }

    /**
     * Confirms moving a post between spaces; the callback gets false for Cancel and true for Move,
     * and neither handler dismisses the dialog itself. By default the title names the target
     * type's silo and the subtitle names the source space.
     */
    public static void showPostMoveSpaceConfirmDialog(int fromType, int toType, String spaceTitle, MNConsumer<Boolean> callback)
    {
        SmallDialog dialog = new SmallDialog();


        // Computed first as the default; the branches below overwrite it for the two special
        // cases.
        String title = StringUtil.getStringTemplate(R.string.moving_from_space_to_different_type_title_template, Community.current().getSiloName(toType));
        String subtitle = StringUtil.getStringTemplate(R.string.moving_from_space_to_space_subtitle_template, spaceTitle);

        // A target type of 0 means the post moves to the network itself
        if (toType == 0)
        {
            title = StringUtil.getStringTemplate(R.string.moving_from_space_to_network_title_template, Community.current().getSiloName(fromType));
            subtitle = StringUtil.getString(R.string.moving_from_space_to_network_subtitle_template);
        }
        else if (fromType == toType)
        {
            // Example: fromType 5 and toType 5 keep the subtitle naming spaceTitle but switch to
            // the same-type title with the silo name for 5; fromType 5 and toType 0 replace both
            // strings.
            title = StringUtil.getStringTemplate(R.string.moving_from_space_to_same_type_title_template, Community.current().getSiloName(fromType));
        }

        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), () -> answerMoveCancel(callback)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.move), () -> answerMoveConfirm(callback)));
        dialog.show(title, subtitle, null, gutters);
    }

    private static void answerMoveCancel(MNConsumer<Boolean> callback)
    {
        callback.accept(false);
    }

    private static void answerMoveConfirm(MNConsumer<Boolean> callback)
    {
        callback.accept(true);
    }

    /**
     * Both the target space type's silo name and the post type are capitalized before they fill
     * the title; only Okay is offered.
     */
    public static void showPostSpaceChangeDeniedDialog(Tag toSpace, String postType)
    {
        SmallDialog dialog = new SmallDialog();
        String title = StringUtil.getStringTemplate(R.string.post_type_not_enabled_in_space_template,
                                                    StringUtils.capitalize(Community.current().getSiloName(toSpace.getSpaceType())),
                                                    StringUtils.capitalize(postType));
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.okay), RxUtil.getEmptyAction()));
        dialog.show(title, null, null, gutters);
    }

    /**
     * Built without a dialog instance, unlike most menus here; the single Save action downloads
     * the image in the background.
     */
    public static void showImageOptionsDialog(String imageUrl)
    {
        SmallDialogBuilder builder = new SmallDialogBuilder();

        builder.addAction(new ActionWithTitle(StringUtil.getString(R.string.save), () -> downloadImage(imageUrl)));

        builder.show();
    }

    private static void downloadImage(String imageUrl)
    {
        // The fragment is read when Save is tapped, not when the menu was built.
        AssetHandler.downloadFileInBackground(FragmentNavigator.getCurrentFragment(), AssetData.createForDownload(imageUrl));
    }

    /**
     * Lets the user remove, shoot or pick an image for the shared draft post. Camera and gallery
     * results come back through the dialog's activity result handler, and selectedAction runs on
     * every dismissal, whether an image was chosen, removed or neither.
     */
    public static void showPostImageSelectDialog(MNAction selectedAction)
    {
        // One-slot array so the lambdas can share a mutable path: the camera launch writes the new
        // photo's storage path into it and the result handler reads it back. It stays null when
        // only the gallery is used.
        final String[] photoPath = new String[1];

        DraftPost draftPost = AppModel.getInstance().getDraftPost();
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        // Remove is offered only when the draft has an image that has not already been marked as
        // removed.
        if (draftPost.hasImage() && !draftPost.hasRemovedImageAsset())
            gutters.add(new ActionWithTitle(StringUtil.getString(R.string.remove_image), () -> removePostImage(draftPost, dialog)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.take_photo), () -> takePhotoForPost(dialog, photoPath)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.photo_library), () -> openGalleryForPost(dialog)));

        // Registered before show so a result that arrives while the dialog is up is delivered
        // here.
        dialog.setActivityResultHandler((requestCode, resultCode, data) -> onPostImageResult(photoPath, draftPost, dialog, requestCode, resultCode, data));

        dialog.addOnDismissListener((x) -> runImageDismissListener(selectedAction, x));

        dialog.show(gutters);
    }

    private static void removePostImage(DraftPost draftPost, SmallDialog dialog)
    {
        // Clears both the pending image and the image asset, so the draft ends up with neither.
        draftPost.removePendingImage();
        draftPost.removeImageAsset();
        dialog.dismiss();
    }

    private static void takePhotoForPost(SmallDialog dialog, String[] photoPath)
    {
        DialogHelper.requestCameraPermission(dialog, photoPath);
    }

    private static void openGalleryForPost(SmallDialog dialog)
    {
        ExternalServiceHelper.openPhotoGallery(dialog);
    }

    /**
     * The file is resolved first from the request and result codes, the intent and the camera
     * path. A result other than RESULT_OK is ignored and the dialog stays open. An OK result that
     * resolves to null or to a non-image shows the unsupported-file error and also leaves the
     * dialog open for another try.
     */
    private static void onPostImageResult(String[] photoPath,
                                          DraftPost draftPost,
                                          SmallDialog dialog,
                                          Integer requestCode,
                                          Integer resultCode,
                                          Intent data)
    {
        // Logs the raw result, with the intent rendered through IntentUtil's debug string.
        Timber.d("Got activity result : %s, %s, %s", requestCode, resultCode, IntentUtil.toDebugString(data));
        FileInfo fileInfo = ExternalServiceHelper.loadFileInfoFromActivityResult(requestCode, resultCode, data, photoPath[0]);

        if (resultCode == Activity.RESULT_OK)
        {
            if (fileInfo != null && fileInfo.isImage())
            {
                // Only a confirmed image becomes the draft's pending image; the dismissal that
                // follows triggers selectedAction.
                draftPost.setPendingImage(fileInfo);
                dialog.dismiss();
            }
            else
                showErrorDialog(R.string.error_file_unsupported);
        }
    }

    private static void runImageDismissListener(MNAction selectCallback,
                                                Intent intent)
    {
        selectCallback.run();
    }

    /**
     * Works like the post picker but for the shared draft comment and without a Remove option. The
     * callback runs only after an image is accepted, because no dismiss listener is attached.
     */
    public static void showCommentImageSelectDialog(MNAction callback)
    {
        final String[] photoPath = new String[1];

        DraftComment draftComment = AppModel.getInstance().getDraftComment();
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.take_photo), () -> takePhotoForComment(dialog, photoPath)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.photo_library), () -> openGalleryForComment(dialog)));

        dialog.setActivityResultHandler((requestCode, resultCode, data) -> onCommentImageResult(photoPath, draftComment, callback, dialog, requestCode, resultCode, data));

        dialog.show(gutters);
    }

    private static void takePhotoForComment(SmallDialog dialog, String[] photoPath)
    {
        DialogHelper.requestCameraPermission(dialog, photoPath);
    }

    private static void openGalleryForComment(SmallDialog dialog)
    {
        ExternalServiceHelper.openPhotoGallery(dialog);
    }

    private static void onCommentImageResult(String[] photoPath,
                                             DraftComment draftComment,
                                             MNAction callback,
                                             SmallDialog dialog,
                                             Integer requestCode,
                                             Integer resultCode,
                                             Intent data)
    {
        FileInfo fileInfo = ExternalServiceHelper.loadFileInfoFromActivityResult(requestCode, resultCode, data, photoPath[0]);
        // Unlike the post picker, any non-null file is accepted here, with no image type check.
        if (resultCode == Activity.RESULT_OK)
        {
            if (fileInfo != null)
            {
                // Marks the draft dirty and runs the callback before dismissing, so the callback
                // finds the new image already in place.
                draftComment.setPendingImage(fileInfo);
                draftComment.markDirty();
                callback.run();
                dialog.dismiss();
            }
            else
                showErrorDialog(R.string.error_file_unsupported);
        }
    }

    /**
     * For chat messages: the picked file goes straight into the chat model rather than a draft.
     */
    public static void showMessageImageSelectDialog(MNAction callback)
    {
        final String[] photoPath = new String[1];

        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.take_photo), () -> takePhotoForMessage(dialog, photoPath)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.photo_library), () -> openGalleryForMessage(dialog)));

        dialog.setActivityResultHandler((requestCode, resultCode, data) -> onMessageImageResult(photoPath, callback, dialog, requestCode, resultCode, data));

        dialog.show(gutters);
    }

    private static void takePhotoForMessage(SmallDialog dialog, String[] photoPath)
    {
        DialogHelper.requestCameraPermission(dialog, photoPath);
    }

    private static void openGalleryForMessage(SmallDialog dialog)
    {
        ExternalServiceHelper.openPhotoGallery(dialog);
    }

    /**
     * resultCode is not checked here: whatever loadFileInfoFromActivityResult returns, including
     * for a cancelled capture, is stored as the chat's image, then the callback runs if present
     * and the dialog closes.
     */
    private static void onMessageImageResult(String[] photoPath,
                                             final MNAction callback,
                                             SmallDialog dialog,
                                             Integer requestCode,
                                             Integer resultCode,
                                             Intent data)
    {
        AppModel.getInstance().getChat().imageFileInfo = ExternalServiceHelper.loadFileInfoFromActivityResult(requestCode, resultCode, data, photoPath[0]);
        if (callback != null)
            callback.run();
        dialog.dismiss();
    }

    /**
     * Asks for camera and storage in one request; onCameraPermissionResult launches the camera
     * through the given dialog so the photo result returns to that dialog's handler.
     */
    private static void requestCameraPermission(MBDialog dialog,
                                                String[] photoPath)
    {
        DevicePermissionHandler.handlePermission(false,
                                                 (granted) -> onCameraPermissionResult(photoPath, dialog, granted),
                                                 new Permission[]{CAMERA, STORAGE});
    }

    /**
     * Granted: a fresh storage path is written into the shared holder and the camera opens to save
     * there. Not granted: if the camera is allowed but storage is not, the user is told the
     * gallery is unavailable and Okay still opens the camera; every other case shows the
     * camera-denied dialog. Example: camera allowed and storage denied gives the storage dialog;
     * camera denied and storage allowed gives the camera dialog.
     */
    private static void onCameraPermissionResult(String[] photoPath, MBDialog dialog, Boolean granted)
    {
        if (!granted)
        {
            boolean permittedToUseCamera = DevicePermissionHandler.hasPermission(CAMERA);
            boolean permittedToUseGallery = DevicePermissionHandler.hasPermission(STORAGE);
            if (permittedToUseCamera && !permittedToUseGallery)
            {
                showStorageDeniedDialog(() -> launchCamera(photoPath, dialog));
            }
            else
            {
                showPermissionDeniedDialog(Permission.CAMERA);
            }
        }
        else
        {
            // The path must be set before launching so the result handler can pass it on when the
            // photo returns.
            photoPath[0] = AssetUtil.getPhotoStoragePath();
            Timber.d("Launching camera to save picture in '%s'", photoPath[0]);
            ExternalServiceHelper.openCameraToTakePhoto(dialog, photoPath[0]);
        }
    }

    /**
     * Same launch as the granted branch, used when the user chooses to go on without storage
     * access.
     */
    private static void launchCamera(String[] photoPath, MBDialog dialog)
    {
        photoPath[0] = AssetUtil.getPhotoStoragePath();
        ExternalServiceHelper.openCameraToTakePhoto(dialog, photoPath[0]);
    }

    /**
     * Just post and Add a tag each run their callback and then dismiss. The subtitle switches to
     * the no-circles variant when Community reports feature 120 as enabled.
     */
    public static void showTagPostDialog(MNAction postTagCallback, MNAction noTagCallback)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.just_post), () -> runAndDismissJustPost(noTagCallback, dialog)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.add_a_tag), () -> runAndDismissAddTag(postTagCallback, dialog)));

        String subtitle = StringUtil.getString(R.string.tag_post_subtitle);
        if (Community.current().isFeatureEnabled(120))
            subtitle = StringUtil.getStringTemplate(R.string.tag_post_subtitle_no_circles);

        dialog.show(StringUtil.getString(R.string.tag_post_title), subtitle, null, gutters);
    }

    private static void runAndDismissJustPost(MNAction justPostCallback, SmallDialog dialog)
    {
        justPostCallback.run();
        dialog.dismiss();
    }

    private static void runAndDismissAddTag(MNAction addTagCallback, SmallDialog dialog)
    {
        addTagCallback.run();
        dialog.dismiss();
    }

    /**
     * The callback gets false for Don't notify and true for Notify, before the dialog dismisses.
     */
    public static void showNotifyMembersDialog(MNConsumer<Boolean> callback)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.dont_notify), () -> declineNotifyMembers(callback, dialog)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.notify), () -> confirmNotifyMembers(callback, dialog)));
        dialog.show(StringUtil.getString(R.string.notify_members_title),
                    StringUtil.getString(R.string.notify_members_subtitle),
                    null,
                    gutters);
    }

    private static void declineNotifyMembers(MNConsumer<Boolean> callback, SmallDialog dialog)
    {
        callback.accept(false);
        dialog.dismiss();
    }

    private static void confirmNotifyMembers(MNConsumer<Boolean> callback, SmallDialog dialog)
    {
        callback.accept(true);
        dialog.dismiss();
    }

    /**
     * Lists the post types the user may create for the selected tag and returns a code through
     * consumer: 2 for event, 3 for article, 0 for quick post, 1 for question. A user with none of
     * these permissions gets an empty list.
     */
    public static void showCreateMenuDialog(Tag selectedTag, DraftPost draftPost, MNConsumer<Integer> consumer)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();

        if (User.current().canCreate(selectedTag, "event"))
        {
            gutters.add(new ActionWithTitle(StringUtil.getString(R.string.create_event), () -> selectEventCreate(consumer, dialog)));
        }

        if (User.current().canCreate(selectedTag, "article"))
        {
            gutters.add(new ActionWithTitle(StringUtil.getString(R.string.create_article), () -> selectArticleCreate(consumer, dialog)));
        }

        // Poll permission offers the opposite of the draft's current mode: a question draft offers
        // quick post, and any other draft offers ask question.
        if (User.current().canCreate(selectedTag, "poll"))
        {
            if (draftPost.isQuestion())
                gutters.add(new ActionWithTitle(StringUtil.getString(R.string.quick_post), () -> selectQuickPost(consumer, dialog)));
            else
                gutters.add(new ActionWithTitle(StringUtil.getString(R.string.ask_question), () -> selectQuestion(consumer, dialog)));
        }

        dialog.show(gutters);
    }

    private static void selectEventCreate(MNConsumer callback, SmallDialog dialog)
    {
        callback.accept(2);
        dialog.dismiss();
    }

    private static void selectArticleCreate(MNConsumer callback, SmallDialog dialog)
    {
        callback.accept(3);
        dialog.dismiss();
    }

    private static void selectQuickPost(MNConsumer callback, SmallDialog dialog)
    {
        callback.accept(0);
        dialog.dismiss();
    }

    private static void selectQuestion(MNConsumer callback, SmallDialog dialog)
    {
        callback.accept(1);
        dialog.dismiss();
    }

    public static void showSpaceOnlyQuickPostsDialog(int spaceType)
    {
        SmallDialog dialog = new SmallDialog();
        String title = StringUtil.getStringTemplate(R.string.space_only_create_quick_posts_template, Community.current().getSiloName(spaceType));
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.okay), RxUtil.getEmptyAction()));
        dialog.show(title, null, null, gutters);
    }

    /**
     * Offers notifications after a post is shared; Notify me starts FCM setup on the main
     * activity, while Later does nothing.
     */
    public static void showPostNotificationDialog()
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.later), RxUtil.getEmptyAction()));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.notify_me), () -> notifyMeForFcm(dialog)));
        dialog.show(StringUtil.getString(R.string.thanks_for_sharing),
                    StringUtil.getString(R.string.receive_notification_prompt),
                    null,
                    gutters);
    }

    /**
     * The prompt stays open during setup and is dismissed only on success; on failure the overlay
     * closes and an error dialog appears over it.
     */
    private static void notifyMeForFcm(SmallDialog dialog)
    {
        LoadingDialog.showDark();
        MBApplication.getMainActivity().initializeFCM((x) -> onFcmInitialized(dialog, x), (x) -> onFcmInitFailed(x));
    }

    private static void onFcmInitialized(SmallDialog dialog, Object x)
    {
        LoadingDialog.close();
        dialog.dismiss();
    }

    private static void onFcmInitFailed(Object x)
    {
        LoadingDialog.close();
        Timber.d("Error initializing FCM");
        DialogHelper.showErrorDialog(R.string.error_notifications_update_failure);
    }

    /**
     * Asked when leaving a post in progress. Save for later stores the draft through AppModel; the
     * second choice reads Revert changes for an update and Delete post otherwise, and it resets
     * the draft and deletes the saved copy. Both report true to finishCallback after dismissing.
     */
    public static void showSavePostDraftDialog(DraftPost draftPost, MNConsumer<Boolean> finishCallback)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.save_post_for_later), () -> saveDraftForLater(dialog, finishCallback)));
        String discardTitle = draftPost.isUpdate() ? StringUtil.getString(R.string.revert_changes) : StringUtil.getString(R.string.delete_post);
        gutters.add(new ActionWithTitle(discardTitle, () -> discardDraft(draftPost, dialog, finishCallback)));
        // The two choices go in the third argument, where most dialogs here pass null, and the
        // fourth argument is null.
        dialog.show(StringUtil.getString(R.string.in_the_middle_of_something), null, gutters, null);
    }

    private static void saveDraftForLater(SmallDialog dialog, MNConsumer finishCallback)
    {
        // Saving is scheduled on AsyncExecutor; the dialog closes and the callback runs right
        // after scheduling, without waiting for the save.
        AsyncExecutor.execute(MBApplication.getMainActivity(), () -> AppModel.getInstance().saveDraftPost());
        dialog.dismiss();
        finishCallback.accept(true);
    }

    private static void discardDraft(DraftPost draftPost, SmallDialog dialog, MNConsumer finishCallback)
    {
        // The in-memory draft is reset at once; only the deletion of the saved copy is scheduled.
        draftPost.reset();
        AsyncExecutor.execute(MBApplication.getMainActivity(), () -> AppModel.getInstance().deleteSavedDraftPost());
        dialog.dismiss();
        finishCallback.accept(true);
    }

    /**
     * No runs dontConfirmCallback as its gutter action with no explicit dismiss here; Yes runs
     * confirmCallback if one is given and then dismisses.
     */
    public static void showSaveCommentDraftDialog(MNAction confirmCallback, MNAction dontConfirmCallback)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.no), dontConfirmCallback));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.yes), () -> runAndDismissAbandon(confirmCallback, dialog)));
        dialog.show(StringUtil.getString(R.string.confirm_abandon_changes), null, null, gutters);
    }

    private static void runAndDismissAbandon(MNAction confirmCallback, SmallDialog dialog)
    {
        if (confirmCallback != null)
            confirmCallback.run();
        dialog.dismiss();
    }

    /**
     * Confirms saving changes; finishCallback receives the dialog's return Intent on dismissal,
     * but only if a gutter was tapped first. Save attaches SAVE=true to the intent and the other
     * gutter adds no SAVE extra, so callers tell the two apart by that key.
     */
    public static void showSaveConfirmDialog(MNConsumer<Intent> finishCallback)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        // Mutable flag shared by the gutter lambdas and the dismiss listener; it stays false if
        // the dialog closes without a gutter tap, and then finishCallback is not called.
        AtomicBoolean shouldSave = new AtomicBoolean();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.dont_save), () -> markDontSave(shouldSave)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.save), () -> markSaveAndReturn(shouldSave, dialog)));

        dialog.addOnDismissListener((intent) -> onSaveDialogDismissed(shouldSave, finishCallback, intent));
        dialog.show(StringUtil.getString(R.string.confirm_save_changes), null, null, gutters);
    }

    private static void markDontSave(final AtomicBoolean shouldSave)
    {
        shouldSave.set(true);
    }

    private static void markSaveAndReturn(final AtomicBoolean shouldSave, SmallDialog dialog)
    {
        shouldSave.set(true);
        // Only Save sets a return intent; this handler does not dismiss, and the dialog's
        // dismissal delivers the intent to onSaveDialogDismissed.
        dialog.setReturnIntent(new Intent().putExtra(DialogHelper.SAVE, true));
    }

    private static void onSaveDialogDismissed(AtomicBoolean shouldSave, MNConsumer callback, Intent intent)
    {
        if (shouldSave.get())
            callback.accept(intent);
    }

    /**
     * Leave runs the caller's callback directly and Cancel does nothing; the title template is
     * filled with no arguments.
     */
    public static void showLeaveCircleDialog(MNAction leaveCircleCallback)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), RxUtil.getEmptyAction()));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.leave), leaveCircleCallback));
        dialog.show(StringUtil.getStringTemplate(R.string.confirm_leave_circle_template),
                    StringUtil.getString(R.string.leave_circle_description),
                    null,
                    gutters);
    }

    /**
     * Same shape as the leave-circle dialog but for courses; both the title and the description
     * are resolved as templates with no arguments.
     */
    public static void showLeaveCourseDialog(MNAction leaveCourseCallback)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), RxUtil.getEmptyAction()));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.leave), leaveCourseCallback));
        dialog.show(StringUtil.getStringTemplate(R.string.confirm_leave_course_template),
                    StringUtil.getStringTemplate(R.string.leave_course_description),
                    null,
                    gutters);
    }

    /**
     * Delete runs the callback directly; the dialog has a title and no body.
     */
    public static void showDeleteCommentConfirmDialog(MNAction deleteCallback)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), RxUtil.getEmptyAction()));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.delete), deleteCallback));
        dialog.show(StringUtil.getString(R.string.confirm_delete_comment), null, null, gutters);
    }

    /**
     * Uses a standard AlertDialog with the fragment's context instead of SmallDialog. Yes leads to
     * the rate prompt, No to the feedback prompt, and cancelling records a dismissal with the irr
     * rule engine.
     */
    public static void showEnjoyingAppDialog(MBFragment fragment)
    {
        new AlertDialog.Builder(fragment.getContext())
            .setTitle(R.string.enjoying_app)
            .setNegativeButton(R.string.no, (di, i) -> onEnjoyingAppClick(fragment, di, i))
            .setPositiveButton(R.string.yes, (di, i) -> onEnjoyingAppClick(fragment, di, i))
            .setOnCancelListener((cancelled) -> onEnjoyingAppCancelled(cancelled))
            .create()
            .show();
    }

    /**
     * Both buttons share this handler and branch on DialogInterface's button constant.
     */
    private static void onEnjoyingAppClick(MBFragment fragment, DialogInterface di, int buttonType)
    {
        if (buttonType == DialogInterface.BUTTON_NEGATIVE) //default value is -2
        {
            showFeedbackPrompt(fragment);
        }
        else if (buttonType == DialogInterface.BUTTON_POSITIVE) // default value is -1
        {
            showRateAppPrompt(fragment);
        }
    }

    private static void onEnjoyingAppCancelled(DialogInterface cancelled)
    {
        DefaultRuleEngine.trackDismissal(MBApplication.getContext());
    }

    /**
     * Okay opens the report-problem link in the browser. Every dismissal of this prompt, whichever
     * button was used, records the rated state with the rule engine.
     */
    private static void showFeedbackPrompt(MBFragment fragment)
    {
        new AlertDialog.Builder(fragment.getContext())
            .setTitle(R.string.want_to_give_feedback)
            .setNegativeButton(R.string.no_thanks, (di, i) -> onFeedbackClick(di, i))
            .setPositiveButton(R.string.okay, (di, i) -> onFeedbackClick(di, i))
            .setOnDismissListener((dismissed) -> onFeedbackDismissed(dismissed))
            .create()
            .show();
    }

    private static void onFeedbackClick(DialogInterface di, int buttonType)
    {
        if (buttonType == DialogInterface.BUTTON_POSITIVE) // default value is -1
        {
            AppUtil.launchBrowser(AppConfigHelper.getReportProblemLink());
        }
    }

    private static void onFeedbackDismissed(DialogInterface dismissed)
    {
        DefaultRuleEngine.trackRated(MBApplication.getContext());
    }

    /**
     * Three-way rate prompt: No on the neutral button records rated, Not now records a dismissal,
     * and Okay records rated and then opens the Play Store page; cancelling records a dismissal.
     */
    private static void showRateAppPrompt(MBFragment fragment)
    {
        new AlertDialog.Builder(fragment.getContext())
            .setTitle(R.string.rate_app_store)
            .setNeutralButton(R.string.no, (di, i) -> onRateAppClick(di, i))
            .setNegativeButton(R.string.not_now, (di, i) -> onRateAppClick(di, i))
            .setPositiveButton(R.string.okay, (di, i) -> onRateAppClick(di, i))
            .setOnCancelListener((dialog) -> onRateAppCancelled(dialog))
            .create()
            .show();
    }

    private static void onRateAppClick(DialogInterface di, int buttonType)
    {
        if (buttonType == DialogInterface.BUTTON_NEUTRAL) // default value is -3
        {
            DefaultRuleEngine.trackRated(MBApplication.getContext());
        }
        else if (buttonType == DialogInterface.BUTTON_NEGATIVE) //default value is -2
        {
            DefaultRuleEngine.trackDismissal(MBApplication.getContext());
        }
        else if (buttonType == DialogInterface.BUTTON_POSITIVE) // default value is -1
        {
            DefaultRuleEngine.trackRated(MBApplication.getContext());
            AppUtil.launchPlayStorePage();
        }
    }

    private static void onRateAppCancelled(DialogInterface dialog)
    {
        DefaultRuleEngine.trackDismissal(MBApplication.getContext());
    }

    /**
     * Topics
     **/

    public static void showTopicsMoreMenu(boolean isFollowable, SpaceInfo spaceInfo, TopicData topicData, MNAction defaultListAction)
    {
        // Follow or Unfollow appears when the topic is followable or already hidden, chosen by the
        // current follow state. Hide or Unhide is always present, chosen by the hidden state, and
        // Manage appears only for space hosts. defaultListAction runs on every dismissal through
        // MNCallback.safeInvoke.
        SmallDialog dialog = new SmallDialog();
        SmallDialogBuilder smallDialogBuilder = new SmallDialogBuilder(dialog);

        dialog.addOnDismissListener((args) -> invokeTopicsDismiss(defaultListAction, args));

        if (isFollowable || User.current().hasBlacklistedTopic(topicData.id))
        {
            if (User.current().hasFollowedTopic(topicData.id))
                smallDialogBuilder.addAction(new ActionWithTitle(R.string.unfollow_topic, () -> unfollowTopicFromMenu(topicData, dialog), false));
            else
                smallDialogBuilder.addAction(new ActionWithTitle(R.string.follow_topic, () -> followTopicFromMenu(topicData, dialog), false));
        }

        if (User.current().hasBlacklistedTopic(topicData.id))
        {
            smallDialogBuilder.addAction(new ActionWithTitle(R.string.unhide_topic, () -> unhideTopicFromMenu(topicData, dialog), false));
        }
        else
        {
            smallDialogBuilder.addAction(new ActionWithTitle(R.string.hide_topic, () -> hideTopicFromMenu(topicData, spaceInfo, dialog), false));
        }

        if (spaceInfo.isHost())
            smallDialogBuilder.addAction(new ActionWithTitle(R.string.manage_topic, () -> editTopicFromMenu(spaceInfo, topicData)));

        smallDialogBuilder.show();
    }

    private static void invokeTopicsDismiss(MNAction defaultListAction, Intent args)
    {
        MNCallback.safeInvoke(defaultListAction);
    }

    /**
     * Success dismisses the menu, closes the overlay and shows a toast; this path changes neither
     * the local user nor the feed flag.
     */
    private static void unfollowTopicFromMenu(TopicData topicData, SmallDialog dialog)
    {
        LoadingDialog.showDark();
        NetworkPresenter.unfollowTopic(FragmentNavigator.getCurrentFragment(),
                                       topicData.id,
                                       () -> onUnfollowSucceeded(dialog),
                                       (error) -> onUnfollowFailed(error));
    }

    private static void onUnfollowSucceeded(SmallDialog dialog)
    {
        dialog.dismiss();
        LoadingDialog.close();
        ToastUtil.showShort(R.string.successfully_unfollowed_topic);
    }

    private static void onUnfollowFailed(CommandError error)
    {
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error);
    }

    private static void followTopicFromMenu(TopicData topicData, SmallDialog dialog)
    {
        LoadingDialog.showDark();
        // followTopics takes a list, so the single id is wrapped into a one-element list. Success
        // marks the feed dirty before the menu closes.
        NetworkPresenter.followTopics(FragmentNavigator.getCurrentFragment(),
                                      HackUtil.createList(new Long[]{topicData.id}),
                                      (data) -> onFollowSucceeded(dialog, data),
                                      (error) -> onFollowFailed(error));
    }

    private static void onFollowSucceeded(SmallDialog dialog, ListData data)
    {
        FeedStatus.getInstance().setIsFeedDirty(true);
        dialog.dismiss();
        LoadingDialog.close();
        ToastUtil.showShort(R.string.successfully_followed_topic);
    }

    private static void onFollowFailed(CommandError error)
    {
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error);
    }

    private static void unhideTopicFromMenu(TopicData topicData, SmallDialog dialog)
    {
        LoadingDialog.showDark();
        NetworkPresenter.unBlacklistTopic(FragmentNavigator.getCurrentFragment(),
                                          topicData.id,
                                          () -> onUnhideSucceeded(dialog, topicData),
                                          (error) -> onUnhideFailed(error));
    }

    /**
     * After unhiding from the menu, AppModel is asked to check the feed for new activity rather
     * than the dirty flag being set, and a confirmation naming the topic follows.
     */
    private static void onUnhideSucceeded(SmallDialog dialog,
                                          TopicData topicData)
    {
        AppModel.getInstance().checkFeedHasNewActivity();
        LoadingDialog.close();
        dialog.dismiss();
        confirmUnhideTopic(topicData.name);
    }

    private static void onUnhideFailed(CommandError error)
    {
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error);
    }

    /**
     * Passes the space's type and title so the confirm dialog can pick its space-specific title.
     */
    private static void hideTopicFromMenu(TopicData topicData, SpaceInfo spaceInfo, SmallDialog dialog)
    {
        confirmHideTopic(topicData.id,
                         topicData.name,
                         spaceInfo.getType(),
                         spaceInfo.getSpaceTitle(),
                         (shouldhide) -> onHideTopicMenuConfirmed(dialog, shouldhide));
    }

    /**
     * Same rule as the card menu: only a confirmed hide dismisses the menu and marks the feed
     * dirty.
     */
    private static void onHideTopicMenuConfirmed(SmallDialog dialog,
                                                 Boolean shouldHide)
    {
        if (shouldHide)
        {
            FeedStatus.getInstance().setIsFeedDirty(true);
            dialog.dismiss();
        }
    }

    /**
     * Opens the web topic editor scoped to the given space.
     */
    private static void editTopicFromMenu(SpaceInfo spaceInfo, TopicData topicData)
    {
        WebUiNavigator.inSpace(spaceInfo)
                      .editTopic(topicData)
                      .show();
    }

    /**
     * Second-step dialog for hiding a topic. Cancel has no action; Hide sends the blacklist
     * request and leaves the dialog open until it returns. The callback receives true only when
     * success put the blacklisted flag on the return intent; every other dismissal gives false.
     */
    private static void confirmHideTopic(long topicId,
                                         String topicName,
                                         int spaceType,
                                         String spaceTitle,
                                         MNConsumer<Boolean> callback)
    {
        SmallDialog confirmDialog = new SmallDialog();

        SmallDialogBuilder confirmDialogBuilder = new SmallDialogBuilder(confirmDialog);
        confirmDialog.addOnDismissListener((intent) -> onHideTopicDismissed(callback, intent));

        confirmDialogBuilder.withGutters(new ActionWithTitle(R.string.cancel),
                                         new ActionWithTitle(R.string.hide, () -> blacklistTopicFromConfirm(topicId, confirmDialog), false));

        String hideTitle = StringUtil.getStringTemplate(R.string.hide_topic_confirm_template, topicName);
        // spaceType 1 or 2 selects the space-specific title, filled with the topic, the silo name
        // and the space title; any other value, including the -1 from cards with no owning space,
        // keeps the generic title.
        if (spaceType == 1 || spaceType == 2)
            hideTitle = StringUtil.getStringTemplate(R.string.stop_seeing_topic_space_confirm_template, topicName, Community.current().getSiloName(spaceType), spaceTitle);

        confirmDialogBuilder.withTitle(hideTitle)
                            .withSubtitle(StringUtil.getString(R.string.stop_seeing_topic_subtitle_confirm_template))
                            .show();
    }

    private static void onHideTopicDismissed(MNConsumer<Boolean> callback,
                                             Intent args)
    {
        // A null intent counts as not hidden.
        if (args != null && args.getBooleanExtra("Key::blacklisted_topic", false))
            callback.accept(true);
        else
            callback.accept(false);
    }

    private static void blacklistTopicFromConfirm(long topicId, SmallDialog dialog)
    {
        LoadingDialog.showDark();
        NetworkPresenter.blacklistTopic(FragmentNavigator.getCurrentFragment(),
                                        topicId,
                                        () -> onTopicBlacklisted(dialog),
                                        (error) -> onBlacklistFailed(error));
    }

    /**
     * The flag must be on the return intent before dismiss, because the dismiss listener reads it
     * from there.
     */
    private static void onTopicBlacklisted(SmallDialog dialog)
    {
        LoadingDialog.close();
        Intent intent = new Intent();
        intent.putExtra("Key::blacklisted_topic", true);
        dialog.setReturnIntent(intent);
        dialog.dismiss();
    }

    /**
     * On failure the confirm dialog stays open so the user can retry or cancel.
     */
    private static void onBlacklistFailed(CommandError error)
    {
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error);
    }

    /**
     * Informational dialog with only Okay, shown after a topic has been unhidden.
     */
    private static void confirmUnhideTopic(String topicName)
    {
        SmallDialog confirmDialog = new SmallDialog();
        SmallDialogBuilder confirmBuilder = new SmallDialogBuilder(confirmDialog);
        confirmBuilder.withGutter(new ActionWithTitle(R.string.okay));
        confirmBuilder.withTitle(StringUtil.getStringTemplate(R.string.unhide_topic_confirm_template, topicName))
                      .withCancelIfGutterEmpty(false)
                      .show();
    }

    /**
     * Topic Picker
     **/

    public static void showPickerBlacklistedTopicDialog(Tag tag,
                                                        SubscriptionHandler subHandler,
                                                        MNConsumer<Boolean> eventCallback)
    {
        // Offered when the user picks a hidden topic in a picker. Nothing shows unless subHandler
        // and tag are non-null and the tag's type is "Topic". Yes unhides the topic with
        // subHandler passed to the request, and eventCallback gets true only after that succeeds.
        if (subHandler == null || tag == null || !tag.isType("Topic"))
            return;

        SmallDialog unblacklistTopicDialog = new SmallDialog();
        SmallDialogBuilder unblacklistTopicBuilder = new SmallDialogBuilder(unblacklistTopicDialog);

        unblacklistTopicDialog.addOnDismissListener((args) -> onUnblacklistDismissed(eventCallback, args));

        unblacklistTopicBuilder.withGutters(new ActionWithTitle(StringUtil.getString(R.string.cancel)),
                                            new ActionWithTitle(StringUtil.getString(R.string.yes), () -> unblacklistTopicFromPicker(tag, subHandler, unblacklistTopicDialog), false));

        unblacklistTopicBuilder.withTitle(StringUtil.getStringTemplate(R.string.unhide_topic_template, tag.getName()))
                               .withSubtitle(StringUtil.getString(R.string.to_post_to_topic_start_seeing_topic))
                               .show();
    }

    private static void onUnblacklistDismissed(MNConsumer<Boolean> callback,
                                               Intent args)
    {
        if (args != null && args.getBooleanExtra("Key::unblacklisted_topic", false))
            callback.accept(true);
        else
            callback.accept(false);
    }

    private static void unblacklistTopicFromPicker(Tag tag, SubscriptionHandler subHandler, SmallDialog dialog)
    {
        long topicId = tag.getId();
        LoadingDialog.showDark();
        NetworkPresenter.unBlacklistTopic(subHandler,
                                          topicId,
                                          () -> onTopicUnblacklisted(dialog, topicId),
                                          (error) -> onUnblacklistFailed(error));
    }

    private static void onTopicUnblacklisted(SmallDialog dialog,
                                             long topicId)
    {
        // The result intent is set before dismiss so onUnblacklistDismissed sees the flag; the
        // local user's hidden list is updated after the dismiss call.
        Intent result = new Intent();
        result.putExtra("Key::unblacklisted_topic", true);
        dialog.setReturnIntent(result);
        LoadingDialog.close();
        dialog.dismiss();
        User.current().toggleTopicBlacklist(topicId, false);
    }

    private static void onUnblacklistFailed(CommandError error)
    {
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error);
    }

    /**
     * Payment
     **/

    public static void showSavePaymentPrompt(MNConsumer<Intent> callback)
    {
        // Save and Continue without saving each put their own flag on the return intent and
        // dismiss. The callback receives whatever intent the dismissal delivers, so callers check
        // "Key::save_card" and "Key::dont_save_card"; closing the dialog any other way sets
        // neither.
        SmallDialog dialog = new SmallDialog();
        SmallDialogBuilder builder = new SmallDialogBuilder(dialog);

        dialog.addOnDismissListener((args) -> onSavePaymentDismissed(callback, args));

        builder.withTitle(StringUtil.getString(R.string.confirm_save_card))
               .addAction(new ActionWithTitle(StringUtil.getString(R.string.save), () -> saveCardFromPrompt(dialog)))
               .addAction (new ActionWithTitle(StringUtil.getString(R.string.continue_without_saving), () -> dontSaveCardFromPrompt(dialog)))
               .show();
    }

    /**
     * The intent is passed on unchecked and may carry neither key.
     */
    private static void onSavePaymentDismissed(MNConsumer<Intent> callback,
                                               Intent args)
    {
        callback.accept(args);
    }

    private static void saveCardFromPrompt(SmallDialog dialog)
    {
        dialog.setReturnIntent(new Intent().putExtra("Key::save_card", true));
        dialog.dismiss();
    }

    private static void dontSaveCardFromPrompt(SmallDialog dialog)
    {
        dialog.setReturnIntent(new Intent().putExtra("Key::dont_save_card", true));
        dialog.dismiss();
    }

    /**
     * Cancel sends false and the sign-out confirmation sends true; neither handler dismisses the
     * dialog itself.
     */
    public static void showCancelPurchasePrompt(MNConsumer<Boolean> mnConsumer)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), () -> declinePurchaseCancel(mnConsumer)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.yes_sign_out), () -> confirmPurchaseCancel(mnConsumer)));
        dialog.show(StringUtil.getString(R.string.confirm_cancel_purchase),
                    StringUtil.getString(R.string.confirm_cancel_purchase_description),
                    null,
                    gutters);
    }

    private static void declinePurchaseCancel(MNConsumer<Boolean> mnConsumer)
    {
        MNCallback.safeInvoke(mnConsumer, false);
    }

    private static void confirmPurchaseCancel(MNConsumer<Boolean> mnConsumer)
    {
        MNCallback.safeInvoke(mnConsumer, true);
    }

    /**
     * Cancel dismisses explicitly; Yes delete runs deleteAction with no explicit dismiss here.
     */
    public static void showDeleteCardDialog(MNAction deleteAction)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), () -> dismissDeleteCardDialog(dialog)));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.yes_delete), deleteAction));
        dialog.show(StringUtil.getString(R.string.confirm_delete_card),
                    StringUtil.getStringTemplate(R.string.confirm_delete_card_description),
                    null,
                    gutters);
    }

    private static void dismissDeleteCardDialog(SmallDialog dialog)
    {
        dialog.dismiss();
    }

    /**
     * The plan's annual or monthly text is lowercased before it fills the description template;
     * Okay only dismisses.
     */
    public static void showNoPlanToggleDuringTrialDialog(PlanData planData)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.okay), () -> dismissTrialDialog(dialog)));
        dialog.show(StringUtil.getString(R.string.alert_no_toggle_trial),
                    StringUtil.getStringTemplate(R.string.alert_no_toggle_trial_description_template, planData.getAnnualMonthlyText().toLowerCase()),
                    null,
                    gutters);
    }

    private static void dismissTrialDialog(SmallDialog dialog)
    {
        dialog.dismiss();
    }

    /**
     * Asks whether to buy into a network whose current subscription is ending. The buy button's
     * label comes from PaymentUtils, and the description includes the end date of the user's
     * canceling network subscription formatted as month, day and year. confirmed gets true for the
     * buy button and false for Cancel.
     */
    public static void showExpiringNetworkSubscriptionDialog(BundleThinData bundleThinData,
                                                             PlanData planData,
                                                             MNConsumer<Boolean> confirmed)
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), () -> declineSubscriptionExpiry(confirmed)));
        gutters.add(new ActionWithTitle(PaymentUtils.getBuyButtonShortDefinitive(bundleThinData, planData), () -> confirmSubscriptionExpiry(confirmed)));
        dialog.show(StringUtil.getStringTemplate(R.string.alert_expiring_network_template, PaymentUtils.getSubscribeToOrPurchase(planData), bundleThinData.getName()),
                    StringUtil.getStringTemplate(R.string.alert_expiring_network_description_template,
                                                 TimeKeeper.formatMonthDayYear(User.current().getCancelingNetworkSubscriptionEndDate()),
                                                 PaymentUtils.getSubscribeToOrPurchase(planData),
                                                 bundleThinData.getName()),
                    null,
                    gutters);
    }

    private static void declineSubscriptionExpiry(MNConsumer<Boolean> confirmed)
    {
        MNCallback.safeInvoke(confirmed, false);
    }

    private static void confirmSubscriptionExpiry(MNConsumer<Boolean> confirmed)
    {
        MNCallback.safeInvoke(confirmed, true);
    }

    public static void showNoCardOnFileDialog()
    {
        SmallDialog dialog = new SmallDialog();
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.okay), () -> dismissNoCardDialog(dialog)));
        dialog.show(StringUtil.getString(R.string.alert_no_card_on_file),
                    StringUtil.getString(R.string.alert_no_card_on_file_description),
                    null,
                    gutters);
    }

    private static void dismissNoCardDialog(SmallDialog dialog)
    {
        dialog.dismiss();
    }

    /**
     * Names the denied permission by its friendly name; Go to settings opens the app's system
     * settings page.
     */
    public static void showPermissionDeniedDialog(Permission permission)
    {
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), RxUtil.getEmptyAction()));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.go_to_settings), () -> openAppSettingsForPermission()));
        SmallDialog.showDialog(StringUtil.getStringTemplate(R.string.permission_denied_prompt_template, permission.getFriendlyName()), null, null, gutters);
    }

    private static void openAppSettingsForPermission()
    {
        AppUtil.launchAppSettings();
    }

    /**
     * Lists several denied permissions in a single message.
     */
    public static void showMultiplePermissionsDeniedDialog(final Permission[] permissions)
    {
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.cancel), RxUtil.getEmptyAction()));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.go_to_settings), () -> openAppSettingsForPermissions()));
        StringBuilder builder = new StringBuilder();
        // Appends each name followed by ", ". Example: names A and B build "A, B, ", and the trim
        // below drops the last two characters to give "A, B".
        for (Permission permission : permissions)
        {
            builder.append(permission.getFriendlyName());
            builder.append(",");
            builder.append(" ");
        }
        // An empty array leaves the builder empty, so nothing is trimmed and the template receives
        // an empty string.
        if (builder.length() > 2)
            builder = new StringBuilder(builder.substring(0, builder.length() - 2));
        SmallDialog.showDialog(StringUtil.getStringTemplate(R.string.permission_denied_multiple_prompt_template, builder.toString()), null, null, gutters);
    }

    private static void openAppSettingsForPermissions()
    {
        AppUtil.launchAppSettings();
    }

    /**
     * Shown when the camera is allowed but storage is not; Okay goes on to open the camera, while
     * Go to settings opens app settings instead.
     */
    private static void showStorageDeniedDialog(final MNAction launchCameraCallback)
    {
        List<ActionWithTitle> gutters = new ArrayList<>();
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.go_to_settings), () -> openAppSettingsForStorage()));
        gutters.add(new ActionWithTitle(StringUtil.getString(R.string.okay), launchCameraCallback));
        SmallDialog.showDialog(StringUtil.getStringTemplate(R.string.permission_storage_denied_no_gallery_template), null, null, gutters);
    }

    private static void openAppSettingsForStorage()
    {
        AppUtil.launchAppSettings();
    }

    /*
        Fetch a locked resource and display the locked content fragment
     */

    public static void showLockedResourceDialog(SubscriptionHandler fragment, long resourceId)
    {
        // Fetches the course and its progress by resource id with the overlay up, then opens
        // LockedContentFragment built from the course; the progress is not used. On failure the
        // error's message is shown, and nothing appears if it is blank.
        LoadingDialog.showDark();
        CourseHelper.fetchCourseAndProgress(fragment, resourceId, (progress, course) -> showLockedCourse(progress, course), (error) -> onLockedContentFailed(error));
    }

    private static void showLockedCourse(CourseProgressData progress,
                                         CourseData course)
    {
        LoadingDialog.close();
        FragmentNavigator.showFragment(LockedContentFragment.newInstance(new SpaceInfo(course)));
    }

    private static void onLockedContentFailed(CommandError error)
    {
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error.getMessage());
    }

    /**
     * Per-person menu in a conversation: follow or unfollow and block or unblock are chosen by the
     * current user's state, and Archive appears only when conversationId is not negative. callback
     * gets true when archiving or blocking succeeded, read from the return intent on dismissal,
     * and false otherwise.
     */
    public static void showConversationMoreMenu(Person person, long conversationId, MNConsumer<Boolean> callback)
    {
        SmallDialog dialog = new SmallDialog();
        SmallDialogBuilder smallDialogBuilder = new SmallDialogBuilder(dialog);

        // Read once; every action below uses this id.
        long personId = person.getId();

        dialog.addOnDismissListener((args) -> onConversationDeleted(callback, args));

        if (User.current().hasFollowedMember(personId))
            smallDialogBuilder.addAction(new ActionWithTitle(StringUtil.getStringTemplate(R.string.unfollow_name_template, person.getFirstName()), () -> unfollowMemberFromMenu(personId, dialog, person), false));
        else
            smallDialogBuilder.addAction(new ActionWithTitle(StringUtil.getStringTemplate(R.string.follow_name_template, person.getFirstName()), () -> followMemberFromMenu(personId, dialog, person), false));

        // Example: a conversationId of -1 leaves Archive out of the menu.
        if (conversationId >= 0)
            smallDialogBuilder.addAction(new ActionWithTitle(R.string.archive_conversation, () -> archiveConversationFromMenu(conversationId, dialog), false));

        if (User.current().hasBlacklistedMember(personId))
            smallDialogBuilder.addAction(new ActionWithTitle(StringUtil.getStringTemplate(R.string.unblock_name_template, person.getFirstName()), () -> unblockMemberFromMenu(personId, dialog), false));
        else
            smallDialogBuilder.addAction(new ActionWithTitle(StringUtil.getStringTemplate(R.string.block_name_template, person.getFirstName()), () -> blockMemberFromMenu(person, dialog), false));
        smallDialogBuilder.show();
    }

    private static void onConversationDeleted(MNConsumer<Boolean> callback, Intent args)
    {
        if (args != null && args.getBooleanExtra("Key::deleted_conversation", false))
            callback.accept(true);
        else
            callback.accept(false);
    }

    /**
     * Success dismisses the menu and shows a toast with the person's first name; the local follow
     * state is not updated here.
     */
    private static void unfollowMemberFromMenu(long followedId, SmallDialog dialog, Person person)
    {
        LoadingDialog.showDark();
        NetworkPresenter.unFollowUser(FragmentNavigator.getCurrentFragment(), followedId, () -> onMemberUnfollowed(dialog, person), (error) -> onUnfollowMemberFailed(error));
    }

    private static void onMemberUnfollowed(SmallDialog dialog, Person person)
    {
        dialog.dismiss();
        LoadingDialog.close();
        ToastUtil.showShort(StringUtil.getStringTemplate(R.string.unfollowed_name_template, person.getFirstName()));
    }

    private static void onUnfollowMemberFailed(CommandError error)
    {
        DialogHelper.showErrorDialog(error);
        LoadingDialog.close();
    }

    private static void followMemberFromMenu(long followedId, SmallDialog dialog, Person person)
    {
        LoadingDialog.showDark();
        NetworkPresenter.followUser(FragmentNavigator.getCurrentFragment(), followedId, () -> onMemberFollowed(dialog, person), (error) -> onFollowMemberFailed(error));
    }

    private static void onMemberFollowed(SmallDialog dialog, Person person)
    {
        dialog.dismiss();
        LoadingDialog.close();
        ToastUtil.showShort(StringUtil.getStringTemplate(R.string.followed_name_template, person.getFirstName()));
    }

    private static void onFollowMemberFailed(CommandError error)
    {
        DialogHelper.showErrorDialog(error);
        LoadingDialog.close();
    }

    /**
     * Success flags the return intent as a deleted conversation before dismissing, so the menu's
     * caller receives true.
     */
    private static void archiveConversationFromMenu(long conversationId, SmallDialog dialog)
    {
        LoadingDialog.showDark();
        NetworkPresenter.archiveConversation(FragmentNavigator.getCurrentFragment(), conversationId, () -> onConversationArchived(dialog), (error) -> onArchiveFailed(error));
    }

    private static void onConversationArchived(SmallDialog dialog)
    {
        dialog.setReturnIntent(new Intent().putExtra("Key::deleted_conversation", true));
        dialog.dismiss();
        LoadingDialog.close();
    }

    private static void onArchiveFailed(CommandError error)
    {
        DialogHelper.showErrorDialog(error);
        LoadingDialog.close();
    }

    /**
     * Success only dismisses and closes the overlay; no return intent is set, so the callback gets
     * false.
     */
    private static void unblockMemberFromMenu(long personId, SmallDialog dialog)
    {
        LoadingDialog.showDark();
        NetworkPresenter.unBlacklistMember(FragmentNavigator.getCurrentFragment(), personId, () -> onMemberUnblocked(dialog), (error) -> onUnblockFailed(error));
    }

    private static void onMemberUnblocked(SmallDialog dialog)
    {
        dialog.dismiss();
        LoadingDialog.close();
    }

    private static void onUnblockFailed(CommandError error)
    {
        DialogHelper.showErrorDialog(error);
        LoadingDialog.close();
    }

    /**
     * Blocking needs a second confirmation; the menu closes only if that dialog reports a
     * successful block.
     */
    private static void blockMemberFromMenu(Person person, SmallDialog dialog)
    {
        confirmBlockMember(person, (shouldBlock) -> onBlockConfirmed(dialog, shouldBlock));
    }

    /**
     * Copies the deleted-conversation flag onto the menu's own return intent, so the result
     * travels from the confirm dialog through the menu to the caller.
     */
    private static void onBlockConfirmed(SmallDialog dialog,
                                         Boolean shouldBlock)
    {
        if (shouldBlock)
        {
            dialog.setReturnIntent(new Intent().putExtra("Key::deleted_conversation", true));
            dialog.dismiss();
        }
    }

    /**
     * Cancel has no action; the block button sends the request and leaves the dialog open until it
     * returns. A successful block sets the deleted-conversation flag, which the dismiss listener
     * turns into true; on failure the error is shown and the dialog stays open.
     */
    private static void confirmBlockMember(Person person, MNConsumer<Boolean> callback)
    {
        SmallDialog confirmDialog = new SmallDialog();

        SmallDialogBuilder confirmDialogBuilder = new SmallDialogBuilder(confirmDialog);
        confirmDialog.addOnDismissListener((args) -> onBlockDialogDismissed(callback, args));

        confirmDialogBuilder.withGutters(new ActionWithTitle(R.string.cancel),
                                         new ActionWithTitle(StringUtil.getStringTemplate(R.string.block_name_template, person.getFirstName()), () -> blockMember(person, confirmDialog), false));

        confirmDialogBuilder.withTitle(StringUtil.getStringTemplate(R.string.block_member_title_template, person.getFirstName()))
                            .withSubtitle(StringUtil.getString(R.string.block_member_subtitle))
                            .show();
    }

    /**
     * A null intent or a missing flag reports false.
     */
    private static void onBlockDialogDismissed(MNConsumer<Boolean> callback, Intent args)
    {
        if (args != null && args.getBooleanExtra("Key::deleted_conversation", false))
            callback.accept(true);
        else
            callback.accept(false);
    }

    private static void blockMember(Person person, SmallDialog confirmDialog)
    {
        LoadingDialog.showDark();
        NetworkPresenter.blacklistMember(FragmentNavigator.getCurrentFragment(), person.getId(), () -> onMemberBlocked(confirmDialog), (error) -> onBlockFailed(error));
    }

    /**
     * The flag is set before dismiss so onBlockDialogDismissed can read it.
     */
    private static void onMemberBlocked(SmallDialog confirmDialog)
    {
        confirmDialog.setReturnIntent(new Intent().putExtra("Key::deleted_conversation", true));
        confirmDialog.dismiss();
        LoadingDialog.close();
    }

    private static void onBlockFailed(CommandError error)
    {
        DialogHelper.showErrorDialog(error);
        LoadingDialog.close();
    }
}
