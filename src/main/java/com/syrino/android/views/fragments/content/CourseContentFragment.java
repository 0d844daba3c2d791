/*
 * Shows a course overview or a course section post as a column of components: header, instructor
 * attribution, title, HTML body, an optional join button, previews of child posts and, for
 * sections, cards leading to the next post. onCreateView restores the card and course state, and
 * onSetupComponents builds the tree with placeholders and then marks the post as viewed. Each
 * progress callback calls refreshCourse, which starts four independent loads: the card itself,
 * video positions, child posts and the next-post data. Their results swap placeholders for real
 * components, and updateEmptyState shows an unavailable message when neither list has content.
 * Stored video positions cue videos opened from the HTML body, and a completed playback triggers
 * another refresh.
 */
package com.syrino.android.views.fragments.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.contexts.MediaActivity;
import com.syrino.android.models.component.content.detail.ActionCardModel;
import com.syrino.android.models.component.content.detail.PostNavigationCardModel;
import com.syrino.android.models.component.content.detail.PostPreviewCardModel;
import com.syrino.android.models.component.content.shared.AttributionTitleModel;
import com.syrino.android.models.component.generic.ButtonModel;
import com.syrino.android.models.component.generic.HtmlModel;
import com.syrino.android.models.component.generic.TextModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.VideoConfig;
import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.data.VideoStatus;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.MorePostsData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.UserData;
import com.syrino.android.models.json.data.VideoProgressData;
import com.syrino.android.models.json.data.webui.JSVideoSourceData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.ToastUtil;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.presenters.video.VideoTracker;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.component.ComponentGroup;
import com.syrino.android.views.component.content.detail.ActionCardComponent;
import com.syrino.android.views.component.content.detail.PostNavigationCardComponent;
import com.syrino.android.views.component.content.detail.PostPreviewCardComponent;
import com.syrino.android.views.component.content.shared.AttributionTitleComponent;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.generic.ContainerComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.HtmlComponent;
import com.syrino.android.views.component.generic.PlaceholderComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.fragments.GeneralMembersListFragment;
import com.syrino.android.views.fragments.component.FullComponentFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Fragment for course overview and course section cards only; newInstance rejects other card
 * types.
 */
@PopupNavigation
public class CourseContentFragment extends FullComponentFragment
{
    /**
     * Progress state sent with markProgress once the components are set up.
     */
    private static final String PROGRESS_VIEWED = "viewed";

    /**
     * Bundle keys written by newInstance and read back by loadArguments; both sides must use the
     * same constants.
     */
    private static final String INTENT_CARD = "card";
    private static final String INTENT_AUTOSCROLL = "autoscroll";

    /**
     * Card being shown, restored from the arguments in onCreateView; every later step reads it, so
     * it must be loaded first.
     */
    private FeedCard feedCard;
    /**
     * Course state looked up by course id; onJoinSucceeded changes its course fields in place
     * rather than fetching them again.
     */
    private SpaceInfo spaceInfo;

    /**
     * Main column; child preview cards are inserted into it where the placeholder sits.
     */
    private ContainerComponent bodyContainer;
    /**
     * Created only for an overview seen by a non-member, so it stays null otherwise; it is removed
     * once joining succeeds.
     */
    private ButtonComponent joinButton;
    /**
     * Separates the body from the child previews; it is the autoscroll target and is removed when
     * there are no children.
     */
    private DividerComponent lineDivider;

    /**
     * Cached by bindMorePosts so that repeated refreshes reuse these components instead of
     * building new ones.
     */
    private ActionCardComponent actionCard;
    private PostNavigationCardComponent postNavigationCard;
    /**
     * Holds the unavailable message; built during setup but attached only by updateEmptyState.
     */
    private ContainerComponent emptyContainer;
    /**
     * Marks where the child previews go; after each rebuild a fresh one is appended so the next
     * rebuild has an anchor.
     */
    private PlaceholderComponent placeholder;
    /**
     * Created only for section cards, so it is null for overviews; the methods that use it run
     * only after a section fetch.
     */
    private PlaceholderComponent sectionPlaceholder;

