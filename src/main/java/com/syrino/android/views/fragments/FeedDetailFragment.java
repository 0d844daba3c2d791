/*
 * Shows one feed card in detail, with its comment thread below it and a bottom composer for
 * writing, replying to or editing comments with mentions, images, files and link previews.
 * onCreateView reads the card and flags from the arguments, sets up the header and background,
 * adds the card as the list's header view, starts the comment and cheer fetches once, and
 * schedules an initial scroll; for cards that are not course lessons the built view is cached and
 * returned on later calls. Each composer change is written into the shared DraftComment from
 * AppModel through updateViewNow. Posting goes from onPostButtonClick, possibly waiting for link
 * resolution or mention validation, to deliverPendingResults and ContentProcessor. Each compose
 * entry point, and the back action, first passes through checkDraftBeforeLeaving, which asks about
 * a dirty draft and reruns the action after discard.
 */
package com.syrino.android.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.extensions.IntentUtil;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.Comment;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.DraftComment;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.FileInfo;
import com.syrino.android.models.data.MemberMention;
import com.syrino.android.models.data.VideoStatus;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.CommentData;
import com.syrino.android.models.json.data.EmbeddedLinkData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.models.utils.MentionUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.ToastUtil;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.FeedStatus;
import com.syrino.android.presenters.asset.RemoteAsset;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.impressions.ImpressionsTracker;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.presenters.utils.LinkResolver;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.adapters.FeedDetailAdapter;
import com.syrino.android.views.adapters.MentionMemberAdapter;
import com.syrino.android.views.callbacks.OnFragmentBackListener;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.ViewImageDialog;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.FeedCardPopulator;
import com.syrino.android.views.populators.FeedCommentPopulator;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomListView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.CustomVerticalScrollView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.KeyboardHandler;
import com.syrino.android.views.utils.ViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Acts as the mention library's query receiver and suggestion visibility manager, so the comment
 * field drives the mentions list. Also acts as the back listener, so leaving can wait on the
 * dirty-draft dialog.
 */
