/*
 * Fills one article card layout in one of two modes chosen by cardSize: 1 builds a detail view,
 * and any other value builds a compact feed card. The detail view renders the full HTML in a new
 * WebView. For course lessons and sections it records progress with CourseHelper and then builds
 * navigation in courseProgressContainer from the related posts returned by NetworkPresenter. The
 * compact card shows plain text, a header image and the action bar, and opens the card when
 * clicked. populate must run first, because every other path reads mCard, mFragment and
 * mFeedCardModel. The showErrorCompletingLesson flag and videoProgressMap carry state between
 * asynchronous callbacks and later rebuilds.
 */
package com.syrino.android.views.populators;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.contexts.MediaActivity;
import com.syrino.android.models.component.content.detail.ActionCardModel;
import com.syrino.android.models.component.content.detail.PostNavigationCardModel;
import com.syrino.android.models.component.generic.HtmlModel;
import com.syrino.android.models.component.generic.TextModel;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.VideoConfig;
import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.data.VideoStatus;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.MorePostsData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.VideoProgressData;
import com.syrino.android.models.json.data.webui.JSVideoSourceData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.presenters.video.VideoTracker;
import com.syrino.android.views.component.content.detail.ActionCardComponent;
import com.syrino.android.views.component.content.detail.PostNavigationCardComponent;
import com.syrino.android.views.component.content.feed.ActionBarComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.HtmlComponent;
import com.syrino.android.views.component.generic.PlaceholderComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SimpleContainerView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Reuses one set of child views across populate calls, so each call resets alpha, visibility,
 * margins and listeners that an earlier card may have changed.
 */
public class ArticleViewPopulator extends BaseFeedPopulator
{

    /**
     * Null until the first detail-mode populate. Each later detail populate destroys it and
     * replaces it with a new instance.
     */
    private WebView webView;
    /**
     * Read only by populateNavigation. When true, the next rebuild shows a reload card instead of
     * handling the completion criteria, which stops a failed "visited" completion from being
     * retried automatically on every rebuild.
     */
    private boolean showErrorCompletingLesson;
    /**
     * Shows location and date, and only for cards that are not course lessons.
     */
    private TextComponent infoComponent;
    private RelativeLayout rootLayout;
    private RelativeLayout articleLayout;
    private View imageUnderlayer;
    private AsyncImageView backgroundImageView;
    private ImageView playButton;
    private CustomTextView titleTextView;
    private CustomTextView contentTextView;
    private SimpleContainerView courseProgressContainer;
    private ActionBarComponent actionBarComponent;
    private FeedProfilePopulator topPopulator;
    private FeedTagLayoutPopulator tagPopulator;
    /**
     * Unlike the top populator, this one is built here from bottom_detail_layout and is used only
     * in detail mode.
     */
    private FeedProfilePopulator bottomPopulator;
    /**
     * Saved playback per video id for the current post. It stays null until the async load answers
     * or updateVideoProgressMap first runs.
     */
    private Map<Integer, VideoProgressData> videoProgressMap;

    @Override
    public int getColorId()
    {
        return 0;
    }

    /**
     * Requires rootLayout to contain article_layout, because that lookup is dereferenced at once
     * for every other child lookup.
     */
    public ArticleViewPopulator(RelativeLayout rootLayout,
                                FeedProfilePopulator topPopulator,
                                FeedTagLayoutPopulator tagPopulator,
                                ActionBarComponent actionBarComponent)
    {
        this.infoComponent = new TextComponent(new TextModel());
        this.rootLayout = rootLayout;
        this.articleLayout = rootLayout.findViewById(R.id.article_layout);
        this.imageUnderlayer = articleLayout.findViewById(R.id.imageview_underlayer);
        this.backgroundImageView = articleLayout.findViewById(R.id.article_bg_image_view);
        this.playButton = articleLayout.findViewById(R.id.play_button);
        this.titleTextView = articleLayout.findViewById(R.id.article_title_textview);
        this.contentTextView = articleLayout.findViewById(R.id.article_content_textview);
        this.courseProgressContainer = articleLayout.findViewById(R.id.course_progress_container);
        this.actionBarComponent = actionBarComponent;
        this.topPopulator = topPopulator;
        this.tagPopulator = tagPopulator;
        this.bottomPopulator = new FeedProfilePopulator((LinearLayout) articleLayout.findViewById(R.id.bottom_detail_layout));
        this.infoComponent.attachRootView(articleLayout.findViewById(R.id.article_info_layout));
    }