    /**
     * Preview cards in the order of the fetched children; comparing its size with a new result
     * decides between rebinding and rebuilding.
     */
    private List<BaseComponent> postPreviewComponents = new ArrayList<>();
    /**
     * Holds the action card and the next-post card; emptied and refilled on each bindMorePosts
     * call.
     */
    private ComponentGroup navigationGroup = new ComponentGroup();

    /**
     * Models are created once and mutated later; each change is followed by markDirty so the bound
     * component picks it up.
     */
    private FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
    private AttributionTitleModel attributionModel = new AttributionTitleModel();
    private TextModel textModel = new TextModel();
    private HtmlModel htmlModel = new HtmlModel();
    private ButtonModel buttonModel = new ButtonModel();
    private ActionCardModel actionCardModel = new ActionCardModel();
    private PostNavigationCardModel postNavigationCardModel = new PostNavigationCardModel();

    /**
     * Maps a video id to its saved playback progress; it is null until the first load returns, so
     * openVideoLink checks for null.
     */
    private Map<Integer, VideoProgressData> videoProgressMap;
    /**
     * Key returned when a video is opened; only a fragment result carrying this key is handled, so
     * only the last opened video counts.
     */
    private String videoRequestKey;
    private boolean autoscroll;

    //region BUILD
    //--------------------------------------------------------------------------------------------
    public static CourseContentFragment newInstance(FeedCard feedCard, boolean autoscroll)
    {
        // Only overview and section cards are accepted; any other type fails before a bundle is
        // built.
        if (!feedCard.isCourseOverview() && !feedCard.isCourseSection())
        {
            throw new IllegalArgumentException("Card type not supported by this fragment");
        }

        Bundle args = new Bundle();
        // Both values are stored as Serializable; loadArguments casts them back, unboxing the flag
        // to a boolean.
        args.putSerializable(INTENT_CARD, feedCard);
        args.putSerializable(INTENT_AUTOSCROLL, autoscroll);
        CourseContentFragment fragment = new CourseContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The card has to be restored first, because the course lookup and all later setup read
        // it.
        loadArguments();
        // spaceInfo is set before delegating to the superclass, so any component setup that
        // follows can read its color and membership.
        this.spaceInfo = CourseHelper.getState(feedCard.getCourseId()).getSpaceInfo();

        // Starts an asynchronous load; until it returns, a video opened from the body starts
        // without a cue position.
        loadVideoProgress();
        CourseHelper.setupTopNavigation(inflater, this, spaceInfo.getBgColor(), feedCard);

        return super.onCreateView(inflater, container, savedInstanceState);
    }
    //--------------------------------------------------------------------------------------------
    //endregion