@PopupNavigation
public class FeedDetailFragment extends MBFragment implements SuggestionsResultListener, SuggestionsVisibilityManager, QueryTokenReceiver,
        OnFragmentBackListener
{
    /**
     * Start and end angles in degrees for the attachments toggle icon. onAttachmentsToggle rotates
     * between them: 0 to 45 when it expands, 45 back to 0 when it collapses.
     */
    public static final float INITIAL_ROTATION_ANGLE = 0f;
    public static final float FINAL_ROTATION_ANGLE = 45f;

    /**
     * Preview heights chosen by refreshFilePreview: the taller one for an embedded link, the
     * shorter one for a pending file.
     */
    public static final int LINK_LAYOUT_HEIGHT = ViewHelper.getDimen(R.dimen.pixel_130dp);
    public static final int FILE_LAYOUT_HEIGHT = ViewHelper.getDimen(R.dimen.pixel_90dp);

    private View feedCardView;
    private LinkResolver linkResolver;
    /**
     * Latest mention query that starts with @. refreshMentionSuggestions and onSuggestionsLoaded
     * read it after the debounce delay, so onQueryReceived sets it before it posts the runnable.
     */
    private QueryToken currentQuery;
    /**
     * One runnable instance is posted for each debounced suggestion refresh. It is assigned only
     * when comments are enabled.
     */
    private Runnable suggestionsRunnable;
    private MentionMemberAdapter mentionAdapter;

    /**
     * Copied from the card near the end of onCreateView and sent with the mention validation
     * request.
     */
    private long spaceId;
    private FeedDetailAdapter adapter;
    private FeedCardPopulator cardPopulator;
    private FeedCard feedCard;
    /**
     * Shared draft taken from AppModel after binding, not created here. onDestroy resets it, so
     * text, media and reply target do not outlive this screen.
     */
    private DraftComment draftComment;
    private boolean startComment;
    private boolean scrollToComment = false;
    /**
     * Comment to jump to. A stored 0 is turned back into null, and null means there is no target.
     */
    private Long commentId = null;
    /**
     * Adapter position of commentId, set once comments arrive. scrollToSelectedComment adds one
     * for the card header, and glowSelectedComment then reads that adjusted value.
     */
    private int commentScrollPosition = -1;
    /**
     * True until the keyboard has shown once. It is cleared after the scroll that happens on show
     * and set again when the keyboard hides, so each keyboard appearance scrolls at most once.
     */
    private boolean scrollAfterKeyboard = true;
    /**
     * Adapter position of the comment being replied to or edited, or -1 for a new top-level
     * comment. With -1, focus and keyboard events scroll to the end of the thread; otherwise they
     * scroll to this row.
     */
    private int pendingCommentPosition = -1;
    /**
     * Guard against double posting. It is set on the first tap and cleared on success, on failure,
     * on a validation error, or when the members popup returns false. The link resolver callbacks
     * clear it and repost when a post was waiting on them.
     */
    private boolean postPending = false;

    /**
     * Layout returned again when onCreateView runs a second time on this instance. It is never set
     * for course lessons, so those rebuild their view each time.
     */
    private View cachedView;

    /**
     * Makes runCachedUIActions start the comment and cheer fetches only once per fragment
     * instance, even when the view is rebuilt.
     */
    private boolean commentsFetched = false;

    /**
     * Bound by ButterKnife in onCreateView, either to a freshly inflated layout or to cachedView.
     */
    @BindView(R.id.content_list_view) CustomListView mContentListView;
    @BindView(R.id.comment_edit_text) CustomEditText mCommentEditText;
    @BindView(R.id.loading_spinner) ProgressBar mLoadingSpinner;
    @BindView(R.id.bottom_bar_layout) LinearLayout mBottomBarLayout;
    @BindView(R.id.bottom_bar_context_layout) RelativeLayout mBottomContextLayout;
    @BindView(R.id.bottom_bar_context_text) CustomTextView mBottomContextText;
    @BindView(R.id.bottom_bar_context_cancel) ImageView mBottomContextCancel;
    @BindView(R.id.photo_button) ImageView mPhotoButton;
    @BindView(R.id.file_button) ImageView mFileButton;
    @BindView(R.id.post_button) CustomTextView mPostButton;
    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    @BindView(R.id.loading_layout) FrameLayout mLoadingLayout;

    @BindView(R.id.bg_image_view) AsyncImageView mBgImageView;
    @BindView(R.id.bg_blur_image_view) AsyncImageView mBgBlurImageView;
    @BindView(R.id.bg_blur_image_underlay) View mBgBlurImageUnderlay;

    @BindView(R.id.image_layout) RelativeLayout mCommentImageLayout;
    @BindView(R.id.image_imageview) AsyncRoundedImageView mCommentImage;
    @BindView(R.id.remove_image_button) ImageView mRemoveImageButton;
    @BindView(R.id.video_layout) RelativeLayout mCommentVideoLinkLayout;
    @BindView(R.id.video_imageview) AsyncRoundedImageView mCommentVideoLinkImage;
    @BindView(R.id.remove_video_button) ImageView mRemoveVideoButton;

    @BindView(R.id.preview_layout) RelativeLayout mPreviewLayout;
    @BindView(R.id.preview_imageview) AsyncImageView mPreviewImage;
    @BindView(R.id.preview_icon) ImageView mPreviewIcon;
    @BindView(R.id.preview_remove_button) ImageView mPreviewRemoveButton;
    @BindView(R.id.preview_title_textview) CustomTextView mPreviewTitle;
    @BindView(R.id.preview_content_textview) CustomTextView mPreviewContent;
    @BindView(R.id.preview_source_icon) AsyncImageView mPreviewSourceIcon;
    @BindView(R.id.preview_source_textview) CustomTextView mPreviewSourceText;
    @BindView(R.id.preview_text_layout) LinearLayout mPreviewTextLayout;

    @BindView(R.id.media_spinner) ProgressBar mMediaSpinner;

    @BindView(R.id.input_field) RelativeLayout mInputField;
    @BindView(R.id.input_scroll) CustomVerticalScrollView mInputScroll;

    @BindView(R.id.mentions_layout) LinearLayout mMentionsLayout;
    @BindView(R.id.mentions_shadow) View mMentionsShadow;
    @BindView(R.id.mentions_recylerview) RecyclerView mMentionsRecyclerView;

    @BindView(R.id.attachment_layout) LinearLayout mAttachmentLayout;
    @BindView(R.id.toggle_attachments_button) ImageView mToggleAttachmentsButton;

    /**
     * Whether the photo and file buttons are shown. It starts false and only onAttachmentsToggle
     * flips it.
     */
    private boolean attachmentsExpanded;

    /**
     * Header model and component are created with the fragment and configured in onCreateView.
     * TopBarPopulator draws them into the top bar on every view creation, including the cached
     * path.
     */
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

    /**
     * Builds a fragment for the card. When startComment is true and comments are enabled, the
     * composer is focused shortly after the view is built.
     */
    public static FeedDetailFragment newInstance(FeedCard feedCard, boolean startComment)
    {
        FeedDetailFragment feedDetailFragment = new FeedDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("feed_card", feedCard);
        args.putSerializable("start_comment", startComment);
        feedDetailFragment.setArguments(args);

        return feedDetailFragment;
    }

    /**
     * Builds a fragment that targets one comment; a null or 0 commentId ends up as no target. The
     * scrollToTop value is stored under scroll_to_comment, and when it is true onCreateView
     * selects list row 2 after a delay.
     */
    public static FeedDetailFragment newInstance(FeedCard feedCard, Long commentId, boolean scrollToTop)
    {
        FeedDetailFragment feedDetailFragment = new FeedDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("feed_card", feedCard);
        args.putSerializable("comment_id", commentId);
        args.putSerializable("scroll_to_comment", scrollToTop);
        feedDetailFragment.setArguments(args);

        return feedDetailFragment;
    }

    /**
     * Runs after every edit to the field, so the draft, link detection, button tints and the post
     * button follow the text as it is typed.
     */
    @OnTextChanged(value = R.id.comment_edit_text,
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onTextChanged(Editable editable)
    {
        this.updateViewNow();
    }

    /**
     * Focus scrolls to the end only for a new comment. For a reply or edit, pendingCommentPosition
     * is set and the keyboard listener scrolls to that row instead.
     */
    @OnFocusChange(R.id.comment_edit_text)
    protected void onFocusChanged(View android, boolean hasFocus)
    {
        if (hasFocus && this.pendingCommentPosition == -1)
        {
            this.scrollToBottom();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View feedDetailLayout;

        // Read on every call, the cached path included, because the card populator and the later
        // checks need it.
        this.feedCard = (FeedCard) getArguments().getSerializable("feed_card");

        // Registers the card for model updates; onDestroy makes the matching removal call.
        AppModel.getInstance().addToUpdateModelsList(this.feedCard);

        ImpressionsTracker.getInstance().addImpressionForCard(this.feedCard);

        // The transparent loading dialog appears only for a lesson when the course's space info
        // reports host, the lesson completes on being visited, and the course helper does not yet
        // list it as completed.
        if (this.feedCard.isCourseLesson())
        {
            if (CourseHelper.getState(this.feedCard.getCourseId()).getSpaceInfo().isHost()
                    && this.feedCard.hasCompletionCriteria("visited"))
            {
                if (!CourseHelper.isCompleted(this.feedCard.getCourseId(), this.feedCard.getPostId()))
                {
                    LoadingDialog.showTransparent();
                }
            }
        }

        if (getArguments().containsKey("start_comment"))
        {
            this.startComment = getArguments().getBoolean("start_comment");
        }

        if (getArguments().containsKey("scroll_to_comment"))
        {
            this.scrollToComment = getArguments().getBoolean("scroll_to_comment");
        }

        if (getArguments().containsKey("comment_id"))
        {
            // getLong gives 0 when the stored Long was null, so 0 is mapped back to null, meaning
            // no target comment.
            this.commentId = getArguments().getLong("comment_id");

            if (this.commentId == 0L)
            {
                this.commentId = null;
            }
        }

        // Rebinds to the earlier view and refreshes only the card and header. The list header,
        // adapter, listeners and first scroll already exist on that view, and the fetch step is
        // skipped.
        if (this.cachedView != null)
        {
            mUnbinder = ButterKnife.bind(this, this.cachedView);

            if (cardPopulator != null)
            {
                cardPopulator.populate(this.feedCard, 1);
            }

            TopBarPopulator.populate(this.headerComponent, this, mTopBarLayout);

            return this.cachedView;
        }

        feedDetailLayout = inflater.inflate(R.layout.feed_detail_fragment, container, false);

        mUnbinder = ButterKnife.bind(this, feedDetailLayout);
        // Fetched before the tint and post button updates below, because those read the draft.
        this.draftComment = AppModel.getInstance().getDraftComment();

        if (this.adapter == null)
        {
            this.adapter = new FeedDetailAdapter(this);
        }

        // The more button appears only when the user may edit or share the card. It opens the
        // card's more dialog.
        if (this.feedCard.canCurrentUserEdit() || this.feedCard.canCurrentUserShare())
        {
            headerModel.setRightButtonIcon(R.drawable.more_24);
            this.headerComponent.setRightButtonOnClickListener(this::onHeaderMoreClick);
        }
        else
        {
            headerModel.removeRightButton();
        }

        // Bottom padding for the list stays 0 while the comment bar exists and becomes 40dp once
        // the bar is removed for cards with comments turned off.
        int spacePadding = 0;
        if (this.feedCard.isCourseLesson())
        {
            CourseHelper.setupTopNavigation(inflater, this,
                    CourseHelper.getState(this.feedCard.getCourseId()).getSpaceInfo().getBgColor(), this.feedCard);
            headerModel.setTitle(CourseHelper.getHeaderTitle(this.feedCard));
            this.headerComponent.setStyle(202)
                    .setSpaceColor(CourseHelper.getState(this.feedCard.getCourseId()).getSpaceInfo())
                    .setTitleOnClickListener(this::onHeaderTitleClick);
        }
        else
        {
            this.headerComponent.setStyle(203)
                    .setBackgroundFeedCardColor(this.feedCard);
        }

        this.headerComponent.setLeftButtonOnClickListener(this::onHeaderBackClick);

        TopBarPopulator.populate(this.headerComponent, this, mTopBarLayout);

        if (!this.feedCard.areCommentsEnabled())
        {
            ViewHelper.removeViews(mBottomBarLayout);
            spacePadding = ViewHelper.getDimen(R.dimen.pixel_40dp);
        }

        if (this.feedCard.areCommentsEnabled())
        {
            // Any initial jump (composing, scroll to comment, or a comment id) covers the list
            // with the loading layout until the jump has been made. The delayed scroll helpers,
            // onCommentsFetched or the fetch error handler remove it.
            if (this.startComment || this.scrollToComment || this.commentId != null)
            {
                ViewHelper.showViews(mLoadingLayout);
                ColorPainter.paintLoadingProgressBar(mLoadingSpinner, R.color.white);
            }
        }

        ViewHelper.alterPadding(mContentListView, null, null, null, spacePadding);

        // Starts the fetches after the adapter exists, because their callbacks call into it.
        runCachedUIActions();

        Analytics.sendViewPostEvent(this, this.feedCard);

        updatePhotoButtonTint();
        updateFileButtonTint();
        updatePostButton();
        ColorPainter.paint(mInputScroll.getBackground(), R.color.grey_2);

        // The context bar for "replying to" and "editing" starts hidden. Its text and cancel icon
        // are prepared for the fade-in that showBottomContext runs.
        ViewHelper.removeViews(mBottomContextLayout);
        AnimationHelper.fadeInSetup(mBottomContextText);
        AnimationHelper.fadeInSetup(mBottomContextCancel);

        // The card is inflated as a list header view. Adapter positions of comments are therefore
        // offset by getHeaderViewsCount wherever they are turned into list positions.
        this.feedCardView = inflater.inflate(R.layout.feed_card, mContentListView, false);
        this.cardPopulator = new FeedCardPopulator(feedCardView, this);
        this.cardPopulator.populate(this.feedCard, 1);

        // Tips with a complex background get the image, the blur layer, the underlay and a tap
        // that opens the large image. Polls that are not continuous get the image over the poll
        // color. Every other card gets a plain white background.
        if (this.feedCard.getPost().isType("tip") && this.feedCard.hasComplexBackground())
        {
            ViewHelper.showViews(mBgImageView, mBgBlurImageView, mBgBlurImageUnderlay);

            this.feedCardView.setOnClickListener(view -> {
                this.showLargeImage(view);
            });

            mBgImageView.load(this.feedCard.getImageUrl(),
                    R.drawable.dark_rectangle);

            mBgBlurImageView.load(this.feedCard.getBlurImageUrl(),
                    R.drawable.dark_rectangle);

            RemoteAsset.preloadImage(this.feedCard.getBlurImageUrl());

            AnimationHelper.fadingBackground(mContentListView, 0, 0f, 0.7f, false, mBgImageView);

            AnimationHelper.fadingBackground(mContentListView, 0, 0f, 1f, true, mBgBlurImageView);
            AnimationHelper.fadingBackground(mContentListView, 0, 0.3f,1f, true, mBgBlurImageUnderlay);

            feedDetailLayout.setBackgroundColor(ViewHelper.getColor(R.color.black));
        }
        else if (this.feedCard.isAnyPostType("poll") && !this.feedCard.isAnyPollType("continuous"))
        {
            ViewHelper.showViews(mBgImageView);
            ViewHelper.removeViews(mBgBlurImageView, mBgBlurImageUnderlay);

            mBgImageView.load(this.feedCard.getImageUrl(),
                    R.drawable.dark_rectangle);

            this.feedCardView.setBackgroundColor(ViewHelper.getColor(R.color.transparent));

            AnimationHelper.fadingBackground(mContentListView, 0, 0.4f, 1f, true, mBgImageView);

            feedDetailLayout.setBackgroundColor(this.feedCard.getPollColor());
        }
        else
        {
            ViewHelper.removeViews(mBgImageView, mBgBlurImageView, mBgBlurImageUnderlay);

            feedDetailLayout.setBackgroundColor(ViewHelper.getColor(R.color.white));
        }

        // The header is added before the adapter is set, so list position 0 is the card and
        // adapter rows follow it.
        mContentListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mContentListView.addHeaderView(this.feedCardView);
        mContentListView.setAdapter(this.adapter);

        // Each initial scroll waits 100 ms so the list is laid out before it selects a row.
        // Composing wins over scroll_to_comment, which wins over selecting the first row.
        if (this.feedCard.areCommentsEnabled())
        {
            if (this.startComment)
            {
                runWithDelay(this::openCommentEditorAndScroll, 100);
            }
            else if (this.scrollToComment)
            {
                runWithDelay(this::selectCommentRow, 100);
            }
            else
            {
                runWithDelay(this::scrollToFirstRow, 100);
            }
        }
        else
        {
            runWithDelay(this::scrollToStart, 100);
        }

        // Keyboard show and hide events go to onKeyboardVisibilityChanged, which handles the
        // scroll for replies and edits.
        KeyboardHandler.bindKeyboardListener(feedDetailLayout, this, this::onKeyboardVisibilityChanged);

        if (this.feedCard.areCommentsEnabled())
        {
            // Link previews, media removal and mentions are set up only when comments are enabled.
            // updateViewNow and onPostButtonClick use linkResolver and are reached through the
            // comment bar, which is removed otherwise.
            this.linkResolver = new LinkResolver(this, this::updateMediaSpinner, this::onLinkResolved, this::onLinkResolveFailed);

            ViewHelper.setOnClickToViews(this::onRemoveMediaClick,
                    mRemoveImageButton, mPreviewRemoveButton, mRemoveVideoButton);

            ColorPainter.paint(mPreviewRemoveButton, R.color.grey_4);

            // Kept in a field so onQueryReceived can post the same runnable after its 500 ms
            // debounce.
            suggestionsRunnable = this::refreshMentionSuggestions;

            mMentionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mentionAdapter = new MentionMemberAdapter(this, mCommentEditText);
            mMentionsRecyclerView.setAdapter(mentionAdapter);

            if (this.feedCard.hasComplexBackground())
                mMentionsShadow.setBackground(ViewHelper.getDrawable(R.drawable.gradient_background_shadow_dark));

            // Tokenizer threshold of 1 and at most 3 keywords per query. onQueryReceived acts only
            // on tokens that start with @ and whose keywords are not blank.
            WordTokenizerConfig tokenizerConfig = new WordTokenizerConfig.Builder().setThreshold(1).setMaxNumKeywords(3).build();
            mCommentEditText.setTokenizer(new WordTokenizer(tokenizerConfig));
            mCommentEditText.setQueryTokenReceiver(this);
            mCommentEditText.setSuggestionsVisibilityManager(this);
            mCommentEditText.setOnMentionClickAction(FeedDetailFragment::onMentionClicked);

            // Mentions in the field are drawn in the community's secondary color.
            MentionSpanConfig mentionSpanConfig = new MentionSpanConfig.Builder()
                    .setMentionTextColor(Community.current().getSecondaryColor())
                    .build();

            mCommentEditText.setMentionSpanConfig(mentionSpanConfig);
        }

        this.spaceId = this.feedCard.getSpaceId();
        Analytics.sendGAScreen(this.feedCard.getDetailGAScreenName());

        // Only cards that are not course lessons cache the view. A lesson rebuilds its header and
        // course navigation each time, but commentsFetched still stops a second fetch.
        if (!this.feedCard.isCourseLesson())
        {
            this.cachedView = feedDetailLayout;
        }

        return feedDetailLayout;
    }

    /**
     * Opens the same more dialog as onClickShare.
     */
    private void onHeaderMoreClick(FixedTitleHeaderComponent component)
    {
        this.onClickShare();
    }

    /**
     * For lesson headers, the course helper handles the title tap and may call back into
     * scrollToTop.
     */
    private void onHeaderTitleClick(FixedTitleHeaderComponent component)
    {
        CourseHelper.handleHeaderNavigationTitleClick(feedCard, this::scrollToTop);
    }

    private void scrollToTop()
    {
        mContentListView.scrollTo(0, 0);
    }

    private void onHeaderBackClick(FixedTitleHeaderComponent component)
    {
        this.onClickBack();
    }

    /**
     * Shows the card's large scaled image in a dialog. It is wired as the card tap only for tips
     * with a complex background.
     */
    private void showLargeImage(View v)
    {
        FragmentNavigator.showDialog(ViewImageDialog.createUsingUrl(
                this.feedCard.getLargeScaledImageUrl()
        ));
    }

    /**
     * Starts a blank comment, then scrolls to the end 600 ms later, and removes the loading layout
     * 100 ms after that. With the first 100 ms delay, the list is covered for about 800 ms after
     * the view is built.
     */
    private void openCommentEditorAndScroll()
    {
        this.startAddingComment();
        runWithDelay(this::scrollToBottomDelayed, 600);
    }

    private void scrollToBottomDelayed()
    {
        this.scrollToBottom();
        runWithDelay(this::hideLoadingLayout, 100L);
    }

    private void hideLoadingLayout()
    {
        ViewHelper.removeViews(mLoadingLayout);
    }

    /**
     * List position 0 is the card header, so position 2 is the second row after it. The loading
     * layout shown for scroll_to_comment is removed here.
     */
    private void selectCommentRow()
    {
        mContentListView.setSelection(2);
        ViewHelper.removeViews(mLoadingLayout);
    }

    private void scrollToFirstRow()
    {
        mContentListView.setSelection(0);
    }

    private void scrollToStart()
    {
        mContentListView.setSelection(0);
    }

    /**
     * A scroll runs only on a show event, and only once per show. A reply or edit target is offset
     * by the header count: pendingCommentPosition 3 with one header scrolls to list position 4.
     */
    private void onKeyboardVisibilityChanged(Boolean visible)
    {
        Timber.v("Keyboard Event Fired: %b. (Scroll After: %b)", visible, scrollAfterKeyboard);

        if (visible)
        {
            if (this.scrollAfterKeyboard)
            {
                if (this.pendingCommentPosition == -1)
                {
                    this.scrollToBottom();
                }
                else
                {
                    int offset = this.pendingCommentPosition +
                            mContentListView.getHeaderViewsCount();

                    Timber.v("Scrolling to position: %d", offset);

                    mContentListView.smoothScrollToPosition(offset);
                }

                this.scrollAfterKeyboard = false;
            }
        }
        else
        {
            this.scrollAfterKeyboard = true;
        }
    }

    /**
     * The spinner is removed while areViewsVisible reports the image, link and video preview
     * layouts as visible. Otherwise it follows the visibility flag from the link resolver.
     */
    private void updateMediaSpinner(Boolean visible)
    {
        if (ViewHelper.areViewsVisible(mCommentImageLayout, mPreviewLayout, mCommentVideoLinkLayout)) {
            ViewHelper.removeViews(mMediaSpinner);
        } else {
            ViewHelper.toggleViews(visible, mMediaSpinner);
        }
    }

    /**
     * Stores the link data, refreshes the video or file preview, and reruns a post that was
     * waiting on the resolver. postPending is cleared first so the post guard lets the rerun
     * through.
     */
    private void onLinkResolved(String link, EmbeddedLinkData linkData)
    {
        // double check that both image, file, and link have not changed while we were checking
        if (draftComment.hasImage() || draftComment.hasFile() || !draftComment.hasPendingLink()) {
            return;
        }

        draftComment.setEmbeddedLink(linkData);
        this.updateViewNow();

        if (linkData.isVideo()) {
            this.refreshVideoPreview();
        } else {
            this.refreshFilePreview();
        }

        if (this.postPending)
        {
            this.postPending = false;
            onPostButtonClick();
        }
    }

    /**
     * A link that fails to resolve is dropped, so the comment can post without a preview. A
     * waiting post resumes the same way as on success.
     */
    private void onLinkResolveFailed(String link)
    {
        this.draftComment.removeEmbeddedLink();

        if (this.postPending)
        {
            this.postPending = false;
            onPostButtonClick();
        }
    }

    private void onRemoveMediaClick(View v)
    {
        this.removeMedia();
    }

    /**
     * Skips the lookup when the query starts with keywords that already returned nothing: after
     * "zz" found no members, "zzy" is not sent. Otherwise it shows the mentions list and asks the
     * adapter to load matches for the trimmed query.
     */
    private void refreshMentionSuggestions()
    {
        String query = currentQuery.getKeywords().trim();

        if (StringUtils.isNotBlank(mentionAdapter.getLastNoResultKeywords()) &&
            StringUtils.startsWith(query, mentionAdapter.getLastNoResultKeywords()))
        {
            return;
        }

        displaySuggestions(true);

        mentionAdapter.setKeywords(query, this::onSuggestionsLoaded);
    }

    /**
     * An empty result hides the list again. The result is also passed on to
     * onReceiveSuggestionsResult with an empty bucket name.
     */
    private void onSuggestionsLoaded(List<MemberMention> suggestions)
    {
        if (suggestions.isEmpty())
        {
            displaySuggestions(false);
        }

        onReceiveSuggestionsResult(new SuggestionsResult(currentQuery, suggestions), "");
    }

    private static void onMentionClicked(MentionSpan span)
    {
        Mentionable mention = span.getMention();

        if (mention instanceof MemberMention)
        {
            MemberMention user = ((MemberMention) mention);
        }
    }

    /**
     * For cards that are not course items, have a complex background and use popup navigation,
     * while the full-screen container is showing: the top bar overlays the content and the list
     * gets 60dp of top padding to clear it. onPause turns the overlay off.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (this.feedCard.isNotCourseItem()) {
            if (this.feedCard.hasComplexBackground() && FragmentNavigator.isPopupNavigation(this)) {
                if (FullScreenContainerDialog.isShowing()) {
                    FullScreenContainerDialog dialog = FullScreenContainerDialog.getInstance();
                    dialog.setTopBarOverContainer(true);

                    ViewHelper.alterPadding(mContentListView, null, null,
                            ViewHelper.getDimen(R.dimen.pixel_60dp), null);
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (this.feedCard.isNotCourseItem()) {
            if (this.feedCard.hasComplexBackground() && FragmentNavigator.isPopupNavigation(this)) {
                if (FullScreenContainerDialog.isShowing()) {
                    FullScreenContainerDialog.getInstance().setTopBarOverContainer(false);
                }
            }
        }
    }


    /**
     * The keyboard is hidden whenever the fragment stops, so it does not stay open over the next
     * screen.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        AppUtil.hideKeyboard(mCommentEditText);
    }

    /**
     * Releases shared state before super.onDestroy: it drops the update registration, clears the
     * card's fetched data and resets the shared draft, so the next detail screen starts from an
     * empty composer.
     */
    @Override
    public void onDestroy()
    {
        AppModel.getInstance().removeFromUpdateModelsList();

        if (this.feedCard != null)
        {
            this.feedCard.clearFetchedData();
        }

        if (this.draftComment != null)
        {
            this.draftComment.reset();
        }

        super.onDestroy();
    }

    /**
     * The flag is inverted: disabling scroll asks the list's parents not to intercept touch
     * events.
     */
    @Override
    public void enableScroll(boolean enabled)
    {
        mContentListView.requestDisallowInterceptTouchEvent(!enabled);
    }

    @Override
    public List<String> onQueryReceived(QueryToken queryToken)
    {
        if (StringUtils.isNotBlank(queryToken.getKeywords()) && queryToken.getTokenString().startsWith("@"))
        {
            this.currentQuery = queryToken;

            mHandler.removeCallbacksAndMessages(null);
            runWithDelay(this.suggestionsRunnable, 500L);
        }
        else
        {
            this.displaySuggestions(false);
        }

        return new ArrayList<>();
    }

    @Override
    public void displaySuggestions(boolean display)
    {
        if (display)
        {
            ViewHelper.showViews(mMentionsLayout);
        }
        else
        {
            ViewHelper.removeViews(mMentionsLayout);
        }
    }

    /**
     * The list counts as displayed only when the mentions layout is VISIBLE.
     */
    @Override
    public boolean isDisplayingSuggestions()
    {
        return mMentionsLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onReceiveSuggestionsResult(SuggestionsResult result, String bucket)
    {
    }

    /**
     * Acts only on results whose code equals the request id stored when the members popup was
     * shown. The id is removed first, so each answer is handled once. A VideoStatus updates
     * completion and the video progress of article or event posts. Boolean true posts anyway and
     * false cancels the pending post.
     */
    @Override
    protected void onFragmentResult(String code, Serializable data)
    {
        super.onFragmentResult(code, data);

        if (!getFragmentModel().hasField("field:request_id") ||
            !StringUtils.equals(code, getFragmentModel().readFieldAsString("field:request_id", null)))
        {
            return;
        }

        getFragmentModel().removeField("field:request_id", false);

        if (data instanceof VideoStatus)
        {
            VideoStatus status = ((VideoStatus)data);

            // When the video is complete but the course helper does not yet list the lesson as
            // completed, the article populator is told to show the completion error before the
            // card is redrawn.
            if (status.isComplete())
            {
                if (!CourseHelper.isCompleted(this.feedCard.getCourseId(), this.feedCard.getPostId()))
                {
                    this.cardPopulator.getArticleViewPopulator().setShouldShowErrorCompletingLesson(true);
                }

                this.cardPopulator.populate(this.feedCard, 1);
            }

            switch (this.feedCard.getPost().getType())
            {
                case "article":
                    this.cardPopulator.getArticleViewPopulator().updateVideoProgressMap(status);
                    break;
                case "event":
                    this.cardPopulator.getEventViewPopulator().updateVideoProgressMap(status);
                    break;
            }
        }
        else if (data instanceof Boolean)
        {
            if (((Boolean) data))
            {
                this.deliverPendingResults();
            }
            else
            {
                this.postPending = false;
            }
        }
    }

    /**
     * Leaves at once for a clean draft. For a dirty one, the save-draft dialog's discard path runs
     * onFinish after resetting the composer.
     */
    @Override
    public void onBack(Intent data, MNAction onFinish, MNConsumer<CommandError> onError)
    {
        if (!this.checkDraftBeforeLeaving(onFinish))
        {
            MNCallback.safeInvoke(onFinish);
        }
    }

    @Override
    public boolean canScrollUp()
    {
        return mContentListView.canScrollVertically(-1);
    }

    @Override
    public boolean canScrollDown()
    {
        return mContentListView.canScrollVertically(1);
    }

    /**
     * Returns the existing model when there is one, so fields such as field:request_id are kept
     * when this is called again.
     */
    @Override
    protected FragmentModel onCreateFragmentModel()
    {
        if (getFragmentModel() != null)
        {
            return getFragmentModel();
        }

        return super.onCreateFragmentModel();
    }

    /**
     * Toggles the photo and file buttons and rotates the toggle icon to match.
     */
    @OnClick(R.id.toggle_attachments_button)
    protected void onAttachmentsToggle()
    {
        if (attachmentsExpanded) {
            AnimationHelper.rotateImageView(mToggleAttachmentsButton, FINAL_ROTATION_ANGLE, INITIAL_ROTATION_ANGLE);
            ViewHelper.removeViews(mPhotoButton, mFileButton);
            attachmentsExpanded = false;
        }
        else {
            AnimationHelper.rotateImageView(mToggleAttachmentsButton, INITIAL_ROTATION_ANGLE, FINAL_ROTATION_ANGLE);
            ViewHelper.showViews(mPhotoButton, mFileButton);
            attachmentsExpanded = true;
        }
    }

    /**
     * Repeat taps are ignored while a post is in flight. If a link is still resolving, only the
     * dialog is shown and onLinkResolved or onLinkResolveFailed reruns this.
     */
    @OnClick(R.id.post_button)
    protected void onPostButtonClick()
    {
        if (this.postPending)
        {
            return;
        }

        this.postPending = true;

        if (linkResolver.isProcessing())
        {
            LoadingDialog.showDark();
            return;
        }

        // Cards tagged Course or Circle first check that mentioned member ids belong to the space;
        // other cards post at once.
        if (!feedCard.hasTag("Course") && !feedCard.hasTag("Circle"))
        {
            this.deliverPendingResults();
        }
        else
        {
            LoadingDialog.showDark();

            NetworkPresenter.validateMemberIdsForMention(this, spaceId,
                                                         MentionUtil.getMentionMemberIdsFromMentionsText(mCommentEditText.getMentionsText()),
                                                         this::onMentionMembersValidated,
                                                         error -> {
                                                             this.postPending = false;
                                                             onMentionValidationError(error);
                                                         });
        }
    }

    /**
     * Posts when every mentioned member belongs. Otherwise it shows the popup listing the others
     * and stores its request code, so onFragmentResult can match the answer; postPending stays
     * true until then.
     */
    private void onMentionMembersValidated(ListData<MemberData> nonPartyMembers)
    {
        if (nonPartyMembers.isEmpty())
        {
            deliverPendingResults();
        }
        else
        {
            LoadingDialog.close();

            String requestCode = MembersNotMentionedPopup.showAppropriateDialog(new ArrayList<>(nonPartyMembers.items));
            getFragmentModel().attachTemporaryField("field:request_id", requestCode);
        }
    }

    /**
     * Closes the loading dialog and shows the error message. postPending was already cleared by
     * the error lambda in onPostButtonClick.
     */
    private static void onMentionValidationError(CommandError error)
    {
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error.getMessage());
        Timber.w(error);
    }

    private void onBackRequested()
    {
        this.onClickBack();
    }

    /**
     * With a dirty draft, the dialog's discard path calls onBackRequested, which runs this again;
     * by then the composer has been reset and the draft is clean.
     */
    protected void onClickBack()
    {
        if (this.checkDraftBeforeLeaving(this::onBackRequested))
        {
            return;
        }

        MBApplication.getMainActivity().onBackPressed();

        AppUtil.hideKeyboard(mCommentEditText);
    }

    /**
     * Wires the more dialog: edit opens the post composer, along with dismiss, delete, and a back
     * step that runs only when the feed is marked dirty.
     */
    protected void onClickShare()
    {
        DialogHelper.showCardMoreDialog(
                this.feedCard,
                FeedDetailFragment::showPostFragment,
                this::onDismissFeedClick,
                this::onDeletePostClick,
                FeedDetailFragment::handleBackIfFeedDirty,
                false
        );
    }

    private static void showPostFragment()
    {
        FragmentNavigator.showFragment(PostFragment.create());
    }

    /**
     * The dismiss confirmation is asked only until confirmDismissFeed has been recorded; after
     * that, dismissals go straight through.
     */
    private void onDismissFeedClick()
    {
        if (AppModel.getInstance().getFeeds().isDismissFeedConfirmed())
        {
            this.dismissFeed(this.feedCard);
        }
        else
        {
            DialogHelper.showDismissConfirmDialog(this::dismissFeedConfirmed);
        }
    }

    private void dismissFeedConfirmed()
    {
        AppModel.getInstance().getFeeds().confirmDismissFeed();
        this.dismissFeed(this.feedCard);
    }

    private void onDeletePostClick()
    {
        this.deletePost(this.feedCard);
    }

    /**
     * Goes back only when FeedStatus marks the feed as dirty.
     */
    private static void handleBackIfFeedDirty()
    {
        FeedStatus feedStatus = FeedStatus.getInstance();

        if (feedStatus.isFeedDirty())
        {
            FragmentNavigator.handleBackPressed();
        }
    }

    /**
     * Allows at most one image, and no image alongside a link; each refusal shows a toast. The
     * picker's callback uploads the pending image if one was chosen.
     */
    @OnClick(R.id.photo_button)
    protected void onClickPhotoButton()
    {
        if (draftComment.hasImage())
        {
            ToastUtil.showShort(R.string.error_composer_image_attached);
            return;
        }

        if (draftComment.hasLink())
        {
            ToastUtil.showShort(R.string.error_composer_link_conflict);
            return;
        }

        DialogHelper.showCommentImageSelectDialog(this::uploadPendingImage);
    }

    private void uploadPendingImage()
    {
        if (this.draftComment.hasPendingImage())
        {
            this.draftComment.uploadPendingImage(this, true, true, this::onImageUploaded);
        }
    }

    /**
     * After the upload, shows the image preview, refreshes the composer, and returns focus and the
     * keyboard to the field 1 s later.
     */
    private void onImageUploaded(Boolean refreshView)
    {
        this.refreshImagePreview();
        this.updateViewNow();

        runWithDelay(this::focusCommentEditor, 1000);
    }

    private void focusCommentEditor()
    {
        mCommentEditText.requestFocus();
        AppUtil.showKeyboard(mCommentEditText);
    }

    /**
     * Asks for any openable content of any MIME type. The container dialog starts the picker and
     * holds the result handler, so the result reaches onFileActivityResult with the same request
     * code 934.
     */
    @OnClick(R.id.file_button)
    protected void onClickFileButton()
    {
        Intent chooseFile;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType("*/*");

        FullScreenContainerDialog.getInstance().setActivityResultHandler((reqCode, resCode, data) -> this.onFileActivityResult(reqCode, resCode, data));
        FullScreenContainerDialog.getInstance().startActivityForResult(chooseFile, 934);
    }

    /**
     * A picked image takes the image upload path; any other file becomes a pending file shown in
     * the preview. A null intent returns early. updateViewNow runs for every OK result with code
     * 934, even when no FileInfo comes from the uri.
     */
    private void onFileActivityResult(Integer requestCode, Integer resultCode, Intent data)
    {
        Timber.d("Got activity result : %s, %s, %s", requestCode, resultCode, IntentUtil.toDebugString(data));

        if (data == null)
        {
            return;
        }

        if (requestCode == 934 && resultCode == Activity.RESULT_OK)
        {
            FileInfo fileInfo = FileInfo.fromUri(data.getData());
            if (fileInfo != null)
            {
                if (fileInfo.isImage())
                {
                    draftComment.setPendingImage(fileInfo);
                    draftComment.uploadPendingImage(this, true, true, this::onImageAttachChanged);
                }
                else
                {
                    draftComment.setPendingFile(fileInfo);
                    refreshFilePreview();
                }
            }

            this.updateViewNow();
        }

    }

    private void onImageAttachChanged(Boolean hasImage)
    {
        this.refreshImagePreview();
    }

    /**
     * Cancel drops the whole draft, text and media included, and closes the keyboard.
     */
    @OnClick(R.id.bottom_bar_context_cancel)
    protected void onClickContextCancel()
    {
        this.resetComposer();
        AppUtil.hideKeyboard(mCommentEditText);
    }

    /**
     * Redraws the list before scrolling to the new comment by id, then clears the post guard,
     * resets the composer, closes the dialog and hides the keyboard 100 ms later.
     */
    private void onCommentPosted(CommentData commentData)
    {
        // Track the post comment event
        Analytics.sendFbEvent("fb_mobile_level_achieved");

        this.adapter.notifyDataSetChanged();
        this.scrollToComment(commentData.id);

        this.postPending = false;
        this.resetComposer();

        LoadingDialog.close();

        scheduleHideKeyboard();
    }

    /**
     * Shows the error and clears the guard, but keeps the composer content so the user can try
     * again.
     */
    private void onCommentPostFailed(CommandError error)
    {
        DialogHelper.showErrorDialog(error.getMessage());

        this.postPending = false;

        LoadingDialog.close();

        scheduleHideKeyboard();
    }

    /**
     * Comment positions are adapter positions, so the header count is added: a comment at 5 with
     * the card header scrolls to list position 6.
     */
    private void scrollToComment(long commentId)
    {
        int headerViews = mContentListView.getHeaderViewsCount();

        mContentListView.smoothScrollToPosition(
                this.feedCard.getContent().getCommentPosition(commentId) + headerViews
        );
    }

    public FeedCard getFeedCard()
    {
        return feedCard;
    }

    public ListView getContentListView()
    {
        return mContentListView;
    }

    /**
     * Keeps a row in place across a data change. position is an adapter position and top its pixel
     * offset, as returned by getRowTop.
     */
    public void refreshAndMaintainPosition(int position, int top)
    {
        adapter.notifyDataSetChanged();
        int index = position + mContentListView.getHeaderViewsCount();
        mContentListView.setSelectionFromTop(index, top);
    }

    public void refresh()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns an adapter position into a child index. With first visible 10, one header and position
     * 12, child 3 is read. Returns 0 when that row is not on screen.
     */
    public int getRowTop(int position)
    {
        int firstVisiblePosition = mContentListView.getFirstVisiblePosition();
        View view = mContentListView.getChildAt(position - firstVisiblePosition + mContentListView.getHeaderViewsCount());
        return view == null ? 0 : view.getTop();
    }

    /**
     * A dirty draft asks first and reruns this after discard. Otherwise checkDraftBeforeLeaving
     * has already reset the composer. Marking clean last means the setup itself does not count as
     * an unsaved change.
     */
    public void startAddingComment()
    {
        if (checkDraftBeforeLeaving(this::startAddingCommentDeferred))
        {
            return;
        }

        pendingCommentPosition = -1;

        mCommentEditText.setHint(StringUtil.getString(R.string.comment_hint_ellipsis));
        mCommentEditText.requestFocus();
        AppUtil.showKeyboard(mCommentEditText);

        draftComment.markClean();
    }

    /**
     * Replies to the comment itself. pendingCommentPosition lets the keyboard listener scroll to
     * that row.
     */
    public void startAddingComment(long commentId)
    {
        if (checkDraftBeforeLeaving(() -> this.startReplyToComment(commentId)))
        {
            return;
        }

        pendingCommentPosition = this.feedCard.getContent().getCommentPosition(commentId);

        draftComment.replyToId = commentId;

        // The context bar names the first name of the comment's author.
        String memberName = MemberUtil.getFirstName(this.feedCard.getContent().getCommentById(commentId).getCommentData().user);
        String displayText = StringUtil.getStringTemplate(R.string.replying_to_template,memberName);

        mCommentEditText.setHint(StringUtil.getString(R.string.reply_hint_ellipsis));
        mCommentEditText.requestFocus();
        AppUtil.showKeyboard(mCommentEditText);
        showBottomContext(displayText);

        draftComment.markClean();
    }

    /**
     * The new comment attaches to the tapped comment's parent, so it joins the same thread. The
     * tapped author is inserted as a mention followed by a space, and the closing markClean keeps
     * that inserted text from marking the draft dirty.
     */
    public void startAddingComment(MemberMention mention, Comment comment)
    {
        if (checkDraftBeforeLeaving(() -> this.startReplyDeferred(mention, comment)))
        {
            return;
        }

        this.pendingCommentPosition = this.feedCard.getContent().getCommentPosition(comment.getId());

        this.draftComment.replyToId = comment.getParentId();

        String memberName = MemberUtil.getFirstName(comment.getCommentData().user);
        String displayText = StringUtil.getStringTemplate(R.string.replying_to_template,memberName);

        mCommentEditText.insertMentionWithoutToken(mention);
        mCommentEditText.append(" ");
        mCommentEditText.setHint(StringUtil.getString(R.string.reply_hint_ellipsis));
        mCommentEditText.requestFocus();

        AppUtil.showKeyboard(mCommentEditText);
        showBottomContext(displayText);

        this.draftComment.markClean();
    }

    /**
     * Restores at most one attachment, checked in order file, embedded link, image. It then puts
     * back the mention text and cursor, refreshes the buttons, and 1 s later focuses the field and
     * scrolls to the comment. updatePostButton shows save when the draft reports editing.
     */
    public void startEditingComment(Comment comment)
    {
        if (checkDraftBeforeLeaving(() -> this.startEditingCommentDeferred(comment)))
        {
            return;
        }

        draftComment.replyToId = comment.getParentId();
        // isReply is read after replyToId is set from the comment's parent.
        if (this.draftComment.isReply())
        {
            mCommentEditText.setHint(StringUtil.getString(R.string.reply_hint_ellipsis));
        }
        else
        {
            mCommentEditText.setHint(StringUtil.getString(R.string.comment_hint_ellipsis));
        }

        this.draftComment.markForEdit(comment);

        if (comment.hasFileAttachment())
        {
            this.draftComment.setFileAsset(comment.getFirstFileAttachment());
            this.refreshFilePreview();
        } else if (comment.hasEmbeddedLink()) {
            this.draftComment.setEmbeddedLink(comment.getCommentData().embeddedLink);

            if (this.draftComment.getEmbeddedLink().isVideo()) {
                this.refreshVideoPreview();
            } else {
                this.refreshFilePreview();
            }
        } else if (comment.hasImageLink()) {
            this.draftComment.setImageAsset(AssetData.createImageAssetFromComment(comment));
            this.refreshImagePreview();
        }

        mCommentEditText.setMentionText(comment.getCommentData().text);
        mCommentEditText.setCursorToEnd();

        this.updatePhotoButtonTint();
        this.updateFileButtonTint();
        this.updatePostButton();
        showBottomContext(StringUtil.getString(R.string.editing_comment));


        this.pendingCommentPosition = this.feedCard.getContent().getCommentPosition(comment.getId());

        runWithDelay(() -> {
            this.focusAndScrollToComment(comment);
        }, 1000);

        this.draftComment.markClean();
    }

    /**
     * Continuation passed to checkDraftBeforeLeaving. It reruns the public entry point, which then
     * finds a reset, clean draft.
     */
    private void startAddingCommentDeferred()
    {
        this.startAddingComment();
    }

    private void startReplyToComment(long commentId)
    {
        this.startAddingComment(commentId);
    }

    private void startReplyDeferred(MemberMention mention, Comment comment)
    {
        this.startAddingComment(mention, comment);
    }

    private void startEditingCommentDeferred(Comment comment)
    {
        this.startEditingComment(comment);
    }

    private void focusAndScrollToComment(Comment comment)
    {
        this.mCommentEditText.requestFocus();
        AppUtil.showKeyboard(mCommentEditText);
        this.scrollToComment(comment.getId());
    }

    /**
     * Copies the mention markup into the draft just before posting. Success and failure go back
     * through handleCommentPosted and onPostCommentError.
     */
    private void deliverPendingResults()
    {
        LoadingDialog.showDark();

        draftComment.setMentions(mCommentEditText.getMentionsText());

        ContentProcessor.postComment(LoadingDialog.getInstance(), this.feedCard, this::handleCommentPosted, this::onPostCommentError);
    }

    private void handleCommentPosted(CommentData data)
    {
        this.onCommentPosted(data);
    }

    private void onPostCommentError(CommandError error)
    {
        this.onCommentPostFailed(error);
    }

    /**
     * Comments are fetched only when enabled, and cheers only for cards that are not lessons. The
     * flag is set after both start, so later view creations skip them.
     */
    private void runCachedUIActions()
    {
        if (this.commentsFetched)
        {
            return;
        }

        if (this.feedCard.areCommentsEnabled())
        {
            ContentProcessor.initialFetchComments(this, feedCard, commentId, this::onCommentsFetched, this::onCommentsFetchError);
        }

        if (!this.feedCard.isCourseLesson())
        {
            ContentProcessor.initialFetchCheers(this, feedCard, this::refreshCheers, FeedDetailFragment::logFetchError);
        }

        this.commentsFetched = true;
    }

    /**
     * Without a target comment the loading layout is removed here. With a target found at position
     * 0 or above, scrollToSelectedComment scrolls 100 ms later and removes it.
     */
    private void onCommentsFetched()
    {
        adapter.notifyDataSetChanged();

        if (commentId != null)
        {
            commentScrollPosition = this.feedCard.getContent().getCommentPosition(commentId);

            if (commentScrollPosition >= 0)
            {
                runWithDelay(this::scrollToSelectedComment, 100);
            }
        }
        else
        {
            ViewHelper.removeViews(mLoadingLayout);
        }
    }

    /**
     * Adds the header to turn the adapter position into a list position. It then places the row
     * 20% of the screen height below the top, for example 400 px on a 2000 px screen, and glows it
     * 100 ms later.
     */
    private void scrollToSelectedComment()
    {
        commentScrollPosition += 1; // One extra for feed card
        mContentListView.setSelectionFromTop(commentScrollPosition, (int)(Config.getScreenHeight() * 0.20f));
        runWithDelay(this::glowSelectedComment, 100);

        ViewHelper.removeViews(mLoadingLayout);
    }

    /**
     * The glow works only if the row view's tag holds its FeedCommentPopulator and the row is
     * visible.
     */
    private void glowSelectedComment()
    {
        View view = mContentListView.getVisibleViewByPosition(commentScrollPosition);

        if (view != null)
        {
            Object tag = view.getTag();

            if (tag instanceof FeedCommentPopulator)
            {
                ((FeedCommentPopulator) tag).selectionGlow();
            }
        }
    }

    private void onCommentsFetchError(CommandError error)
    {
        ViewHelper.removeViews(mLoadingLayout);
        Timber.d(error.getMessage());
    }

    private void refreshCheers()
    {
        adapter.updateCheerListView();
    }

    private static void logFetchError(CommandError error)
    {
        Timber.d(error.getMessage());
    }

    /**
     * After the post is blacklisted the screen goes back; on failure an error dialog is shown.
     */
    private void dismissFeed(FeedCard feedCard)
    {
        ContentProcessor.blacklistPost(this, feedCard,
                FeedDetailFragment::goBack,
                FeedDetailFragment::showBlacklistError);
    }

    private static void goBack()
    {
        MBApplication.getMainActivity().onBackPressed();
    }

    private static void showBlacklistError(CommandError cmdError)
    {
        DialogHelper.showErrorDialog(cmdError.getMessage());
    }

    /**
     * The dark loading dialog stays up until delete succeeds or fails; both paths close it.
     */
    private void deletePost(FeedCard feedCard)
    {
        LoadingDialog.showDark();

        ContentProcessor.deletePost(this, feedCard, FeedDetailFragment::onPostDeleted, FeedDetailFragment::showDeleteError);
    }

    private static void onPostDeleted()
    {
        LoadingDialog.close();
        MBApplication.getMainActivity().onBackPressed();
    }

    private static void showDeleteError(CommandError cmdError)
    {
        DialogHelper.showErrorDialog(cmdError.getMessage());
        LoadingDialog.close();
    }

    /**
     * Returns early while the views are not bound. Blank text is stored as an empty string. A
     * pending link is resolved only when no image or pending file would block a preview. The draft
     * is then marked dirty and the buttons are refreshed.
     */
    private void updateViewNow()
    {
        if (mCommentEditText == null)
        {
            return;
        }

        if (mCommentEditText.isBlank())
        {
            draftComment.updateContent("");
        }
        else
        {
            draftComment.updateContent(mCommentEditText.getText().toString());
        }

        if (!draftComment.hasImage() && !draftComment.hasPendingFile() && draftComment.hasPendingLink())
        {
            this.linkResolver.beginResolveLink(draftComment.getPendingLink());
        }

        draftComment.markDirty();

        this.updatePhotoButtonTint();
        this.updateFileButtonTint();
        this.updatePostButton();
    }

    private void updatePhotoButtonTint()
    {
        if (hasAttachments())
        {
            ColorPainter.paint(mPhotoButton, R.color.grey_3);
        }
        else
        {
            ColorPainter.paint(mPhotoButton, R.color.white);
        }
    }

    private void updateFileButtonTint()
    {
        if (hasAttachments())
        {
            ColorPainter.paint(mFileButton, R.color.grey_3);
        }
        else
        {
            ColorPainter.paint(mFileButton, R.color.white);
        }
    }

    /**
     * Label is save while editing, post otherwise. The button slides out when there is nothing to
     * post: blank text and no image, file or link. It slides in only when it is currently hidden.
     */
    private void updatePostButton()
    {
        mPostButton.setText(this.draftComment.isEditing() ? StringUtil.getString(R.string.save) : StringUtil.getString(R.string.post));

        if (mCommentEditText.isBlank() && !draftComment.hasImage() && !draftComment.hasFile() && !draftComment.hasEmbeddedLink())
        {
            AnimationHelper.runAnimation(mPostButton, this::hidePostButton, R.anim.slide_out_left, 200L);
        }
        else if (!ViewHelper.isViewVisible(mPostButton))
        {
            AnimationHelper.runAnimation(mPostButton, RxUtil.getEmptyAction(), R.anim.slide_in_right, 200L);
        }
    }

    private void hidePostButton()
    {
        ViewHelper.removeViews(mPostButton);
    }

    /**
     * Clears every attachment from the draft and hides all three preview layouts. updateViewNow
     * then refreshes the tints and the post button.
     */
    protected void removeMedia()
    {
        this.draftComment.removeAllMedia();
        this.draftComment.markDirty();
        ViewHelper.removeViews(mCommentImageLayout, mPreviewLayout, mCommentVideoLinkLayout);

        this.updateViewNow();
    }

    private void refreshImagePreview()
    {
        if (!this.draftComment.hasImageAsset())
        {
            return;
        }

        ViewHelper.showViews(mCommentImageLayout);

        mCommentImage.load(this.draftComment.getImageAssetUrl());

        mRemoveImageButton.bringToFront();
    }

    /**
     * One layout serves both files and link previews, and a pending file takes priority. A file
     * shows the icon, name and download label at the shorter height, centered vertically. A link
     * shows image, title, description and source at the taller height, without vertical centering.
     */
    private void refreshFilePreview()
    {
        if (!this.draftComment.hasPendingFile() && !this.draftComment.hasEmbeddedLink())
        {
            return;
        }

        boolean hasFile = this.draftComment.hasPendingFile();

        ViewHelper.removeViews(mPreviewImage, mPreviewIcon);
        ViewHelper.showViews(mPreviewLayout);

        ViewHelper.toggleViews(!hasFile, mPreviewSourceIcon, mPreviewSourceText);

        int height = hasFile ? FILE_LAYOUT_HEIGHT : LINK_LAYOUT_HEIGHT;
        ViewHelper.alterViewDimensions(mPreviewLayout, null, height);

        RelativeLayout.LayoutParams paramsAlignParent = (RelativeLayout.LayoutParams)mPreviewTextLayout.getLayoutParams();

        if (hasFile)
        {
            paramsAlignParent.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        else
        {
            paramsAlignParent.removeRule(RelativeLayout.CENTER_VERTICAL);
        }

        mPreviewTextLayout.setLayoutParams(paramsAlignParent);

        if (hasFile)
        {
            ViewHelper.showViews(mPreviewIcon);
            mPreviewIcon.setImageResource(R.drawable.file_default_32);
            ColorPainter.paintColor(mPreviewIcon, Community.current().getSecondaryColor());
            mPreviewTitle.setText(this.draftComment.getPendingFile().getFilename());
            mPreviewContent.setText(R.string.tap_to_download_uppercase);
        }
        else
        {
            ViewHelper.showViews(mPreviewImage);

            EmbeddedLinkData linkData = this.draftComment.getEmbeddedLink();
            mPreviewImage.load(linkData.imageUrl);
            mPreviewTitle.setText(linkData.title);
            mPreviewContent.setText(linkData.description);
            mPreviewSourceIcon.load(linkData.faviconUrl);
            mPreviewSourceText.setText(linkData.providerName);
            mPreviewRemoveButton.bringToFront();
        }
    }

    /**
     * Video links show only their thumbnail, with the remove button kept above it.
     */
    private void refreshVideoPreview()
    {
        if (!this.draftComment.hasEmbeddedLink())
        {
            return;
        }

        ViewHelper.showViews(mCommentVideoLinkLayout);

        mCommentVideoLinkImage.load(this.draftComment.getEmbeddedLink().imageUrl);

        mRemoveVideoButton.bringToFront();
    }

    /**
     * Shows the context bar and fades in its text and cancel icon over 300 ms.
     */
    private void showBottomContext(String text)
    {
        ViewHelper.showViews(mBottomContextLayout);

        AnimationHelper.fadeIn(300L,
                new View[]{mBottomContextText, mBottomContextCancel});

        mBottomContextText.setText(text);
    }

    private void scheduleHideKeyboard()
    {
        runWithDelay(this::clearCommentFocus, 100L);
    }

    private void clearCommentFocus()
    {
        mCommentEditText.clearFocus();

        AppUtil.hideKeyboard(mCommentEditText);
    }

    /**
     * Index is the last adapter row plus the header count: 4 rows and one header select list
     * position 4.
     */
    private void scrollToBottom()
    {
        if (mContentListView == null)
        {
            return;
        }

        Timber.v("Scrolling To Bottom...");
        int index = adapter.getCount() - 1 + mContentListView.getHeaderViewsCount();
        mContentListView.setSelection(index);
    }

    /**
     * Returns true when a dirty draft needs a decision; the caller must stop there. The dialog
     * either discards and runs onContinue, or keeps the draft and refocuses the field. On false
     * the composer has already been reset, so callers start empty.
     */
    private boolean checkDraftBeforeLeaving(MNAction onContinue)
    {
        if (draftComment.isDirty())
        {
            DialogHelper.showSaveCommentDraftDialog(() -> this.discardAndRun(onContinue),
                    this::scheduleRefocus);

            return true;
        }

        resetComposer();

        return false;
    }

    /**
     * Resets before running the action, so the rerun sees a clean draft. The field is refocused 1
     * s later.
     */
    private void discardAndRun(MNAction onContinue)
    {
        this.resetComposer();

        if (onContinue != null)
        {
            onContinue.run();
        }

        runWithDelay(this::refocusAfterDelay, 1000L);
    }

    private void refocusAfterDelay()
    {
        mCommentEditText.requestFocus();
        AppUtil.showKeyboard(mCommentEditText);
    }

    private void scheduleRefocus()
    {
        runWithDelay(this::refocusCommentEditor, 1000L);
    }

    private void refocusCommentEditor()
    {
        mCommentEditText.requestFocus();
        AppUtil.showKeyboard(mCommentEditText);
    }

    /**
     * removeMedia and setText both go through updateViewNow and mark the draft dirty.
     * draftComment.reset runs after them, so it is the last change to the draft. The context bar
     * is prepared for the next fade-in, then hidden.
     */
    private void resetComposer()
    {
        this.removeMedia();
        mCommentEditText.setText("");
        mCommentEditText.setHint(StringUtil.getString(R.string.comment_hint_ellipsis));
        mCommentEditText.clearFocus();

        draftComment.reset();

        AnimationHelper.fadeInSetup(mBottomContextText);
        AnimationHelper.fadeInSetup(mBottomContextCancel);

        ViewHelper.removeViews(mBottomContextLayout);
    }

    /**
     * Any image, file or embedded link counts. While one is present, the photo and file buttons
     * are tinted grey.
     */
    private boolean hasAttachments()
    {
        return draftComment.hasImage() || draftComment.hasFile() || draftComment.hasEmbeddedLink();
    }
}