    @Override
    public void show()
    {
        ViewHelper.showViews(articleLayout);
    }

    @Override
    public void hide()
    {
        ViewHelper.removeViews(articleLayout);
    }

    /**
     * cardSize 1 means detail. Every other value means compact, and 0 also dims the header image
     * and reserves room above the action bar for the info line.
     */
    public void populate(MBFragment fragment, FeedCard card, int cardSize)
    {
        // These fields must be set before setupWebView, which reads mCard for the HTML and base
        // URL.
        mCard = card;
        mFeedCardModel = new FeedCardModel(card, fragment);
        mFragment = fragment;

        if (cardSize == 1) {
            rootLayout.setLayoutParams(ViewHelper.getViewLayoutParams(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewHelper.removeViews(contentTextView);
            setupWebView(fragment, cardSize);
            RelativeLayout.LayoutParams courseProgressParams = (RelativeLayout.LayoutParams) courseProgressContainer.getLayoutParams();
            // Depends on setupWebView having already given the new WebView the
            // article_content_webview id.
            courseProgressParams.addRule(RelativeLayout.BELOW, R.id.article_content_webview);
            courseProgressContainer.setLayoutParams(courseProgressParams);
            topPopulator.populateTop(fragment, card, cardSize);
        } else {
            // In compact mode, the top margin of the tag layout depends on the image. With an
            // image it sits 228dp down, below the header picture. Without one it sits 8dp below
            // profile_layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (card.isImageAvailable()) {
                rootLayout.setLayoutParams(ViewHelper.getViewLayoutParams(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_228dp), 0, 0);
            } else {
                rootLayout.setLayoutParams(ViewHelper.getViewLayoutParams(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp),ViewHelper.getDimen(R.dimen.pixel_8dp), 0, 0);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.profile_layout);
            }
            this.tagPopulator.setLayoutParams(layoutParams);
            ViewHelper.showViews(contentTextView);
            ViewHelper.removeViews(webView);
            // Clicking anywhere on the compact card opens it through ContentController.
            articleLayout.setOnClickListener(v -> openCard(card, v));
            contentTextView.setText(this.mCard.getArticleSimpleText());
            topPopulator.populateTop(fragment, card, cardSize);
        }

        rootLayout.setBackgroundColor(ViewHelper.getColor(R.color.white));
        // Detail mode clears any earlier bitmap and shows white. Compact cards with an empty image
        // URL hide the image, its underlayer and the play button. Otherwise the article image
        // loads over a grey placeholder, and the play button shows only for header videos.
        if (cardSize == 1) {
            backgroundImageView.setImageBitmap(null);
            backgroundImageView.setBackgroundColor(ViewHelper.getColor(R.color.white));
        } else if (card.getImageUrl().isEmpty()) {
            ViewHelper.removeViews(backgroundImageView, imageUnderlayer, playButton);
        } else {
            ViewHelper.showViews(backgroundImageView, imageUnderlayer);
            ViewHelper.toggleViews(card.hasHeaderVideo(), playButton);
            backgroundImageView.setBackgroundColor(Color.TRANSPARENT);
            backgroundImageView.load(card.getArticleImageUrl(), R.color.grey_4);
            // Alpha is reset to 1 on every load, because a reused view may still hold the 0.6
            // dimming from an earlier size-0 card.
            backgroundImageView.setAlpha(1f);
            if (cardSize == 0) {
                backgroundImageView.setAlpha(0.6f);
            }
        }

        // Detail titles use 28dp text and compact titles use 20dp. Only compact titles get a click
        // listener that opens the card.
        if (cardSize == 1) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_28dp));
        } else {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_20dp));
            titleTextView.setOnClickListener(v -> openCardFromTitle(card, v));
        }
        titleTextView.setTextAsHtml(card.getPostTitle());

        ViewHelper.showViews(articleLayout);

        // Tags are hidden only for course lessons shown in detail mode.
        if (this.mCard.isCourseLesson() && cardSize == 1) {
            this.tagPopulator.hide();
        } else {
            this.tagPopulator.show();
            this.tagPopulator.populate(fragment, card);
        }


        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Holds a dimension resource id, not pixels. It is turned into pixels by getDimen further
        // down.
        int topMargin = R.dimen.pixel_120dp;
        if (cardSize == 1) {
            actionBarComponent.toggleShowRemove(false);
            if (card.isCourseLesson() || card.isCourseSection()) {
                // The placeholder fills the progress area while the "viewed" call runs.
                // populateNavigation clears it later, because it starts with removeAllViews.
                courseProgressContainer.addComponent(new PlaceholderComponent()
                        .setStyle(2));
                // Whether recording "viewed" succeeds or fails, both callbacks reload the
                // navigation.
                CourseHelper.markProgress(mFragment, card.getCourseId(), card.getPostId(), "viewed", () -> reloadPosts(card), r -> refreshAfterProgress(card, r));
            }
            this.bottomPopulator.show();
            this.bottomPopulator.populateForArticleBottom(fragment, card);
            titleLayoutParams.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_120dp), ViewHelper.getDimen(R.dimen.pixel_20dp), 0);
        } else {
            // The compact action bar is bound to this card's new model. It uses style 1 when the
            // card asks for a dark bottom bar, and 0 otherwise.
            actionBarComponent.toggleShowRemove(true);
            actionBarComponent.getModel().setFeedCardModel(mFeedCardModel);
            actionBarComponent.setStyle(card.shouldShowBottomBarDarkMode() ? 1 : 0);
            actionBarComponent.renderAndPopulate();
            // The compact title margin is 260dp when the card has an image. Without one it is
            // 120dp if the action text is empty, and 150dp otherwise.
            int margin = ViewHelper.getDimen(R.dimen.pixel_260dp);
            if (!card.isImageAvailable()) {
                margin = ViewHelper.getDimen(card.getActionText().isEmpty() ? topMargin : R.dimen.pixel_150dp);
            }
            titleLayoutParams.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), margin, ViewHelper.getDimen(R.dimen.pixel_20dp), 0);
        }
        titleTextView.setLayoutParams(titleLayoutParams);

        // For lessons, the info line is removed and the bottom section is anchored below the
        // course progress container. The rule is added to the existing params.
        if (this.mCard.isCourseLesson()) {
            infoComponent.removeView();
            RelativeLayout.LayoutParams bottomPopulatorLayoutParams = (RelativeLayout.LayoutParams) this.bottomPopulator.mParentLayout.getLayoutParams();
            bottomPopulatorLayoutParams.addRule(RelativeLayout.BELOW, R.id.course_progress_container);
            this.bottomPopulator.setLayoutParams(bottomPopulatorLayoutParams);
        } else {
            infoComponent.showView();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int bottomMargin = 0;
            // For size 0 the info line gets a bottom margin equal to the action bar height plus
            // 8dp, so the overlaid bar does not cover it.
            if (cardSize == 0) {
                bottomMargin = ViewHelper.getDimen(R.dimen.action_bar_height) + ViewHelper.getDimen(R.dimen.pixel_8dp);
            }
            // In detail mode the info line sits below the web view with no right margin. In
            // compact mode it sits below the text view with 20dp on both sides.
            if (cardSize == 1) {
                layoutParams.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_5dp), 0, bottomMargin);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.article_content_webview);
            } else {
                layoutParams.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_5dp), ViewHelper.getDimen(R.dimen.pixel_20dp), bottomMargin);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.article_content_textview);
            }
            infoComponent.getRootView().setLayoutParams(layoutParams);

            mFeedCardModel.setupLegacyLocationAndDate(infoComponent, cardSize);
        }

    }

    /**
     * The clicked view is unused, and this behaves the same as openCardFromTitle.
     */
    private static void openCard(FeedCard card, View v)
    {
        ContentController.selectCard(card).go();
    }

    private static void openCardFromTitle(FeedCard card, View v)
    {
        ContentController.selectCard(card).go();
    }

    /**
     * Callback for a successful "viewed" mark. It rebuilds navigation so the new progress shows
     * up.
     */
    private void reloadPosts(FeedCard card)
    {
        loadMorePosts(card);
    }

    /**
     * Callback for a failed "viewed" mark. The result is ignored and navigation is still rebuilt.
     */
    private void refreshAfterProgress(FeedCard card, Object object)
    {
        loadMorePosts(card);
    }

    /**
     * Takes effect only on the next populateNavigation rebuild.
     */
    public void setShouldShowErrorCompletingLesson(boolean shouldShow)
    {
        showErrorCompletingLesson = shouldShow;
    }

    /**
     * The old WebView is removed and destroyed before a new one is made, so repeated detail
     * populates never stack web views in articleLayout.
     */
    private void setupWebView(MBFragment fragment, int cardSize)
    {
        if (webView != null) {
            articleLayout.removeView(webView);
            webView.destroy();
        }
        // The fixed id lets the RelativeLayout BELOW rules in populate anchor to whichever WebView
        // is current.
        webView = new WebView(fragment.getContext());
        webView.setId(R.id.article_content_webview);
        articleLayout.addView(webView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ViewHelper.getDimen(R.dimen.pixel_18dp), ViewHelper.getDimen(R.dimen.pixel_10dp), ViewHelper.getDimen(R.dimen.pixel_18dp), 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.article_title_textview);
        webView.setLayoutParams(layoutParams);
        // Using the card link as the base URL lets relative links and assets in the article HTML
        // resolve against the post page.
        HtmlModel htmlModel = new HtmlModel()
                .setJSEnabled(true)
                .setBaseUrl(mCard.getLink())
                .setHtml(mCard.getArticleFullText())
                .setMimeTextHtml()
                .setTextEncodingUtf8()
                .setScrollType(0);
        HtmlComponent htmlComponent = new HtmlComponent(htmlModel);
        htmlComponent.setCustomUrlRequestHandler(url -> openUrl(url));
        htmlComponent.attachRootView(webView, fragment.getLayoutInflater());
        // This load is asynchronous, so a video tapped before it answers starts without a cue
        // position.
        loadVideoProgress();
        htmlComponent.setOpenVideoHandler(data -> playVideo(fragment, data));
        htmlComponent.renderAndPopulate();
    }

    private static void openUrl(String url)
    {
        UrlUtil.handleUrl(url);
    }

    /**
     * For lesson cards, the completion trigger percent comes from the current course state of the
     * card's space. A saved position, when the map has this video, becomes the start cue.
     */
    private void playVideo(MBFragment fragment, JSVideoSourceData data)
    {
        Timber.d("Video Link Clicked: %s", data);
        VideoSource source = VideoSource.createFromCard(mCard, data);
        VideoConfig videoConfig = new VideoConfig();
        if (mCard.isCourseLesson()) {
            videoConfig.setCompleteTrigger(AppModel.getInstance().getCurrentCourseState(mCard.getSpaceId()).getSpaceInfo().getVideoProgressTriggerPercent());
        }
        if (videoProgressMap != null  && videoProgressMap.containsKey(source.getVideoId())) {
            videoConfig.setCueTo(videoProgressMap.get(source.getVideoId()).positionSeconds);
        }
        String requestId = MediaActivity.openVideo(source, videoConfig);
        // The request id returned for the opened video is kept as a temporary field on the
        // fragment model.
        fragment.getFragmentModel().attachTemporaryField("field:request_id", requestId);
    }

    /**
     * Load errors are dropped by the empty consumer, which leaves the map unchanged.
     */
    private void loadVideoProgress() {
        VideoTracker.getVideoProgressMap(mCard.getPostId(), this::setVideoProgressMap, RxUtil.getEmptyConsumer());
    }

    /**
     * Replaces the whole map, including any entries that updateVideoProgressMap added before the
     * load answered.
     */
    private void setVideoProgressMap(Map<Integer, VideoProgressData> map) {
        videoProgressMap = map;
    }

    /**
     * Merges one playback status into the map. An existing entry is updated in place. A new entry
     * gets this post's id and the video id. For example, a status with playhead 42 makes the next
     * playVideo for that video cue to 42.
     */
    public void updateVideoProgressMap(VideoStatus progress) {
        VideoProgressData videoProgressData = new VideoProgressData();
        if (videoProgressMap == null) {
            videoProgressMap = new HashMap<>();
        }
        if (videoProgressMap.containsKey(progress.getSource().getVideoId())) {
            videoProgressData = videoProgressMap.get(progress.getSource().getVideoId());
        } else {
            videoProgressData.postId = mCard.getPostId();
            videoProgressData.videoId = progress.getSource().getVideoId();
        }
        videoProgressData.percentageComplete = progress.getPercentWatched();
        videoProgressData.positionSeconds = progress.getPlayhead();
        videoProgressMap.put(progress.getSource().getVideoId(), videoProgressData);
    }

    /**
     * courseId is read from mCard when the call is made. Success rebuilds the navigation, and
     * failure clears it.
     */
    private void loadMorePosts(FeedCard card)
    {
        long courseId = mCard.getCourseId();
        NetworkPresenter.getMorePosts(mFragment, mCard.getPostId(), morePostsData -> populateNavigation(courseId, card, morePostsData), e -> clearNavigation(e));
    }

    /**
     * The post held in otherPosts.next is stored in currentPost. Every part of this method treats
     * it as the post to link to next, and an empty one means there is none.
     */
    private void populateNavigation(long courseId, FeedCard card, MorePostsData otherPosts)
    {
        PostData currentPost = otherPosts.next;

        // The container is rebuilt from scratch each time, which removes the placeholder and any
        // earlier cards.
        courseProgressContainer.removeAllViews();

        PostNavigationCardModel postNavigationCardComponent = new PostNavigationCardModel();
        PostNavigationCardComponent component = new PostNavigationCardComponent(postNavigationCardComponent);
        // The completion card appears only for users who are not the space host, and only when the
        // card has a "visited", "button" or "video" completion criterion.
        boolean shouldShowCurrentPost = !CourseHelper.getState(courseId).getSpaceInfo().isHost()
                && mCard.hasAnyCompletionCriteria("visited", "button", "video");
        if (shouldShowCurrentPost) {
            courseProgressContainer.addComponent(DividerComponent.spaceDivider10dp());
            boolean isCompleted = CourseHelper.isCompleted(mCard.getCourseId(), mCard.getPostId());
            ActionCardModel actionCardModel = new ActionCardModel()
                    .setTitleText(CourseHelper.getActionCardTitle(courseId, mCard, currentPost))
                    .setSubTitleText(CourseHelper.getActionCardSubTitle(courseId, mCard, currentPost))
                    .setHasDivider(!currentPost.isEmpty());
            ActionCardComponent actionCardComponent = new ActionCardComponent(actionCardModel)
                    .setStyle(1)
                    .setSpaceColor(AppModel.getInstance().getCurrentCourseState(courseId).getSpaceInfo());
            // A completed lesson with no next post gets a disabled check-mark button. With a next
            // post, the card switches to its lesson-completed state for that post.
            if (isCompleted) {
                if (currentPost.isEmpty()) {
                    actionCardModel.setButtonImage(R.drawable.check_breakout_circle_24);
                    actionCardModel.markDisabled();
                } else {
                    actionCardModel.setStateLessonCompleted(courseId, card, currentPost);
                }
            } else {
                // When not completed, a recorded failure shows the reload card. Otherwise
                // "visited" completes at once, "video" shows a stopwatch with no button, and any
                // other criterion gets a button whose text comes from CourseHelper.
                if (showErrorCompletingLesson) {
                    showReloadButton(actionCardComponent);
                } else {
                    switch (mCard.getCompletionCriteria()) {
                        case "visited":
                            // Both callbacks rebuild navigation. On success the card shows as
                            // completed. On failure the error flag switches to the reload card
                            // instead of marking again.
                            CourseHelper.markProgress(mFragment, courseId, mCard.getPostId(), "completed", this::onCompletionMarked, this::onCompletionError);
                            break;
                        case "video": {
                            actionCardModel.setPictureResId(R.drawable.stopwatch_24);
                            actionCardModel.removeButton();
                            actionCardComponent.setPictureStyle(1);
                            break;
                        }
                        default:
                            String buttonText = CourseHelper.getActionCardButtonText(courseId, card.getPost().postData);
                            actionCardModel.setButtonText(buttonText);
                    }
                }
            }

            // In the error state the reload card sets its own click listener, so this one is
            // skipped.
            if (!isCompleted && !showErrorCompletingLesson) {
                actionCardComponent.setOnClickListener(clickedComponent -> completeActionCard(actionCardModel, courseId, actionCardComponent, clickedComponent));
            }
            // A card with a blank title and a blank subtitle is dropped, but its spacer divider
            // stays.
            if (StringUtils.isNotBlank(actionCardModel.getTitleText()) || StringUtils.isNotBlank(actionCardModel.getSubTitleText())) {
                courseProgressContainer.addComponent(actionCardComponent);
            }
        }

        // The next-post link gets a 20dp spacer above it and a 20dp bottom body margin.
        if (!currentPost.isEmpty()) {
            courseProgressContainer.addComponent(DividerComponent.spaceDivider20dp());
            bindPostCard(postNavigationCardComponent, component, courseId, currentPost);
            courseProgressContainer.addComponent(component);
            courseProgressContainer.withBodyMargins(null, null, ViewHelper.getDimen(R.dimen.pixel_20dp), null);
        }

        // When neither card applies, the container is emptied. Otherwise it gets a trailing 20dp
        // spacer.
        if (!shouldShowCurrentPost && currentPost.isEmpty()) {
            courseProgressContainer.removeAllViews();
        } else {
            courseProgressContainer.addComponent(DividerComponent.spaceDivider20dp());
        }
    }

    /**
     * Success path of the automatic "visited" completion. It closes the loading dialog, clears the
     * error flag and rebuilds the navigation.
     */
    private void onCompletionMarked()
    {
        LoadingDialog.close();
        setShouldShowErrorCompletingLesson(false);
        loadMorePosts(mCard);
    }

    /**
     * Failure path of the automatic completion. Setting the flag makes the rebuild show the reload
     * card.
     */
    private void onCompletionError(Object ignored)
    {
        LoadingDialog.close();
        setShouldShowErrorCompletingLesson(true);
        loadMorePosts(mCard);
    }

    /**
     * Handles a tap on the completion card. The model shows as busy until one of the two callbacks
     * returns it to idle.
     */
    private void completeActionCard(ActionCardModel actionCardModel,
                                    long courseId,
                                    ActionCardComponent actionCardComponent,
                                    ActionCardComponent clickedComponent)
    {
        actionCardModel.markBusy();
        CourseHelper.markProgress(mFragment, courseId, mCard.getPostId(), "completed", () -> onActionCardCompleted(actionCardModel, actionCardComponent), result -> onActionCardError(actionCardModel, result));
    }

    /**
     * Shows the completed state at once, by marking the model dirty before re-rendering. It then
     * rebuilds the navigation after 1000ms.
     */
    private void onActionCardCompleted(ActionCardModel actionCardModel, ActionCardComponent actionCardComponent)
    {
        setShouldShowErrorCompletingLesson(false);
        actionCardModel.markIdle();
        actionCardModel.setButtonImage(R.drawable.check_breakout_circle_24);
        actionCardModel.markDisabled();
        actionCardModel.markDirty();
        actionCardComponent.renderAndPopulate();

        mFragment.runWithDelay(this::reloadPosts, 1000L);
    }

    /**
     * Parameterless overload so runWithDelay can take a method reference. It always reloads for
     * mCard.
     */
    private void reloadPosts()
    {
        loadMorePosts(mCard);
    }

    /**
     * Returns the card to idle and sets the error flag, so the immediate rebuild replaces the card
     * with the reload version.
     */
    private void onActionCardError(ActionCardModel actionCardModel, Object result)
    {
        actionCardModel.markIdle();
        setShouldShowErrorCompletingLesson(true);
        loadMorePosts(mCard);
    }

    /**
     * On failure the whole progress area is cleared, including the placeholder, and the error
     * itself is not used.
     */
    private void clearNavigation(CommandError error)
    {
        courseProgressContainer.removeAllViews();
    }

    /**
     * Locked posts use style 3 and get no click listener. Unlocked posts use style 1 and open on
     * click.
     */
    private void bindPostCard(PostNavigationCardModel postNavigationCardModel,
                              PostNavigationCardComponent postNavigationCardComponent,
                              long courseId,
                              PostData otherPost)
    {
        postNavigationCardModel
                .setImageUrl(otherPost.mainImageUrl)
                .setContextTitle(otherPost.contextTitle)
                .setPostTitle(otherPost.title);
        if (CourseHelper.isLocked(courseId, otherPost.id)) {
            postNavigationCardComponent.setStyle(3);
        } else {
            postNavigationCardComponent.setStyle(1);
            postNavigationCardComponent.setOnClickListener(view -> openPost(postNavigationCardModel, otherPost, view));
        }
    }

    /**
     * Busy state lasts until the open succeeds, then clears after a further 200ms. On error it
     * clears right after the error dialog is shown.
     */
    private void openPost(PostNavigationCardModel postNavigationCardModel,
                          PostData otherPost,
                          PostNavigationCardComponent clickedComponent)
    {
        postNavigationCardModel.markBusy();
        ContentController
                .selectPostId(otherPost.id)
                .withSuccessHandler(() -> scheduleModelReset(postNavigationCardModel))
                .withErrorHandler(e -> showPostError(postNavigationCardModel, e))
                .go();
    }

    private void scheduleModelReset(PostNavigationCardModel model) {
        mFragment.runWithDelay(() -> markModelIdle(model), 200L);
    }

    private static void markModelIdle(PostNavigationCardModel model)
    {
        model.markIdle();
    }

    private static void showPostError(PostNavigationCardModel model, CommandError e)
    {
        DialogHelper.showErrorDialog(e.getMessage());
        model.markIdle();
    }

    /**
     * Rewrites the existing card in place with the reload title and button and no subtitle. The
     * new listener retries the completion. markDirty comes before the render so the changes are
     * drawn.
     */
    private void showReloadButton(ActionCardComponent component)
    {
        final ActionCardModel model = component.getModel();
        model.setTitleText(StringUtil.getString(R.string.something_went_wrong_reload));
        model.removeSubtitle();
        model.setButtonText(R.string.reload);
        component.setOnClickListener(clickedComponent -> retryCompletion(model, clickedComponent));
        model.markDirty();
        component.renderAndPopulate();
    }

    /**
     * Success clears the flag and rebuilds navigation 3000ms later. Failure only returns the card
     * to idle and sets the flag, so the reload card stays up for another try.
     */
    private void retryCompletion(ActionCardModel model, ActionCardComponent component)
    {
        model.markBusy();
        CourseHelper.markProgress(mFragment, mCard.getCourseId(), mCard.getPostId(), "completed", () -> scheduleActionCardReset(model), result -> onRetryError(model, result));
    }

    private void scheduleActionCardReset(ActionCardModel model)
    {
        setShouldShowErrorCompletingLesson(false);
        mFragment.runWithDelay(() -> markActionCardIdle(model), 3000L);
    }

    private void markActionCardIdle(ActionCardModel model)
    {
        model.markIdle();
        loadMorePosts(mCard);
    }

    private void onRetryError(ActionCardModel model, Object result)
    {
        model.markIdle();
        setShouldShowErrorCompletingLesson(true);
    }
}