    //region SETUP
    //--------------------------------------------------------------------------------------------
    @Override
    public void onSetupComponents()
    {
        // Models are filled before the components that wrap them are built.
        bindModels();

        FixedTitleHeaderComponent heading = new FixedTitleHeaderComponent(headerModel)
                .setStyle(202)
                .setSpaceColor(spaceInfo)
                .setLeftButtonOnClickListener(CourseContentFragment::onBackClicked)
                .setTitleOnClickListener(this::onTitleClicked);

        // Only hosts get the right button; bindModels sets its icon under the same condition.
        if (User.current().isHost())
        {
            heading.setRightButtonOnClickListener(this::onMoreClicked);
        }

        TopBarPopulator.populate(heading, this);

        // Everything in the main column shares this container's left and right margins.
        bodyContainer = ContainerComponent.create().withDefaultLeftRightMargins();
        addBodyComponent(bodyContainer);

        bodyContainer.addChild(DividerComponent.spaceDivider20dp());

        // Computed once at setup and captured by the click listener. An overview uses only the
        // plural instructor name, while a section also inserts its context title.
        String instructorsTitle = feedCard.isCourseOverview()
                ? StringUtil.getStringTemplate(R.string.course_instructors_template,
                                    CourseHelper.getInstructorSiloName(feedCard.getCourseId(), StringUtil.SiloPart.PLURAL))
                : StringUtil.getStringTemplate(R.string.instructors_for_name_template,
                                    CourseHelper.getInstructorSiloName(feedCard.getCourseId(), StringUtil.SiloPart.PLURAL),
                                    getAttributionContextTitle());

        AttributionTitleComponent attributionTitle = new AttributionTitleComponent(attributionModel)
                .setStyle(5)
                .setOnClickListener(v -> showInstructors(instructorsTitle, v));
        bodyContainer.addChild(attributionTitle);

        TextComponent title = new TextComponent(textModel).setStyle(10);
        bodyContainer.addChild(title);

        HtmlComponent html = new HtmlComponent(htmlModel)
                .setOpenVideoHandler(this::openVideoLink);
        bodyContainer.addChild(html);

        // Same condition that bindModels uses to set the button title, so the button and its text
        // appear together.
        if (feedCard.isCourseOverview() && !spaceInfo.isMember())
        {
            joinButton = new ButtonComponent(buttonModel)
                    .setSpaceColor(spaceInfo)
                    .setStyle(101)
                    .setOnClickListener(this::joinCourse);
            bodyContainer.addChild(joinButton);
        }

        lineDivider = DividerComponent.lineDividerLightBg();
        bodyContainer.addChild(lineDivider);

        placeholder = new PlaceholderComponent();
        // A section keeps the in-column placeholder at style 0 and adds a second placeholder, at
        // style 5, after the column for the navigation cards. An overview gives the single
        // placeholder style 5. The loaders later set each one to 0.
        if (feedCard.isCourseSection())
        {
            placeholder.setStyle(0);
            sectionPlaceholder = new PlaceholderComponent().setStyle(5);
            addBodyComponent(sectionPlaceholder);
        }
        else
        {
            placeholder.setStyle(5);
        }
        bodyContainer.addChild(placeholder);

        bodyContainer.withBottomMargin(ViewHelper.getDimen(R.dimen.pixel_40dp));

        // Not attached yet; updateEmptyState adds it or removes it after each load.
        emptyContainer = ContainerComponent.create();

        emptyContainer.addChild(DividerComponent.lineDividerLightBg());

        // An overview reports missing course material, while a section reports missing lessons
        // using the plural lesson name of the space.
        String emptyMessage = feedCard.isCourseOverview()
                ? StringUtil.getStringTemplate(R.string.course_material_unavailable_template)
                : StringUtil.getStringTemplate(R.string.lessons_unavailable_template,
                                    CourseHelper.getLessonSiloName(spaceInfo.getSpaceId(), StringUtil.SiloPart.PLURAL));
        TextComponent emptyComponent = TextComponent.create(emptyMessage, 3212288, 1);
        emptyContainer.addChild(emptyComponent);

        withContainerBackgroundColor(ViewHelper.getColor(R.color.white));

        if (autoscroll)
        {
            // The scroll is delayed 300 ms and aimed at the divider above the child list.
            runWithDelay(this::scrollToDivider, 300);
        }

        // Emptied for the new component tree so the first children result never matches in size
        // and always takes the rebuild path.
        postPreviewComponents.clear();

        // Both callbacks run refreshCourse, and this is the only place during setup that starts
        // the first loads of children and next-post data.
        CourseHelper.markProgress(this, feedCard.getCourseId(), feedCard.getPostId(), PROGRESS_VIEWED, this::onProgressMarked, this::onProgressMarkedResult);
    }
    //--------------------------------------------------------------------------------------------
    //endregion

    //region INTERACTION
    //--------------------------------------------------------------------------------------------
    private static void onBackClicked(FixedTitleHeaderComponent titleHeaderComponent)
    {
        // Static because it needs no fragment state; it goes back through the main activity and
        // then hides the keyboard.
        MBApplication.getMainActivity().onBackPressed();
        AppUtil.hideKeyboard();
    }

    private void onTitleClicked(FixedTitleHeaderComponent titleHeaderComponent)
    {
        // CourseHelper decides what the title tap does; scrolling to the top is handed to it as
        // the callback.
        CourseHelper.handleHeaderNavigationTitleClick(feedCard, this::scrollToTopAction);
    }

    private void scrollToTopAction()
    {
        scrollToTop();
    }

    private void onMoreClicked(FixedTitleHeaderComponent titleHeaderComponent)
    {
        DialogHelper.showCourseMoreDialog(feedCard);
    }

