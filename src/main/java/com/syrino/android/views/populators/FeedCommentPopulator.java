/*
 * Binds one comment row in a feed card's detail view and handles every tap on it. The constructor
 * looks up all child views once. setComment must be called before populate, which fills the
 * header, body, attachment or link preview, colours and indentation, then hands the footer to
 * refreshViews. Tap handlers update the Comment model right away, start network or content
 * operations through the fragment, and repaint through refreshViews or the fragment's refresh when
 * their callbacks arrive. The cheerInFlight flag is shared between toggleCheer and the cheer
 * callbacks, so a new cheer tap is ignored while a request is pending.
 */
package com.syrino.android.views.populators;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Comment;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.MemberMention;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.CheerData;
import com.syrino.android.models.json.data.CommentData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.AssetHandler;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.dialogs.ViewImageDialog;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FeedCommentPopulator
{
    private FeedDetailFragment detailFragment;
    /**
     * The comment currently bound; populate, selectionGlow, the tap handlers and refreshViews all
     * dereference it, so it must be set before any of them run.
     */
    private Comment comment;
    /**
     * Taken from the fragment once in the constructor; every later method uses this reference
     * rather than asking the fragment again.
     */
    private FeedCard feedCard;

    // Flags
    private boolean cheerInFlight = false;

    // Link title layout as inflated, restored when a link preview is bound
    private int linkTitleMaxLines;
    private int linkTitleTopMargin;

    // Views
    private RelativeLayout commentLayout;
    private View commentsDivider;
    private View indentationView;

    // Views: Details
    private AsyncCircularImageView avatarView;
    private CustomTextView nameTextView;
    private CustomTextView professionTextView;
    private RelativeLayout detailContentLayout;
    private CustomTextView commentTextView;
    private RelativeLayout linkLayout;
    private AsyncRoundedImageView linkImageView;
    private RelativeLayout linkInfoLayout;
    private ImageView linkFileIcon;
    private CustomTextView linkTitleTextView;
    private CustomTextView linkContentTextView;
    private AsyncImageView linkIconImageView;
    private CustomTextView linkSourceTextView;
    private RelativeLayout imageLayout;
    private AsyncRoundedImageView imageImageView;
    private RelativeLayout videoLayout;
    private AsyncRoundedImageView videoImageView;

    // Views: Footer
    private LinearLayout cheerLayout;
    private ImageView cheerImageView;
    private CustomTextView cheerCountTextView;
    private LinearLayout replyLayout;
    private Space replySpace;
    private ImageView replyImageView;
    private ImageView replyDotImageView;
    private CustomTextView replyTextView;
    private SpinnerView replyProgressBar;
    private CustomTextView timestampTextView;
    private ImageView optionsButton;

    /**
     * Looks up every child view once so that populate and refreshViews can rebind the same widgets
     * repeatedly without searching the hierarchy again.
     */
    public FeedCommentPopulator(View detailView, FeedDetailFragment fragment)
    {
        detailFragment = fragment;
        feedCard = detailFragment.getFeedCard();

        commentLayout = (RelativeLayout) detailView.findViewById(R.id.comment_layout);
        commentsDivider = detailView.findViewById(R.id.comments_divider);
        indentationView = detailView.findViewById(R.id.indentation_view);

        avatarView = (AsyncCircularImageView) detailView.findViewById(com.syrino.techaviv.R.id.avatar);
        nameTextView = (CustomTextView) detailView.findViewById(R.id.name_textview);
        professionTextView = (CustomTextView) detailView.findViewById(R.id.profession_textview);
        detailContentLayout = (RelativeLayout) detailView.findViewById(R.id.detail_content_layout);
        commentTextView = (CustomTextView) detailView.findViewById(R.id.comment_textview);
        linkLayout = (RelativeLayout) detailView.findViewById(R.id.link_layout);
        linkImageView = (AsyncRoundedImageView) detailView.findViewById(R.id.link_imageview);
        linkInfoLayout = (RelativeLayout) detailView.findViewById(R.id.link_info_layout);
        linkFileIcon = (ImageView) detailView.findViewById(R.id.link_file_icon);
        linkTitleTextView = (CustomTextView) detailView.findViewById(R.id.link_title_textview);
        linkTitleMaxLines = linkTitleTextView.getMaxLines();
        linkTitleTopMargin = ((ViewGroup.MarginLayoutParams) linkTitleTextView.getLayoutParams()).topMargin;
        linkContentTextView = (CustomTextView) detailView.findViewById(R.id.link_content_textview);
        linkIconImageView = (AsyncImageView) detailView.findViewById(R.id.link_icon_imageview);
        linkSourceTextView = (CustomTextView) detailView.findViewById(R.id.link_source_textview);
        imageLayout = (RelativeLayout) detailView.findViewById(R.id.image_layout);
        imageImageView = (AsyncRoundedImageView) detailView.findViewById(R.id.image_imageview);
        videoLayout = (RelativeLayout) detailView.findViewById(R.id.video_layout);
        videoImageView = (AsyncRoundedImageView) detailView.findViewById(R.id.video_imageview);

        cheerLayout = (LinearLayout) detailView.findViewById(R.id.cheer_layout);
        cheerImageView = (ImageView) detailView.findViewById(R.id.cheer_imageview);
        cheerCountTextView = (CustomTextView) detailView.findViewById(R.id.cheer_count);
        replyLayout = (LinearLayout) detailView.findViewById(R.id.reply_layout);
        replySpace = (Space) detailView.findViewById(R.id.reply_space);
        replyImageView = (ImageView) detailView.findViewById(R.id.reply_imageview);
        replyDotImageView = (ImageView) detailView.findViewById(R.id.reply_dot_imageview);
        replyTextView = (CustomTextView) detailView.findViewById(R.id.reply_textview);
        replyProgressBar = (SpinnerView) detailView.findViewById(R.id.reply_progress_bar);
        timestampTextView = (CustomTextView) detailView.findViewById(R.id.timestamp_textview);
        optionsButton = (ImageView) detailView.findViewById(R.id.options_button);
    }

    /**
     * Only stores the comment; nothing on screen changes until populate is called.
     */
    public void setComment(Comment comment)
    {
        this.comment = comment;
    }

    /**
     * Rebinds the whole row from the current comment; most branches both show and remove views so
     * that a row bound again to another comment does not keep views from the previous one.
     */
    public void populate()
    {
        CommentData commentData = comment.getCommentData();

        int lightGrey = ViewHelper.getColor(R.color.grey_8);
        // On a card with a complex background, the creator highlight uses translucent white
        // instead of light grey.
        int lightGreyFaded = feedCard.hasComplexBackground() ? ViewHelper.getColor(R.color.white_alpha15) : lightGrey;

        // Only the creator's comments get a tinted background; all others are painted transparent,
        // which also clears a tint left by an earlier binding.
        int creatorCommentColor = !comment.isCreatorComment() ? ViewHelper.getColor(R.color.transparent) : lightGreyFaded;
        ColorPainter.paintColor(commentLayout.getBackground(), creatorCommentColor);

        avatarView.load(commentData.user.avatarUrl);
        nameTextView.setText(MemberUtil.getFullName(commentData.user));

        // The segment title appears under the name only when it is non-blank; otherwise the view
        // is removed from the layout.
        if (StringUtils.isNotBlank(MemberUtil.getSegmentTitle(commentData.user)))
        {
            professionTextView.setText(MemberUtil.getSegmentTitle(commentData.user));
            // On a complex background this secondary colour is replaced by translucent white in
            // the colour pass below.
            professionTextView.setTextColor(Community.current().getSecondaryColor());
            ViewHelper.showViews(professionTextView);
        }
        else
        {
            ViewHelper.removeViews(professionTextView);
        }

        // A blank or whitespace-only body removes the text view, so a comment made only of an
        // attachment shows no empty text line.
        if (StringUtils.isNotBlank(commentData.text))
        {
            ViewHelper.showViews(commentTextView);
            commentTextView.setTextAsHtml(commentData.text);
        }
        else
        {
            ViewHelper.removeViews(commentTextView);
        }

        timestampTextView.setText(TimeKeeper.getInstance().getRelativeDeltaString(commentData.createdAt));

        // Listeners are attached again on each populate so they capture this call's commentData
        // rather than an earlier comment's.
        avatarView.setOnClickListener(view -> onAvatarClick(commentData, view));
        nameTextView.setOnClickListener(view -> onNameClick(commentData, view));
        cheerLayout.setOnClickListener(this::onCheerClick);
        replyLayout.setOnClickListener(this::onReplyClick);
        optionsButton.setOnClickListener(this::onOptionsClick);

        // Attachment priority: a file attachment wins over an embedded link, and an embedded link
        // wins over an image. For example, a comment with both a file and an image shows only the
        // file card. Each populate method removes the other two containers itself.
        if (comment.hasFileAttachment())
        {
            populateFileAttachment();
        }
        else if (comment.hasEmbeddedLink())
        {
            if (comment.isVideoLink())
                populateVideoLink();
            else
                populateEmbeddedLink();
        }
        else if (comment.hasImageLink())
        {
            populateImage();
        }
        else
        {
            ViewHelper.removeViews(linkLayout, imageLayout, videoLayout);
        }

        // The colour pass runs after the attachment branch. On a plain background the profession
        // colour set above is left unchanged.
        if (feedCard.hasComplexBackground())
        {
            commentTextView.setTextColor(ViewHelper.getColor(R.color.grey_7));
            commentTextView.setLinkTextColor(ViewHelper.getColor(R.color.white_alpha40));
            nameTextView.setTextColor(ViewHelper.getColor(R.color.grey_6));
            professionTextView.setTextColor(ViewHelper.getColor(R.color.white_alpha40));
            commentsDivider.setBackgroundColor(ViewHelper.getColor(R.color.white_alpha20));
        }
        else
        {
            commentTextView.setTextColor(ViewHelper.getColor(R.color.grey_2));
            commentTextView.setLinkTextColor(Community.current().getSecondaryColor());
            nameTextView.setTextColor(ViewHelper.getColor(R.color.grey_1));
            commentsDivider.setBackgroundColor(ViewHelper.getColor(R.color.grey_7));
        }

        // Nested replies show the indentation bar and inset the detail content by 10dp. Root
        // comments hide the bar and use a 60dp content margin instead.
        if (comment.isNestedReply())
        {
            ViewHelper.showViews(indentationView);
            ViewHelper.removeViews(commentsDivider);

            if (feedCard.hasComplexBackground())
            {
                indentationView.setBackgroundColor(ViewHelper.getColor(R.color.white_alpha20));
            }
            else
            {
                indentationView.setBackgroundColor(ViewHelper.getColor(R.color.grey_6));
            }

            ViewHelper.alterMargins(indentationView, ViewHelper.getDimen(R.dimen.pixel_50dp), ViewHelper.getDimen(R.dimen.pixel_5dp), null, null);
            ViewHelper.alterMargins(detailContentLayout, ViewHelper.getDimen(R.dimen.pixel_10dp), null, null, null);
        }
        else
        {
            // For a root comment, the divider above it is dropped when this comment is the
            // creator's, when no previous comment exists, or when the previous comment is the
            // creator's. It therefore shows only between two non-creator comments. Because of
            // short-circuit order, getPreviousComment is reached only after hasPreviousComment
            // returned true.
            if (comment.isCreatorComment() || !feedCard.getContent().hasPreviousComment(comment.getId()) || feedCard.getContent().getPreviousComment(comment.getId()).isCreatorComment())
            {
                ViewHelper.removeViews(commentsDivider);
            }
            else
            {
                ViewHelper.showViews(commentsDivider);
            }

            ViewHelper.hideViews(indentationView);
            ViewHelper.alterMargins(indentationView, ViewHelper.getDimen(R.dimen.pixel_5dp), null, null, null);
            ViewHelper.alterMargins(detailContentLayout, ViewHelper.getDimen(R.dimen.pixel_60dp), null, null, null);
        }

        // Footer icons, counts and colours come from refreshViews, which the tap callbacks also
        // call on their own after changing the model.
        refreshViews();
    }

    private void onAvatarClick(CommentData commentData, View view)
    {
        openCreatorProfile(commentData);
    }

    private void onNameClick(CommentData commentData, View view)
    {
        openCreatorProfile(commentData);
    }

    private void onCheerClick(View view)
    {
        toggleCheer(view);
    }

    private void onReplyClick(View view)
    {
        loadReplies(view);
    }

    private void onOptionsClick(View view)
    {
        showMoreOptions(view);
    }

    /**
     * Pulses the indentation bar in the community's secondary colour to mark this row. The glow
     * ends on the bar's normal colour for a nested reply (grey_6, or translucent white on a
     * complex background) and on transparent for a root comment. The 1000 and 4000 ms durations
     * are handed to popGlow. When the animation finishes, hideGlowIndentation hides the bar again,
     * but only for root comments.
     */
    public void selectionGlow()
    {
        int initialEndColor = ViewHelper.getColor(R.color.grey_6);

        if (!comment.isNestedReply())
        {
            initialEndColor = ViewHelper.getColor(R.color.transparent);
        }
        else if (feedCard.hasComplexBackground())
        {
            initialEndColor = ViewHelper.getColor(R.color.white_alpha20);
        }

        ViewHelper.showViews(indentationView);
        AnimationHelper.popGlow(indentationView, Community.current().getSecondaryColor(), initialEndColor, 1000L, 4000L, this::hideGlowIndentation);
    }

    private void hideGlowIndentation()
    {
        if (!comment.isNestedReply()) ViewHelper.hideViews(indentationView);
    }

    /**
     * Logs the tap, hides the keyboard, then opens the author's profile 100 ms later through the
     * fragment's delay helper.
     */
    private void openCreatorProfile(CommentData commentData)
    {
        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "comment_creator_profile");
        AppUtil.hideKeyboard();
        detailFragment.runWithDelay(() -> showMemberProfile(commentData), 100L);
    }

    private static void showMemberProfile(CommentData commentData)
    {
        Timber.d("Launching Member Profile %s", Long.valueOf(commentData.user.id));
        FragmentNavigator.showFragment(ProfileFragment.createForUser(commentData.user.id));
    }

    /**
     * Optimistic toggle: the model's cheered state and the footer flip first, then the matching
     * request is sent with success and error callbacks. While a request is pending, further taps
     * return at once. A quick double tap therefore sends one request, not a cheer followed by an
     * uncheer.
     */
    private void toggleCheer(View view)
    {
        if (cheerInFlight) return;

        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "comment_cheer");

        cheerInFlight = true;

        if (comment.hasCheered())
        {
            comment.unCheerComment();
            refreshViews();
            // The request is addressed by the card's post id and the comment data's id.
            NetworkPresenter.unCheerComment(detailFragment, feedCard.getPostId(), comment.getCommentData().id, this::onUncheerSuccess, this::onUncheerError);
        }
        else
        {
            comment.cheerComment();
            refreshViews();
            NetworkPresenter.cheerComment(detailFragment, feedCard.getPostId(), comment.getCommentData().id, this::onCheerSuccess, this::onCheerError);
        }
    }

    /**
     * Both success callbacks only clear the in-flight flag; the returned result is not read.
     */
    private void onUncheerSuccess(Object result)
    {
        resetCheerInFlight();
    }

    /**
     * Both error callbacks go through onCommandFailed, which clears the flag and logs the message.
     */
    private void onUncheerError(CommandError commandError)
    {
        onCommandFailed(commandError);
    }

    private void onCheerSuccess(CheerData cheerData)
    {
        resetCheerInFlight();
    }

    private void onCheerError(CommandError commandError)
    {
        onCommandFailed(commandError);
    }

    /**
     * The reply button has three behaviours. If the comment has replies that are already in the
     * card content, it collapses the thread. If it has replies not yet loaded, it fetches them. If
     * it has no replies, it opens the comment composer.
     */
    private void loadReplies(View view)
    {
        if (comment.getReplyCount() > 0)
        {
            // hasChildren reports whether this comment's children are currently present in the
            // card content, meaning the thread is expanded.
            if (feedCard.getContent().hasChildren(comment.getId()))
            {
                feedCard.getContent().collapseThread(comment.getId());
                detailFragment.refresh();
            }
            else
            {
                // Prevents a second fetch while one is running. The loading mark also makes
                // refreshViews swap the reply widgets for the spinner.
                if (comment.isLoadingReplies()) return;
                comment.markRepliesLoading();
                refreshViews();
                ContentProcessor.initialFetchChildrenComments(detailFragment, feedCard, comment.getId(), this::onRepliesLoaded, this::onRepliesError);
            }
        }
        else
        {
            // A parent id of -1 marks a root-level comment
            if (comment.getParentId() == -1L)
            {
                // A root comment with no replies gets a new child comment under its own id.
                detailFragment.startAddingComment(comment.getId().longValue());
            }
            else
            {
                // For a nested comment, the author is looked up again by id in the card content
                // and passed as a mention, together with the comment itself.
                MemberData user = feedCard.getContent().getCommentById(comment.getId()).getCommentData().user;
                detailFragment.startAddingComment(new MemberMention(user), comment);
            }
        }
    }

    /**
     * Clears the loading mark, lets the fragment rebuild the list with the fetched children, then
     * repaints this row's footer.
     */
    private void onRepliesLoaded()
    {
        comment.markRepliesComplete();
        detailFragment.refresh();
        refreshViews();
    }

    /**
     * On failure only the loading state is reset and the error logged, so the reply button becomes
     * tappable again.
     */
    private void onRepliesError(CommandError error)
    {
        comment.markRepliesComplete();
        refreshViews();
        logRepliesError(error);
    }

    private static void logRepliesError(CommandError error)
    {
        Timber.d(error.getMessage());
    }

    /**
     * Edit and delete are offered in a dialog. Delete opens a second confirmation dialog before
     * ContentProcessor.deleteComment runs.
     */
    private void showMoreOptions(View view)
    {
        DialogHelper.showCommentMoreDialog(comment, this::startEditing, this::showDeleteConfirm);
    }

    private void startEditing()
    {
        detailFragment.startEditingComment(comment);
    }

    private void showDeleteConfirm()
    {
        DialogHelper.showDeleteCommentConfirmDialog(this::deleteComment);
    }

    private void deleteComment()
    {
        ContentProcessor.deleteComment(detailFragment, feedCard, comment.getId(), this::onDeleteSuccess, FeedCommentPopulator::logDeleteError);
    }

    /**
     * The fragment refresh rebuilds the comment list after the deletion.
     */
    private void onDeleteSuccess()
    {
        detailFragment.refresh();
        refreshViews();
    }

    private static void logDeleteError(CommandError error)
    {
        Timber.d(error.getMessage());
    }

    private void resetCheerInFlight()
    {
        cheerInFlight = false;
    }

    private void onCommandFailed(CommandError commandError)
    {
        cheerInFlight = false;
        Timber.d(commandError.getMessage());
    }

    /**
     * Repaints only the footer from model state. The cheer and reply icons are filled when active,
     * the cheer count is hidden at zero or below, and either the spinner (while replies load) or
     * the reply label is shown.
     */
    private void refreshViews()
    {
        if (comment.hasCheered())
        {
            cheerImageView.setImageResource(R.drawable.cheer_fill_20);
        }
        else
        {
            cheerImageView.setImageResource(R.drawable.cheer_20);
        }

        // Reply state is read from the current user by comment id, not from the comment.
        boolean hasReplied = User.current().hasRepliedToComment(comment.getId());

        if (hasReplied)
        {
            replyImageView.setImageResource(R.drawable.comment_fill_20);
        }
        else
        {
            replyImageView.setImageResource(R.drawable.comment_20);
        }

        if (comment.getCheerCount() <= 0)
        {
            ViewHelper.removeViews(cheerCountTextView);
        }
        else
        {
            ViewHelper.showViews(cheerCountTextView);
            cheerCountTextView.setText(comment.getCheerCountText());
        }

        // While replies load, the reply icon, dot and label are removed and the spinner is shown,
        // coloured 0 on complex backgrounds and 1 otherwise.
        if (comment.isLoadingReplies())
        {
            ViewHelper.removeViews(replyImageView, replyDotImageView, replyTextView);
            ViewHelper.showViews(replyProgressBar);
            if (feedCard.hasComplexBackground())
            {
                replyProgressBar.setColor(0);
            }
            else
            {
                replyProgressBar.setColor(1);
            }
        }
        else
        {
            ViewHelper.removeViews(replyProgressBar);
            // All reply widgets, including the spacer, are shown first and then pruned. With no
            // replies, the icon and spacer are removed and the medium-weight reply string sits
            // beside the dot. With, for example, 3 replies, the dot is removed and the bold count
            // text follows the icon and spacer.
            ViewHelper.showViews(replyImageView, replyDotImageView, replyTextView, replySpace);

            if (comment.getReplyCount() <= 0)
            {
                ViewHelper.removeViews(replyImageView, replySpace);
                replyTextView.setText(StringUtil.getString(R.string.reply));
                replyTextView.setFont("medium");
            }
            else
            {
                ViewHelper.removeViews(replyDotImageView);
                replyTextView.setText(comment.getReplyCountText());
                replyTextView.setFont("bold");
            }
        }

        // On complex backgrounds every footer element is white whatever its state. Otherwise cheer
        // and reply take getIconColor so an active action shows in the secondary colour, and the
        // dot, timestamp and options button stay grey_5.
        if (feedCard.hasComplexBackground())
        {
            int whiteColor = ViewHelper.getColor(R.color.white);
            cheerCountTextView.setTextColor(whiteColor);
            ColorPainter.paintColor(cheerImageView, whiteColor);
            ColorPainter.paintColor(replyImageView, whiteColor);
            replyTextView.setTextColor(whiteColor);
            ColorPainter.paintColor(replyDotImageView, whiteColor);
            timestampTextView.setTextColor(whiteColor);
            ColorPainter.paintColor(optionsButton, whiteColor);
        }
        else
        {
            int grey5 = ViewHelper.getColor(R.color.grey_5);
            cheerCountTextView.setTextColor(getIconColor(comment.hasCheered()));
            ColorPainter.paintColor(cheerImageView, getIconColor(comment.hasCheered()));
            ColorPainter.paintColor(replyImageView, getIconColor(hasReplied));
            replyTextView.setTextColor(getIconColor(hasReplied));
            ColorPainter.paintColor(replyDotImageView, grey5);
            timestampTextView.setTextColor(grey5);
            ColorPainter.paintColor(optionsButton, grey5);
        }
    }

    /**
     * Returns white on a complex background, the community secondary colour when the action is
     * active, and grey_5 otherwise. For example, a cheered comment on a plain card yields the
     * secondary colour.
     */
    private int getIconColor(boolean isAttached)
    {
        if (feedCard.hasComplexBackground()) return ViewHelper.getColor(R.color.white);
        if (isAttached) return Community.current().getSecondaryColor();

        return ViewHelper.getColor(R.color.grey_5);
    }

    /**
     * Reuses the link card for the first file attachment. The link image, favicon and source are
     * removed, the tinted file icon is shown, and the title is limited to one line with a 26dp top
     * margin. populateEmbeddedLink undoes these title overrides when the row is later bound to a
     * link.
     */
    private void populateFileAttachment()
    {
        AssetData assetData = comment.getFirstFileAttachment();
        ViewHelper.removeViews(videoLayout, imageLayout);
        ViewHelper.showViews(linkLayout);
        ViewHelper.removeViews(linkImageView, linkIconImageView, linkSourceTextView);
        ViewHelper.showViews(linkFileIcon);
        ColorPainter.paintColor(linkFileIcon, Community.current().getSecondaryColor());
        linkTitleTextView.setText(assetData.name);
        linkTitleTextView.setMaxLines(1);
        ViewHelper.alterMargins(linkTitleTextView, null, null, ViewHelper.getDimen(R.dimen.pixel_26dp), null);
        linkContentTextView.setText(StringUtil.getString(R.string.tap_to_download_uppercase));
        ViewHelper.alterMargins(linkLayout, null, null, ViewHelper.getDimen(R.dimen.pixel_19dp), null);

        // Complex backgrounds drop the card's border and padding. Plain backgrounds get a 1dp
        // grey_6 stroke with 1dp padding on every side.
        if (feedCard.hasComplexBackground())
        {
            // The cast requires the card background to be a GradientDrawable; any other drawable
            // throws ClassCastException.
            ColorPainter.paintStroke((GradientDrawable) linkLayout.getBackground(), R.dimen.pixel_0dp, R.color.transparent);
            ViewHelper.alterPadding(linkLayout, 0, 0, 0, 0);
        }
        else
        {
            ColorPainter.paintStroke((GradientDrawable) linkLayout.getBackground(), R.dimen.pixel_1dp, R.color.grey_6);
            int paddingSize = ViewHelper.getDimen(R.dimen.pixel_1dp);
            ViewHelper.alterPadding(linkLayout, paddingSize, paddingSize, paddingSize, paddingSize);
        }

        // Tapping the card hands the asset and the fragment to AssetHandler to download the file
        // in the background.
        linkLayout.setOnClickListener(view -> downloadAttachment(assetData, view));
    }

    private void downloadAttachment(AssetData asset, View view)
    {
        AssetHandler.downloadFileInBackground(detailFragment, asset);
    }

    /**
     * Fills the link card from the comment's embedded link: image, title, description, favicon and
     * upper-cased provider name.
     */
    private void populateEmbeddedLink()
    {
        CommentData commentData = comment.getCommentData();
        ViewHelper.removeViews(videoLayout, imageLayout);
        ViewHelper.showViews(linkLayout);
        ViewHelper.showViews(linkImageView, linkIconImageView, linkSourceTextView);
        ViewHelper.removeViews(linkFileIcon);
        linkImageView.load(commentData.embeddedLink.imageUrl);
        linkTitleTextView.setText(commentData.embeddedLink.title);
        // Restores the title's inflated max lines and top margin, which a previous file binding of
        // this row may have changed to one line and 26dp.
        linkTitleTextView.setMaxLines(linkTitleMaxLines);
        ViewHelper.alterMargins(linkTitleTextView, null, null, linkTitleTopMargin, null);
        linkContentTextView.setText(commentData.embeddedLink.description);
        linkIconImageView.load(commentData.embeddedLink.faviconUrl);

        // A blank provider name clears the source text.
        if (!StringUtils.isBlank(commentData.embeddedLink.providerName))
        {
            linkSourceTextView.setText(commentData.embeddedLink.providerName.toUpperCase());
        }
        else
        {
            linkSourceTextView.setText("");
        }

        linkLayout.setOnClickListener(view -> openEmbeddedLink(commentData, view));

        // The card sits 19dp below the comment text, or 5dp when the comment has no text.
        if (StringUtils.isNotBlank(commentData.text))
            ViewHelper.alterMargins(linkLayout, null, null, ViewHelper.getDimen(R.dimen.pixel_19dp), null);
        else
            ViewHelper.alterMargins(linkLayout, null, null, ViewHelper.getDimen(R.dimen.pixel_5dp), null);

        if (feedCard.hasComplexBackground())
        {
            ColorPainter.paintStroke((GradientDrawable) linkLayout.getBackground(), R.dimen.pixel_0dp, R.color.transparent);
            ViewHelper.alterPadding(linkLayout, 0, 0, 0, 0);
        }
        else
        {
            ColorPainter.paintStroke((GradientDrawable) linkLayout.getBackground(), R.dimen.pixel_1dp, R.color.grey_6);
            int paddingSize = ViewHelper.getDimen(R.dimen.pixel_1dp);
            ViewHelper.alterPadding(linkLayout, paddingSize, paddingSize, paddingSize, paddingSize);
        }
    }

    private static void openEmbeddedLink(CommentData commentData, View view)
    {
        UrlUtil.handleUrl(commentData.embeddedLink.url);
    }

    /**
     * Video links show only a thumbnail in their own container. Its 1dp grey_6 stroke is applied
     * on every background, unlike the link card's.
     */
    private void populateVideoLink()
    {
        CommentData commentData = comment.getCommentData();
        ViewHelper.removeViews(linkLayout, imageLayout);
        ViewHelper.showViews(videoLayout);
        videoImageView.load(commentData.embeddedLink.imageUrl);
        videoLayout.setOnClickListener(view -> openVideoLink(commentData, view));
        ColorPainter.paintStroke((GradientDrawable) videoLayout.getBackground(), R.dimen.pixel_1dp, R.color.grey_6);
    }

    private static void openVideoLink(CommentData commentData, View view)
    {
        UrlUtil.handleUrl(commentData.embeddedLink.url);
    }

    /**
     * The row loads the thumbnail URL, while a tap opens a dialog built from the full-size URL.
     */
    private void populateImage()
    {
        ViewHelper.removeViews(linkLayout, videoLayout);
        ViewHelper.showViews(imageLayout);
        imageImageView.load(comment.getThumbnailImageUrl());
        imageLayout.setOnClickListener(this::openFullSizeImage);
        ColorPainter.paintStroke((GradientDrawable) imageLayout.getBackground(), R.dimen.pixel_1dp, R.color.grey_6);
    }

    private void openFullSizeImage(View imageView)
    {
        FragmentNavigator.showDialog(ViewImageDialog.createUsingUrl(comment.getFullSizeImageUrl()));
    }
}