    private void showInstructors(String instructorsTitle, AttributionTitleComponent comp)
    {
        // With more than one instructor, the members list for the course overview id opens.
        // Otherwise the profile of the single attributed user opens.
        if (feedCard.getCourseAttributedUserCount() > 1)
        {
            FragmentNavigator.showFragment(GeneralMembersListFragment.forCourseInstructors(instructorsTitle, spaceInfo.getSpaceId(), spaceInfo.getCourse().overviewId));
        }
        else
        {
            MemberData attributedUser = feedCard.getAttributedUser();
            Timber.d("Launching Member Profile %s", attributedUser.id);
            FragmentNavigator.showFragment(ProfileFragment.createForUser(attributedUser.id));
        }
    }

    private void openVideoLink(JSVideoSourceData videoData)
    {
        Timber.d("Video Link Clicked: " + videoData.url);

        // The source is built from this card plus the clicked link. The completion trigger comes
        // from the space's percent setting.
        VideoSource video = VideoSource.createFromCard(this.feedCard, videoData);
        VideoConfig config = new VideoConfig()
            .setCompleteTrigger(spaceInfo.getVideoProgressTriggerPercent());

        // Cues to the saved position when there is one. For example, an entry for this video id
        // with positionSeconds 75 makes playback start at 75 s.
        if (videoProgressMap != null && videoProgressMap.containsKey(video.getVideoId()))
        {
            config.setCueTo(videoProgressMap.get(video.getVideoId()).positionSeconds);
        }

        // Stored so that onFragmentResult can recognise this player's result.
        videoRequestKey = MediaActivity.openVideo(video, config);
    }

    private void joinCourse(ButtonComponent button)
    {
        // The button stays busy until one of the two callbacks sets it idle.
        buttonModel.markBusy();
        NetworkPresenter.joinCourse(this, feedCard.getCourseId(), this::onJoinSucceeded, this::onJoinFailed);
    }

    private void onJoinSucceeded(UserData user)
    {
        buttonModel.markIdle();
        ToastUtil.showShort(R.string.joined);
        // Local course state is updated directly: membership is set and the member count goes up
        // by one. The button is then removed before refreshing.
        spaceInfo.getCourse().isMember = true;
        spaceInfo.getCourse().memberCount++;
        bodyContainer.removeChild(joinButton);

        refreshCourse();
    }

    private void onJoinFailed(CommandError error)
    {
        // On failure the button becomes usable again and the error is only logged; the user sees
        // no message.
        buttonModel.markIdle();
        Timber.e("Failed to Join Course: %s", error.getMessage());
    }

    //--------------------------------------------------------------------------------------------
    //endregion

    //region DATA
    //--------------------------------------------------------------------------------------------
    private void scrollToDivider()
    {
        scrollToComponent(lineDivider, true);
    }

    private void onProgressMarked()
    {
        // Both progress callbacks refresh so that the new viewed state shows up in the loaded
        // content.
        refreshCourse();
    }

    private void onProgressMarkedResult(Object metaData)
    {
        refreshCourse();
    }

    @Override
    protected void onFragmentResult(String key, Serializable result)
    {
        super.onFragmentResult(key, result);

        // Results are ignored unless a video was opened here and the key matches; a null result is
        // also ignored.
        if (StringUtils.isNotBlank(videoRequestKey) && videoRequestKey.equals(key))
        {
            Timber.d("Video Player Result Received");
            if (result == null)
            { return; }

            VideoStatus status = (VideoStatus) result;
            // A completed video can change course progress, so the whole course reloads; otherwise
            // only the stored positions are needed.
            if (status.isComplete())
            {
                refreshCourse();
            }
            else
            {
                // Refresh the stored playback positions used to cue the next playback.
                loadVideoProgress();
            }
        }
    }

    private void loadArguments()
    {
        // Both keys are optional; a missing key leaves the field at its current value.
        if (getArguments() != null)
        {
            if (getArguments().containsKey(INTENT_CARD))
            {
                feedCard = (FeedCard) getArguments().getSerializable(INTENT_CARD);
            }

            if (getArguments().containsKey(INTENT_AUTOSCROLL))
            {
                autoscroll = (Boolean) getArguments().getSerializable(INTENT_AUTOSCROLL);
            }
        }
    }

    private String getAttributionContextTitle()
    {
        return feedCard.getContextTitle();
    }

    private void openCard(FeedCard card)
    {
        ContentController.selectCard(card).go();
    }

    private void refreshCourse()
    {
        // Four independent asynchronous loads start here. The header is rebound when the card
        // refetch returns, and errors from that refetch are dropped.
        feedCard.refetchData(this::refreshHeader, RxUtil.getEmptyConsumer());
        loadVideoProgress();
        fetchPostChildren();
        fetchMorePosts();
    }

    private void refreshHeader()
    {
        bindModels();
    }

    private void bindModels()
    {
        // Rewrites each model from the current card and space state, so it can run again after
        // every refetch.
        headerModel.setTitle(CourseHelper.getHeaderTitle(feedCard));
        if (User.current().isHost())
        {
            headerModel.setRightButtonIcon(R.drawable.more_24);
        }
        headerModel.markDirty();

        attributionModel.setImageUrls(feedCard.getCourseAttributedUsersAvatarUrls());
        // Above one attributed user, a combined title is built from the post data and the course
        // instructor label. Otherwise the field is reassigned to a model built from the single
        // attributed member.
        if (feedCard.getCourseAttributedUserCount() > 1)
        {
            attributionModel.setTitleText(CourseHelper.getAttributionTitle(feedCard.getPostData(), spaceInfo.getCourse().instructorSilo));
        }
        else
        {
            attributionModel = AttributionTitleModel.createFromMember(feedCard.getAttributedUser());
        }
        attributionModel.markDirty();

        textModel.setText(feedCard.getPostTitle());
        textModel.markDirty();

        // The card link is the base URL for the HTML body, and JavaScript is enabled so video
        // links can reach the handler.
        htmlModel.setBaseUrl(feedCard.getLink())
                .setJSEnabled(true)
                .setHtml(feedCard.getArticleFullText())
                .markDirty();

        if (feedCard.isCourseOverview() && !spaceInfo.isMember())
        {
            buttonModel.setTitle(StringUtil.getStringTemplate(R.string.start_this_group_template, spaceInfo.getSiloName()))
                    .markDirty();
        }
    }

    //--------------------------------------------------------------------------------------------
    //endregion

    //region PostChildren Section
    //--------------------------------------------------------------------------------------------
    private void onPostChildrenLoaded(ListData<PostData> posts)
    {
        // Rebuild when the result is empty or the count changed; otherwise rebind in place. For
        // example, three cards and three items rebind, while three cards and four items rebuild.
        if (posts.isEmpty() || posts.items.size() != postPreviewComponents.size())
        {
            renderPostPreviews(posts);
            return;
        }

        int count = postPreviewComponents.size();
        for (int i = 0; i < count; i++)
        {
            PostPreviewCardComponent previewCard = (PostPreviewCardComponent) postPreviewComponents.get(i);
            // Items are matched to existing cards by position, so any reordering shows up as new
            // content on the same cards.
            FeedCard card = new FeedCard(new Post(posts.items.get(i)));
            bindPreviewCard(card, previewCard);
        }
    }

    private void renderPostPreviews(ListData<PostData> posts)
    {
        // Old previews are removed from the column first so that a rebuild never leaves
        // duplicates.
        if (postPreviewComponents.size() > 0)
        {
            for(BaseComponent previewComponent : postPreviewComponents)
            {
                bodyContainer.removeChild(previewComponent);
            }
            postPreviewComponents.clear();
        }

        for (PostData childData : posts.items)
        {
            PostPreviewCardComponent previewCard = new PostPreviewCardComponent(new PostPreviewCardModel());

            FeedCard card = new FeedCard(new Post(childData));
            bindPreviewCard(card, previewCard);
            postPreviewComponents.add(previewCard);
        }

        if (postPreviewComponents.size() > 0)
        {
            // The placeholder is swapped for the new previews, and a fresh placeholder is appended
            // as the anchor for the next rebuild.
            bodyContainer.replaceChild(placeholder, postPreviewComponents);
            placeholder = new PlaceholderComponent().setStyle(0);
            bodyContainer.addChild(placeholder);
        }
        else
        {
            // With no children, the placeholder is set to style 0 and the divider above the list
            // is dropped.
            placeholder.setStyle(0);
            bodyContainer.removeChild(lineDivider);
        }

        updateEmptyState();
    }

    private void loadVideoProgress()
    {
        // Loads the saved positions for this post; failures are ignored and leave the previous map
        // in place.
        VideoTracker.getVideoProgressMap(this.feedCard.getPostId(), this::onVideoProgressLoaded, RxUtil.getEmptyConsumer());
    }

    private void onVideoProgressLoaded(Map<Integer, VideoProgressData> progressMap)
    {
        this.videoProgressMap = progressMap;
    }
    //--------------------------------------------------------------------------------------------
    //endregion

    //region PostChildren Interaction
    //--------------------------------------------------------------------------------------------
    private void fetchPostChildren()
    {
        // Children are requested for this post using the fixed arguments 1 and 900.
        NetworkPresenter.getPostChildren(this, feedCard.getPostId(), 1, 900,
                                         this::onChildrenFetched, this::onChildrenFetchFailed);
    }

    private void onChildrenFetched(ListData<PostData> posts)
    {
        onPostChildrenLoaded(posts);
    }

    private void onChildrenFetchFailed(CommandError error)
    {
        // On failure the placeholder is set to style 0 and any existing previews are kept.
        placeholder.setStyle(0);
        renderAndPopulate();
        Timber.d(error.toString());
    }
    //--------------------------------------------------------------------------------------------
    //endregion

    //region MorePosts Section
    //--------------------------------------------------------------------------------------------
    private void fetchMorePosts()
    {
        // Only sections show next-post navigation; overviews never have a section placeholder to
        // fill.
        if (feedCard.isCourseSection())
        {
            NetworkPresenter.getMorePosts(this, feedCard.getPostId(), this::bindMorePosts, this::onMorePostsFailed);
        }
    }

    /**
     * The next post is wrapped in a card, and CourseHelper derives the action card texts from it
     * and the current card. The action card shows if either text is not blank, and the next card
     * shows if the next post is not empty. For example, a blank title, a non-blank subtitle and an
     * empty next post give only an action card, with no divider.
     */
    private void bindMorePosts(MorePostsData morePosts)
    {
        FeedCard actionCardContext = new FeedCard(new Post(morePosts.next));

        String actionCardTitle = CourseHelper.getActionCardTitle(feedCard.getCourseId(), feedCard, actionCardContext.getPostData());
        String actionCardSubTitle = CourseHelper.getActionCardSubTitle(feedCard.getCourseId(), feedCard, actionCardContext.getPostData());
        boolean renderActionCard = StringUtils.isNotBlank(actionCardTitle) || StringUtils.isNotBlank(actionCardSubTitle);

        boolean renderNextCard = !morePosts.next.isEmpty();

        // Cleared first so that repeated refreshes never stack duplicate entries in the group.
        navigationGroup.clear();

        if (renderActionCard)
        {
            // The divider is shown only when a next-post card follows.
            actionCardModel.setTitleText(actionCardTitle)
                    .setSubTitleText(actionCardSubTitle)
                    .setHasDivider(renderNextCard);

            ActionCardComponent actionCardComponent = this.actionCard != null
                    ? this.actionCard
                    : new ActionCardComponent(actionCardModel);

            actionCardComponent.setStyle(1)
                    .setSpaceColor(spaceInfo);
            this.actionCard = actionCardComponent;
            navigationGroup.addComponent(this.actionCard);
        }

        if (renderNextCard)
        {
            // The model is filled from the next post's image, context title and title.
            postNavigationCardModel.setImageUrl(actionCardContext.getImageUrl())
                    .setContextTitle(actionCardContext.getPostData().contextTitle)
                    .setPostTitle(actionCardContext.getPostTitle())
                    .markDirty();

            PostNavigationCardComponent postNavigationCardComponent = this.postNavigationCard != null
                    ? this.postNavigationCard
                    : new PostNavigationCardComponent(postNavigationCardModel);

            // The style depends on the next post's course and id. The click listener captures the
            // card from this call, so it always opens the latest next post.
            postNavigationCardComponent.setStyle(PostNavigationCardComponent.determineStyleForCourse(actionCardContext.getCourseId(),
                                                                                                     actionCardContext.getPostId()))
                    .setOnClickListener((component) -> fetchNextPost(actionCardContext, component));
            this.postNavigationCard = postNavigationCardComponent;
            // A 40dp space separates the next-post card from whatever comes before it.
            navigationGroup.addComponent(DividerComponent.spaceDivider40dp());
            navigationGroup.addComponent(this.postNavigationCard);
        }

        // With nothing to show, the section placeholder is set to style 0. Otherwise it is
        // replaced by the group's components. Both paths then recheck the empty state.
        if (!renderActionCard && !renderNextCard)
        {
            sectionPlaceholder.setStyle(0);
            updateEmptyState();
        }
        else
        {
            replaceBodyComponent(sectionPlaceholder, navigationGroup.toList());
            updateEmptyState();
        }
        renderAndPopulate();
    }

    private void fetchNextPost(FeedCard nextPost, PostNavigationCardComponent component)
    {
        // The card stays busy until the post loads or fails.
        postNavigationCardModel.markBusy();
        NetworkPresenter.getPost(this, nextPost.getPostId(), this::onNextPostLoaded, this::onNextPostFailed);
    }

    private void onNextPostLoaded(PostData post)
    {
        // The loaded post opens as a new card. The busy state is cleared 200 ms later, after the
        // new card is shown.
        FeedCard nextFeedCard = new FeedCard(new Post(post));
        openCard(nextFeedCard);

        runWithDelay(this::onNextPostShown, 200);
    }

    private void onNextPostShown()
    {
        postNavigationCardModel.markIdle();
    }

    private void onNextPostFailed(CommandError error)
    {
        // The busy state is cleared and the error message is shown in a dialog.
        postNavigationCardModel.markIdle();
        DialogHelper.showErrorDialog(error.getMessage());
    }

    private void onMorePostsFailed(CommandError error)
    {
        // On failure the section placeholder is set to style 0; the error is only logged.
        sectionPlaceholder.setStyle(0);
        renderAndPopulate();
        Timber.d(error.toString());
    }
    //--------------------------------------------------------------------------------------------
    //endregion

    //region Shared Section
    //--------------------------------------------------------------------------------------------
    private void bindPreviewCard(FeedCard card, PostPreviewCardComponent previewCard)
    {
        // Fills the preview from the child card, using the current space's instructor label for
        // the attribution text.
        PostPreviewCardModel model = previewCard.getModel();
        model.setPostTitle(card.getPostTitle())
                .setPostContent(card.getArticleSimpleText())
                .setImageUrl(card.getImageUrl())
                .setHasPlayButton(card.hasHeaderVideo())
                .setAttributionAvatarUrls(card.getCourseAttributedUsersAvatarUrls())
                .setAttributionText(CourseHelper.getAttributionTitle(card.getPostData(), spaceInfo.getCourse().instructorSilo));

        // Progress is shown only when CourseHelper has a record for the post and its completion
        // criteria are not "none".
        if (CourseHelper.hasProgress(card.getCourseId(), card.getPostId()) && !card.hasCompletionCriteria("none"))
        {
            model.setProgress(CourseHelper.getProgress(card.getCourseId(), card.getPostId()));
        }

        // The section icon is used only for section children listed under an overview.
        if (feedCard.isCourseOverview() && card.isCourseSection())
        {
            model.setTitleIconSection();
        }

        previewCard.setOnClickListener((pv) -> onPreviewClicked(card, pv))
                .setStyle(PostPreviewCardComponent.determineStyleForCourse(card.getCourseId(), card.getPostId()));

        // Rendered right away, because in-place rebinding adds no new child to the column.
        previewCard.renderAndPopulate();
    }

    private void onPreviewClicked(FeedCard card, PostPreviewCardComponent previewCardComponent)
    {
        openCard(card);
    }

    private void updateEmptyState()
    {
        // An overview never fills the navigation group, so an overview with no children always
        // shows the message. A section shows it only when both lists are empty.
        if (postPreviewComponents.isEmpty() && navigationGroup.isEmpty())
        {
            Timber.d("Adding empty course thingo");
            bodyContainer.addChild(emptyContainer);
        }
        else
        {
            Timber.d("Removing empty course thingo");
            Timber.d("Children count: " + postPreviewComponents.size() + ", navigation count: " + navigationGroup.size());
            bodyContainer.removeChild(emptyContainer);
        }
        // Renders after every change so that adding or removing the message takes effect at once.
        renderAndPopulate();
    }
    //--------------------------------------------------------------------------------------------
    //endregion
}
