/*
 * Shows the posts of one space, or of an owning space crossed with a secondary space, under a
 * fixed title header and a list header. The list header holds presence members, a join button, a
 * composer bar, a filter button and, for course spaces, an expandable progress card. The
 * newInstance factories store the spaces and options as arguments; onCreateView reads them, builds
 * the header, and hands onHeavyUILoaded to loadHeavyUI, which wires scrolling and, for a single
 * space, starts the presence and course-progress fetches. Feed pages come through fetchFeedPage,
 * and every success or failure ends in onGetFeedSuccess or onGetFeedError. Filter changes come
 * back as a fragment result matched by pendingResultKey, and the new options are cached per owning
 * space.
 */
package com.syrino.android.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.contexts.MainActivity;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.content.feed.CourseProgressCardModel;
import com.syrino.android.models.component.generic.ButtonModel;
import com.syrino.android.models.component.generic.MenuItemModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.CourseState;
import com.syrino.android.models.data.DraftPost;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.FeedContext;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.query.FeedQueryOptions;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.global.CoachmarksModel;
import com.syrino.android.models.global.FeedQueryCache;
import com.syrino.android.models.json.data.CourseProgressData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.json.data.UserData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.ToastUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.FeedPresenter;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.callbacks.MNPair;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.utils.DirtyFeedUtils;
import com.syrino.android.views.adapters.FilteredFeedMembersAdapter;
import com.syrino.android.views.callbacks.FeedInterface;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.component.content.feed.CourseProgressCardComponent;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.generic.ContainerComponent;
import com.syrino.android.views.component.generic.MenuItemComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.content.FeedQueryFragment;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.ButtonView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.android.views.widgets.HorizontalStickyHeaderDecoration;
import com.syrino.android.views.widgets.RecyclerViewHeader;
import com.syrino.android.views.widgets.SpaceDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * mOwningSpace, mSecondarySpace, mView, mRecyclerView, mAdapter, mFeeds and mUnbinder are not
 * declared in this class and come from the superclass; onCreateView assigns the spaces, views and
 * binder before any other method here uses them.
 */
@FeedNavigation
public class FilteredFeedFragment extends BaseFeedFragment implements FeedInterface
{
    /**
     * Current sort and filter options. onCreateView sets them from the "feed_query_options"
     * argument or from FeedQueryCache; updateFilters and a differing dialog result replace them.
     * updateViewNow, fetchFeedPage and the header read them without a null check, so they must be
     * set before the first of those runs.
     */
    private FeedQueryOptions queryOptions;

    /**
     * Created only in onHeavyUILoaded, and only for a single owning space. It gets the
     * onlineMembers and offlineMembers lists, and onPresenceLoaded clears and refills those same
     * final lists before notifying it.
     */
    private FilteredFeedMembersAdapter membersAdapter;

    //region UI Variables
    @BindView(R.id.pull_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * updateEmptyFeedText shows this only after at least one load has left the adapter empty, and
     * it offsets the text by the height of the first visible list child.
     */
    @BindView(R.id.empty_text_view)
    CustomTextView mEmptyFeedTextView;

    @BindView(R.id.top_bar_layout)
    RelativeLayout mTopBarLayout;

    /**
     * Removed on every header populate and shown again only for owning spaces of type 3, tinted
     * with the space's background color.
     */
    @BindView(R.id.topic_color_bar)
    View mTopicColorBar;

    /**
     * Assigned when the title header inflates, so it stays null until then; the scroll listener
     * treats null as a zero-height header.
     */
    private MBRecyclerView membersRecyclerView;

    /**
     * Assigned in the title header's inflate. The solo-space scroll listener reads its height, and
     * it is shown again after a join and removed when canAccessFeed is false.
     */
    private FrameLayout composerPromptBar;

    /**
     * Assigned in the title header's inflate. addCourseProgressIfNeeded shows it for eligible
     * course spaces and removes it otherwise.
     */
    private LinearLayout courseProgressView;
    //endregion

    private String pendingResultKey = "";

    /**
     * onPresenceLoaded puts a member with an empty clients list in offlineMembers and every other
     * member in onlineMembers; the header hides the members list when both are empty.
     */
    private final List<MemberData> onlineMembers = new ArrayList<>();
    private final List<MemberData> offlineMembers = new ArrayList<>();

    /**
     * setupJoinButton sets the title each time the header populates; onJoinClicked marks it busy,
     * and success or failure marks it idle again.
     */
    private final ButtonModel joinButtonModel = new ButtonModel();

    /**
     * Rendered into the header's join view by setupJoinButton; this one component is reused across
     * populates.
     */
    private final ButtonComponent joinButton = new ButtonComponent(joinButtonModel);

    /**
     * The single list header instance. onHeavyUILoaded sets it only for a single owning space, and
     * its inflate assigns several of the fragment's view fields.
     */
    private final FilteredFeedTitleHeader titleHeader = new FilteredFeedTitleHeader();

    /**
     * Both objects are reused across calls to addCourseProgressIfNeeded, which resets their text,
     * progress and style each time rather than building a new card.
     */
    private final CourseProgressCardModel courseProgressModel = new CourseProgressCardModel();
    private final CourseProgressCardComponent courseProgressComponent =
            new CourseProgressCardComponent(courseProgressModel);

    //region Main Header
    private int scrollOffset = 0;

    /**
     * Holds the badges (for intersections), title, avatar, left and right icons and coachmark
     * flag. Callers mark it dirty, and headerComponent.renderAndPopulate draws the change.
     */
    private final com.syrino.android.models.component.headers.FixedTitleHeaderModel headerModel =
            FixedTitleHeaderModel.newInstance(this);

    private final FixedTitleHeaderComponent headerComponent =
            new FixedTitleHeaderComponent(headerModel);

    /**
     * The same instance is registered with the SwipeRefreshLayout and called directly by
     * updateFilters and onFragmentResult, so swipes and programmatic refreshes both reach
     * refreshFeed through onSwipeRefresh.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener;

    public FilteredFeedFragment()
    {
        this.refreshListener = () -> this.onSwipeRefresh();
    }

    /**
     * Types 3 and 4 always open search. For types 1 and 2, members get search and non-members get
     * the space info screen, matching the info and search icons chosen in updateRightButton. Any
     * other type does nothing.
     */
    protected void clickOnActionButton()
    {
        if (mOwningSpace.isAnyOfTypes(3, 4))
        {
            FragmentNavigator.showFragment(SearchAllFragment.newInstance(mOwningSpace));
        }
        else if (mOwningSpace.isAnyOfTypes(1, 2))
        {
            if (mOwningSpace.isMember())
            {
                FragmentNavigator.showFragment(SearchAllFragment.newInstance(mOwningSpace));
            }
            else
            {
                ContentController.selectSpaceInfo(mOwningSpace).go();
            }
        }
    }

    protected void createPost()
    {
        // The draft is the shared one held by AppModel, so the tags below are added to whatever
        // the draft already holds before the composer opens.
        DraftPost draftPost = AppModel.getInstance().getDraftPost();
        if (mOwningSpace.isAnyOfTypes(1, 2))
        {
            // A non-member of a type 1 or 2 space gets a join dialog instead. Its callback,
            // onJoinedCreatePost, calls this method again, so the membership check is repeated
            // after joining.
            if(!mOwningSpace.isMember())
            {
                DialogHelper.showJoinOwningSpaceDialog(mOwningSpace, this::onJoinedCreatePost);
                return;
            }
            else
            {
                // The space's own tag is marked as a locked placeholder.
                Tag tag = new Tag(mOwningSpace);
                tag.setIsSpacePlaceholderTag(true);
                tag.setIsLocked(true);
                draftPost.addTag(tag);
            }
        }
        else
        {
            // Spaces of other types are tagged with the current network instead.
            draftPost.addTag(Tag.fromCurrentNetwork());
        }

        if(this.isTopicSpace() || (this.hasSecondarySpace() && this.mSecondarySpace.isTopic()))
        {
            // The owning space wins when it is a topic; otherwise the secondary space, which the
            // condition above guarantees is a topic, is tagged.
            SpaceInfo spaceToTag = this.isTopicSpace() ? this.mOwningSpace : this.mSecondarySpace;

            // A host-only topic needs the user to host the topic's parent space. Otherwise a
            // denial dialog is shown and the composer is not opened.
            if(spaceToTag.getTopic().isHostOnly() && !User.current().isHostOf(spaceToTag.getParentSpaceId()))
            {
                DialogHelper.showHostOnlyTopicNewPostDeniedDialog(spaceToTag);
                return;
            }

            draftPost.addTag(new Tag(spaceToTag));
        }

        // This guarantees the draft carries some topic tag, even if only a placeholder, before the
        // composer opens.
        if(!draftPost.hasTopicTag())
        {
            draftPost.addTag(Tag.createTopicPlaceholderTag());
        }

        FragmentNavigator.showFragment(PostFragment.create());
    }

    private void onJoinedCreatePost()
    {
        // These are the same refresh steps as onJoined, minus the toast and button reset, followed
        // by a second try at createPost.
        ViewHelper.showViews(this.composerPromptBar);
        MBApplication.getMainActivity().refreshDrawer();
        this.updateViewNow();
        this.mAdapter.notifyDataSetChanged();
        this.createPost();
    }

    private void onSwipeRefresh()
    {
        // Swipe gestures and direct refreshListener calls both end here.
        this.refreshFeed();
    }

    //endregion

    public static FilteredFeedFragment newInstance(SpaceInfo infoSpace)
    {
        // Carries no query options, so onCreateView falls back to the options cached for this
        // space.
        FilteredFeedFragment recentPostsFragment = new FilteredFeedFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("owning_space", infoSpace);
        recentPostsFragment.setArguments(arguments);

        return recentPostsFragment;
    }

    public static FilteredFeedFragment newInstance(SpaceInfo infoSpace, FeedQueryOptions queryOptions)
    {
        // The explicit options win over any cached ones in onCreateView.
        FilteredFeedFragment recentPostsFragment = new FilteredFeedFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("owning_space", infoSpace);
        arguments.putSerializable("feed_query_options", queryOptions);
        recentPostsFragment.setArguments(arguments);

        return recentPostsFragment;
    }

    public static FilteredFeedFragment newInstance(SpaceInfo infoSpace, SpaceInfo secondaryInfoSpace)
    {
        // This is the only factory that sets "secondary_space", which makes hasSecondarySpace true
        // for the life of the fragment.
        FilteredFeedFragment recentPostsFragment = new FilteredFeedFragment();

        Bundle arguments = new Bundle();
        // The argument order is kept only when the first space is ownable and the second is not a
        // network; otherwise the two are swapped. For example, a non-ownable first space becomes
        // the secondary space, and the second space becomes the owner.
        if(infoSpace.isOwnableSpace() && !secondaryInfoSpace.isNetwork())
        {
            arguments.putSerializable("owning_space", infoSpace);
            arguments.putSerializable("secondary_space", secondaryInfoSpace);
        }
        else
        {
            arguments.putSerializable("owning_space", secondaryInfoSpace);
            arguments.putSerializable("secondary_space", infoSpace);
        }
        recentPostsFragment.setArguments(arguments);

        return recentPostsFragment;
    }

    //region LifeCycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Every factory sets arguments, so getArguments is not null here; "secondary_space" is
        // absent, and the field null, unless the two-space factory was used.
        mOwningSpace = (SpaceInfo) getArguments().getSerializable("owning_space");
        mSecondarySpace = (SpaceInfo) getArguments().getSerializable("secondary_space");
        mView = inflater.inflate(R.layout.filtered_feed_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, mView);

        mRecyclerView = (MBRecyclerView) mView.findViewById(R.id.recyclerview);

        // Explicit options from the factory take precedence over the per-space cache.
        if(getArguments().containsKey("feed_query_options"))
        {
            this.queryOptions = (FeedQueryOptions) getArguments().getSerializable("feed_query_options");
        }
        else
        {
            this.queryOptions = FeedQueryCache.getCachedOptions(mOwningSpace);
        }

        // onHeavyUILoaded runs as the callback of loadHeavyUI; the members adapter, list header
        // and scroll listener do not exist until then.
        this.loadHeavyUI(this::onHeavyUILoaded);

        // This registers the feed collection with AppModel; onDestroy removes it, so the two calls
        // must stay paired.
        AppModel.getInstance().addToUpdateModelsList(mFeeds);

        mRecyclerView.addItemDecoration(new SpaceDecoration(ViewHelper.getDimen(R.dimen.pixel_5dp), false));

        // An intersection shows the two spaces as header badges. A single space instead colors the
        // status bar from getHeaderColor.
        if(hasSecondarySpace()) // intersecting two spaces together
        {
            List<BadgeModel> badges = new ArrayList<>();
            BadgeModel ownerBadge = BadgeModel.createFromSpace(this.mOwningSpace, false, true, 2);
            BadgeModel secondaryBadge = BadgeModel.createFromSpace(this.mSecondarySpace, false, true, 2);
            badges.add(ownerBadge);
            badges.add(secondaryBadge);
            this.headerModel.setBadges(badges).markDirty();
        }
        else
        {
            setStatusBarColor(this.getHeaderColor());
        }

        // updateViewNow sets the buttons and title and renders; updateHeaderStyle then applies the
        // color style that goes with isOwnedSpaceStyled.
        this.updateViewNow();
        this.updateHeaderStyle();

        // The shadow starts hidden only for a solo owned space still at the top (scrollOffset at
        // or below 0); after that, the scroll listener toggles it.
        this.headerComponent.setRightButtonOnClickListener(this::onRightButtonClicked)
                            .setTitleOnClickListener(this::onTitleClicked)
                            .setTagsClickListener(this::onTagClicked)
                            .toggleShadow(!(this.isSoloOwnedSpace() && this.scrollOffset <= 0));

        TopBarPopulator.populate(this.headerComponent, this, this.mTopBarLayout);

        mRefreshLayout.setOnRefreshListener(refreshListener);
        // This hooks the main composer button to createPost; onDestroyView removes the hook again.
        FragmentNavigator.setMainFragmentComposerAction(this::onComposerAction);

        Analytics.sendGAScreen("Filtered Feed");

        return mView;
    }

    private void onHeavyUILoaded()
    {
        this.setupScrollListener();

        // Only a single owning space gets the members adapter, the list header, and the presence
        // and course-progress fetches. Intersections keep the plain list.
        if (this.mOwningSpace != null && !this.hasSecondarySpace())
        {
            this.membersAdapter = new FilteredFeedMembersAdapter(getActivity(), onlineMembers, offlineMembers, mOwningSpace, mSecondarySpace);
            this.setHeader(this.titleHeader);

            this.fetchPresenceMembers();

            if(isCourseSpace())
            {
                this.fetchCourseProgress();
            }
        }
    }

    private void onRightButtonClicked(FixedTitleHeaderComponent component)
    {
        this.clickOnActionButton();
    }

    private void onTitleClicked(FixedTitleHeaderComponent component)
    {
        // While the list is scrolled down, a title tap returns to the top. At the top, types 1 to
        // 3 open the space info screen, and other types do nothing.
        if (mRecyclerView.canScrollVertically(-1))
        {
            this.resetScroll();
        }
        else if (mOwningSpace != null)
        {
            switch (mOwningSpace.getType())
            {
                case 1:
                case 2:
                case 3:
                    ContentController.selectSpaceInfo(mOwningSpace).go();
                    break;
            }
        }
    }

    private void onTagClicked(MNPair pair)
    {
        // pair.first is cast to Long and compared with the owning space id first, then with the
        // secondary space id.
        if(((Long) pair.first).longValue() == this.mOwningSpace.getSpaceId())
        {
            ContentController.selectSpaceInfo(mOwningSpace).go();
        }
        else if(((Long) pair.first).longValue() == this.mSecondarySpace.getSpaceId())
        {
            ContentController.selectSpaceInfo(mSecondarySpace).go();
        }
    }

    private void onComposerAction()
    {
        this.createPost();
    }

    @Override
    protected FragmentModel onCreateFragmentModel()
    {
        // Path segment and attachment by case: a course non-member gets "courses" with no space
        // info, a course member gets "feed" with space info, a topic gets "topics" with space
        // info, another space's non-member gets "circles" with no space info, and any other member
        // gets "feed" with space info. Without an owning space the plain model is returned.
        if (this.mOwningSpace != null)
        {
            Boolean shouldAttachSpaceInfo = true;
            String pathSegment = "feed";
            if (this.isCourseSpace())
            {
                if (!this.mOwningSpace.isMember())
                {
                    pathSegment = "courses";
                    shouldAttachSpaceInfo = false;
                }
            }
            else if (this.isTopicSpace())
            {
                pathSegment = "topics";
            }
            else if (!this.mOwningSpace.isMember())
            {
                pathSegment = "circles";
                shouldAttachSpaceInfo = false;
            }

            FragmentModel model = new FragmentModel(this, pathSegment);

            if (shouldAttachSpaceInfo)
            {
                model.attachField("field:space_info", this.mOwningSpace);
            }

            return model;
        }

        return new FragmentModel(this);
    }

    //endregion

    //region Lifecycle
    @Override
    public void onResume()
    {
        super.onResume();
        // The global feed context stays FILTERED while this fragment is in front.
        AppModel.getInstance().setFeedContext(FeedContext.FILTERED);

        CoachmarksModel coachmarksModel = CoachmarksModel.getInstance();
        // The drawer listener is added only while the drawer-icon coachmark is still pending;
        // onPause removes it unconditionally.
        if(coachmarksModel.shouldShowCoachmark("pref_space_drawer_icon_pulse"))
        {
            MBApplication.getMainActivity().addDrawerEventListener(this.drawerListener);
        }

        // The feed is refetched only if DirtyFeedUtils decides it is stale.
        DirtyFeedUtils.refreshFeedIfNeeded(this);
    }

    @Override
    public void onPause()
    {
        MBApplication.getMainActivity().removeDrawerEventListener(this.drawerListener);
        super.onPause();
    }

    /**
     * When the drawer closes, the coachmark flag is read again, so the header stops showing the
     * left-button coachmark once it has been marked shown.
     */
    private final MainActivity.DrawerEventListener drawerListener = new MainActivity.DrawerEventListener()
    {
        @Override
        public void onDrawerOpened()
        {
            // Nothing to do
        }

        @Override
        public void onDrawerClosed()
        {
            headerModel.setShouldShowLeftButtonCoachmark(CoachmarksModel.getInstance().shouldShowCoachmark("pref_space_drawer_icon_pulse")).markDirty();
        }
    };

    @Override
    public void onDestroyView()
    {
        if (mRecyclerView != null)
        {
            // This drops the anonymous listener from setupScrollListener, which captures this
            // fragment and its view fields, so it does not outlive the view.
            mRecyclerView.clearOnScrollListeners();
        }

        FragmentNavigator.removeComposerButtonAction();

        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // This undoes the registration made in onCreateView.
        AppModel.getInstance().removeFromUpdateModelsList(mFeeds);

        super.onDestroy();
    }

    @Override
    protected void onUpdateFragmentView(Intent intent)
    {
        // Repaints the status bar and list, refetches when dirty, then rebuilds the header and
        // empty-text state.
        super.onUpdateFragmentView(intent);
        paintStatusBarIfNeeded();
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
        {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }

        DirtyFeedUtils.refreshFeedIfNeeded(this);
        updateViewNow();
        updateEmptyFeedText();
    }
    //endregion

    //region Behavior
    @Override
    protected void onGetFeedSuccess()
    {
        super.onGetFeedSuccess();
        updateEmptyFeedText();
        // Both the success and error paths stop the spinner, whether a swipe started it or
        // updateFilters did.
        mRefreshLayout.setRefreshing(false);
        // Page-mode fetches ask for getPage()+1, so each success moves the next request one page
        // further; refreshFeed resets the count first.
        incrementPage();
    }

    @Override
    protected void onGetFeedError(CommandError error)
    {
        super.onGetFeedError(error);
        updateEmptyFeedText();
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onFragmentResult(String fragmentTag, Serializable result)
    {
        super.onFragmentResult(fragmentTag, result);
        // Results from other fragments are ignored. Clearing the key means a repeated result with
        // the same tag is dropped.
        if (fragmentTag.equals(this.pendingResultKey))
        {
            Timber.d("Got Feed Query Dialog Result");
            this.pendingResultKey = "";
            FeedQueryOptions newOptions = (FeedQueryOptions) result;

            // Only changed options are cached for the owning space and trigger a refresh; an
            // unchanged result does nothing.
            if (!this.queryOptions.equals(newOptions))
            {
                this.queryOptions = newOptions;
                FeedQueryCache.updateCachedOptions(this.mOwningSpace, this.queryOptions);
                this.refreshListener.onRefresh();
            }
        }
    }

    @Override
    public void fetchFeed()
    {
        this.fetchFeedPage(false);
    }

    @Override
    public void refreshFeed()
    {
        if (this.mOwningSpace != null)
        {
            // Circles and courses also refetch their space info next to the feed, and
            // onSpaceFetched swaps in the new SpaceInfo and redraws the header.
            if(this.mOwningSpace.isCircle() || this.mOwningSpace.isCourse())
            {
                NetworkPresenter.getSpace(
                        this,
                        this.mOwningSpace.getSpaceId(),
                        null,
                        null,
                        this::onSpaceFetched,
                        FilteredFeedFragment::logSpaceError
                );
            }

            // Presence is reloaded only for a single space, because intersections have no members
            // adapter.
            if(!this.hasSecondarySpace())
            {
                this.fetchPresenceMembers();
            }
        }

        // Clearing the max position makes a position-based fetch start again from the top, and
        // moreFeeds reopens paging that an earlier end of feed may have closed.
        this.mFeeds.clearMaxPosition();
        this.mFeeds.moreFeeds = true;

        this.resetPage();
        // true marks this as a first-page refetch, so the success handler scrolls back to the top.
        this.fetchFeedPage(true);
    }

    private void onSpaceFetched(SearchResultData data)
    {
        // The fresh data replaces the whole SpaceInfo object, so later membership or type checks
        // use the server's current state.
        this.mOwningSpace = new SpaceInfo(data);
        this.updateViewNow();
    }

    private static void logSpaceError(CommandError error)
    {
        Timber.d(error.getMessage());
    }

    @Override
    public boolean isRefreshing()
    {
        if (this.mRefreshLayout != null)
        {
            return mRefreshLayout.isRefreshing();
        }

        return false;
    }

    private void fetchFeedPage(boolean isRefetchingFirstPage)
    {
        // Without an owning space nothing is requested and neither callback runs.
        if (mOwningSpace != null)
        {
            long spaceOneId = mOwningSpace.getSpaceId();
            // null asks for the owning space's feed alone; a second id asks for the intersection.
            Long spaceTwoId = hasSecondarySpace() ? mSecondarySpace.getSpaceId() : null;
            // The default sort pages by position, using the highest position loaded so far. Other
            // sorts page by number, asking for getPage()+1. Both ask for 10 items.
            if(queryOptions.isDefaultSort())
            {
                FeedPresenter.getSpaceFeedByPosition(
                        this,
                        spaceOneId,
                        mFeeds,
                        () -> handleFirstPageSuccess(isRefetchingFirstPage),
                        this::onSortedFeedError,
                        10,
                        null,
                        mFeeds.getMaxPosition(),
                        spaceTwoId,
                        queryOptions);
            }
            else
            {
                FeedPresenter.getSpaceFeedByPage(
                        this,
                        spaceOneId,
                        mFeeds,
                        () -> handlePageSuccess(isRefetchingFirstPage),
                        this::onPageError,
                        getPage()+1,
                        10,
                        spaceTwoId,
                        queryOptions);
            }
        }
    }

    private void handleFirstPageSuccess(boolean wasRefetchingFirstPage)
    {
        // A position-based refetch scrolls smoothly to the top; handlePageSuccess jumps there
        // instead.
        if (wasRefetchingFirstPage)
        {
            this.smoothScrollToTop();
        }

        this.onGetFeedSuccess();
    }

    private void onSortedFeedError(CommandError error)
    {
        this.onGetFeedError(error);
    }

    private void handlePageSuccess(boolean wasRefetchingFirstPage)
    {
        if (wasRefetchingFirstPage)
        {
            this.resetScroll();
        }

        this.onGetFeedSuccess();
    }

    private void onPageError(CommandError error)
    {
        this.onGetFeedError(error);
    }

    public void addCourseProgressIfNeeded()
    {
        // The course state is looked up before the course check, so mOwningSpace must be non-null;
        // header populate returns early when it is null.
        CourseState state = AppModel.getInstance().getCurrentCourseState(this.mOwningSpace.getSpaceId());

        // The card appears only for a course whose overview is public or whose user is a member.
        // Every other space has the container removed.
        if(this.isCourseSpace() && (this.mOwningSpace.isOverviewPublic() || this.mOwningSpace.isMember()))
        {
            // A full card needs an overview id and a course state with a current post. Otherwise
            // the card shows the "overview coming soon" text in style 2.
            if(this.mOwningSpace.hasOverviewId() && state != null && !state.isCurrentPostEmpty())
            {
                this.courseProgressModel.setImageUrl(state.getCurrentPostImageUrl())
                                        .setShowPlayIcon(state.getCurrentPostVideoFlag())
                                        .clearProgress();

                // Members get a Continue button with the current post as the title, and progress
                // for non-hosts only. Non-members get a Preview button with the context title on
                // top and no progress.
                if(this.mOwningSpace.isMember())
                {
                    this.courseProgressModel.setTitleText(state.getCurrentPostTitle())
                                            .setContextText(state.getCurrentPostContextTitle())
                                            .setSubtitleText("")
                                            .setButtonText(R.string.continue_text);

                    if(!this.mOwningSpace.isHost())
                    {
                        this.courseProgressModel.setProgress(this.mOwningSpace.getOverallCourseProgress());
                    }

                    this.courseProgressComponent.setButtonStyle(1);
                }
                else
                {
                    this.courseProgressModel.setTitleText(state.getCurrentPostContextTitle())
                                            .setSubtitleText(state.getCurrentPostTitle())
                                            .setButtonText(R.string.preview)
                                            .clearProgress();

                    this.courseProgressComponent.setButtonStyle(2);
                }

                // Children load on demand through loadCourseChildren, and the open, close and
                // click listeners keep the empty text and navigation in step with the card.
                this.courseProgressComponent.setStyle(1)
                                            .setSpaceColor(this.mOwningSpace)
                                            .setChildPolicy(2)
                                            .setAnimationPolicy(1)
                                            .setDynamicChildLoader(this::loadCourseChildren)
                                            .setOnOpenedListener(this::onCourseCardOpened)
                                            .setOnClosedListener(this::onCourseCardClosed)
                                            .setOnClickListener((component) -> this.onCourseCardClicked(state, component));
            }
            else
            {
                this.courseProgressModel.setTitleText(R.string.overview_coming_soon_template);

                this.courseProgressComponent.setStyle(2);
            }

            ViewHelper.showViews(this.courseProgressView);

            this.courseProgressComponent.attachRootView(this.courseProgressView, this.getLayoutInflater());
            this.courseProgressComponent.renderAndPopulate();

            // The accordion opens by itself when the user, not being a host, has no course
            // progress yet (0 or less).
            if(this.mOwningSpace.getOverallCourseProgress() <= 0 && !this.mOwningSpace.isHost())
            {
                this.courseProgressComponent.openAccordion(false);
            }
        }
        else
        {
            ViewHelper.removeViews(this.courseProgressView);
        }
    }

    private void loadCourseChildren(CourseProgressCardComponent component, MNConsumer<List<BaseComponent>> consumer)
    {
        // The card's only child is the overview container built by buildOverviewCard.
        consumer.accept(HackUtil.createList(this.buildOverviewCard()));
    }

    private void onCourseCardOpened(CourseProgressCardComponent component)
    {
        this.updateEmptyFeedText();
    }

    private void onCourseCardClosed(CourseProgressCardComponent component)
    {
        // Updating the empty text is deferred through the recycler view, so the first child's
        // height is read after the list has laid out the closed card.
        this.smoothScrollToTop();
        ViewHelper.viewPost(this.mRecyclerView, this::refreshAfterCourseClose);
    }

    private void refreshAfterCourseClose()
    {
        this.updateEmptyFeedText();
    }

    private void onCourseCardClicked(CourseState state, CourseProgressCardComponent component)
    {
        // The card stays busy until one of the four navigation callbacks below marks it idle.
        this.courseProgressModel.markBusy();

        String link = state.getCurrentPostLink();

        // HTTP links open in the space's web UI with its group management title; every other link
        // goes to DeepLinkManager.
        if(UrlUtil.isHttpLink(link))
        {
            WebUiNavigator.inSpace(this.mOwningSpace)
                          .custom(this.mOwningSpace.getGroupManagementTitle(), link)
                          .show(this::onWebNavigationDismissed, this::onWebNavigationFailed);
        }
        else
        {
            DeepLinkManager.handleLink(link, this::onDeepLinkSuccess, this::onDeepLinkFailure);
        }
    }

    private void onWebNavigationFailed()
    {
        this.courseProgressModel.markIdle();
    }

    private void onWebNavigationDismissed()
    {
        this.courseProgressModel.markIdle();
    }

    private void onDeepLinkSuccess()
    {
        Timber.d("Navigation Success");
        this.courseProgressModel.markIdle();
    }

    private void onDeepLinkFailure(CommandError error)
    {
        Timber.d("Navigation Failure: %s", error.getMessage());
        this.courseProgressModel.markIdle();
        DialogHelper.showErrorDialog(error);
    }

    public void updateFilters(FeedQueryOptions options)
    {
        // Clearing the key means a dialog result that arrives later is ignored. Unlike
        // onFragmentResult, this does not write the options to FeedQueryCache.
        this.pendingResultKey = "";
        this.queryOptions = options;
        this.resetScroll();
        this.mRefreshLayout.setRefreshing(true);
        this.refreshListener.onRefresh();
    }

    public void smoothScrollToTop()
    {
        // After 300 ms a hard jump to position 0 follows, so the list ends at the top even if the
        // smooth scroll has not finished.
        mRecyclerView.smoothScrollToPosition(0);
        this.runWithDelay(this::scrollToTop, 300);
    }

    private void scrollToTop()
    {
        mRecyclerView.scrollToPosition(0);
    }

    public boolean isFilteringTopic()
    {
        // True if either the owning or the secondary space is a topic; each is checked for null
        // first.
        return (mOwningSpace != null && mOwningSpace.isTopic()) || (mSecondarySpace != null && mSecondarySpace.isTopic());
    }

    private void fetchPresenceMembers()
    {
        long spaceOneId = mOwningSpace.getSpaceId();
        Long spaceTwoId = hasSecondarySpace() ? mSecondarySpace.getSpaceId() : null;
        // For intersections the second id narrows presence to both spaces.
        NetworkPresenter.getSpacePresenceMembers(this, spaceOneId, spaceTwoId, this::onPresenceLoaded, FilteredFeedFragment::logPresenceError);
    }

    private void onPresenceLoaded(ListData data)
    {
        // The lists are cleared first, so each response replaces rather than adds to the members
        // shown. For example, three members, one with no clients, give 2 online and 1 offline.
        onlineMembers.clear();
        offlineMembers.clear();

        for (Object item : data.items)
        {
            MemberData member = (MemberData) item;
            if(member.clients.isEmpty())
            {
                offlineMembers.add(member);
            }
            else
            {
                onlineMembers.add(member);
            }
        }

        // membersAdapter must exist by now; it is created in onHeavyUILoaded, in the same
        // single-space case that fetches presence.
        this.membersAdapter.notifyDataSetChanged();
        this.mAdapter.notifyDataSetChanged();

        this.updateEmptyFeedText();
    }

    private static void logPresenceError(CommandError error)
    {
        Timber.e("Fetch presence members failure: %s", error.getMessage());
    }

    private void fetchCourseProgress()
    {
        NetworkPresenter.getCourseProgress(this,
                this.mOwningSpace.getSpaceId(),
                this::onCourseProgressLoaded,
                FilteredFeedFragment::logCourseProgressError);
    }

    private void onCourseProgressLoaded(CourseProgressData data)
    {
        // The shared course progress in AppModel is updated before the card is rebuilt, so
        // addCourseProgressIfNeeded reads the new state.
        AppModel.getInstance().updateCourseProgress(this.mOwningSpace, data);
        this.mAdapter.notifyDataSetChanged();
        this.updateEmptyFeedText();
        this.addCourseProgressIfNeeded();
    }

    private static void logCourseProgressError(CommandError error)
    {
        Timber.w(error.getMessage());
    }
    //endregion

    //region UI Helpers
    private void updateViewNow()
    {
        // Only a single owning space gets its own left button, title and avatar; intersections and
        // a missing space always get a back arrow that handles back.
        if (this.mOwningSpace != null && !this.hasSecondarySpace())
        {
            // A member of a space that is not type 3 or 4 gets the drawer button. A popup with no
            // full-screen back stack gets a chevron-down icon, and anything else gets a back
            // arrow.
            if (!this.mOwningSpace.isAnyOfTypes(3, 4) &&
                this.mOwningSpace.isMember())
            {
                this.headerModel.setLeftButtonIcon(R.drawable.menu_show_24);
                this.headerComponent.setLeftButtonOnClickListener(component -> openDrawer(component));
            }
            else if (FragmentNavigator.isPopupNavigation(this) && !FullScreenContainerDialog.hasBackstack())
            {
                this.headerModel.setLeftButtonIcon(R.drawable.chevron_down_24);
            }
            else
            {
                this.headerModel.setLeftIconBackArrow();
            }

            this.headerModel.setTitle(this.mOwningSpace.getSpaceTitle());

            // Only circles and courses show an avatar and the drawer-icon coachmark; other spaces
            // clear the avatar with an empty URL.
            if(this.isCircleSpace() || this.isCourseSpace())
            {
                this.headerModel.setTitleAvatar(this.mOwningSpace.getAvatarUrl())
                                .setShouldShowLeftButtonCoachmark(CoachmarksModel.getInstance().shouldShowCoachmark("pref_space_drawer_icon_pulse"));
            }
            else
            {
                this.headerModel.setTitleAvatar("");
            }
        }
        else
        {
            this.headerModel.setLeftIconBackArrow();
            this.headerComponent.setLeftButtonOnClickListener(component -> onBackPressed(component));
        }

        this.updateRightButton();

        this.headerComponent.renderAndPopulate();

        // With non-default options, the filter indicator wobbles 300 ms after the header renders.
        if(!this.queryOptions.isDefault())
        {
            this.runWithDelay(this::pulseTitleHeader, 300);
        }
    }

    private static void openDrawer(FixedTitleHeaderComponent component)
    {
        MBApplication.getMainActivity().openDrawer(true);
    }

    private static void onBackPressed(FixedTitleHeaderComponent component)
    {
        FragmentNavigator.handleBackPressed();
    }

    private void pulseTitleHeader()
    {
        this.titleHeader.pulseFilterIndicator();
    }

    private void updateEmptyFeedText()
    {
        // The message appears only after at least one load has finished and left the adapter
        // empty.
        if(mAdapter != null && mAdapter.isEmpty() && mHasLoadedAtLeastOnce)
        {
            // The first laid-out child is taken as the list header. If it is 240 px tall, the
            // text's third margin becomes 240, so the text sits below it; with no children the
            // margin is 0.
            if(this.titleHeader != null && mRecyclerView.getLayoutManager().getChildCount() > 0)
            {
                int headerHeight = mRecyclerView.getLayoutManager().getChildAt(0).getHeight();
                ViewHelper.alterMargins(mEmptyFeedTextView, null, null, headerHeight, null);
            }
            else
            {
                ViewHelper.alterMargins(mEmptyFeedTextView, null, null, 0, null);
            }

            ViewHelper.showViews(mEmptyFeedTextView);
        }
        else
        {
            ViewHelper.removeViews(mEmptyFeedTextView);
        }
    }

    private void setupScrollListener()
    {
        // initialize(false) runs first, for every space; the shadow listener below is added only
        // for solo owned spaces.
        initialize(false);

        if(this.isSoloOwnedSpace())
        {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    // scrollOffset holds the sum of dy since the last resetScroll; the initial
                    // shadow state in onCreateView reads it.
                    FilteredFeedFragment.this.scrollOffset += dy;

                    boolean shouldUpdateHeader = false;

                    // The shadow is recomputed only while the first item, the list header, is
                    // still visible.
                    final int pos = ((LinearLayoutManager) FilteredFeedFragment.this.mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if(pos == 0)
                    {
                        final int headerHeight = (membersRecyclerView == null) ? 0 : membersRecyclerView.getHeight();
                        // The second child's top, minus the members list height and the prompt bar
                        // height, decides the shadow. With the top at 500, members at 120 and the
                        // bar at 80, 300 > 0 gives true, so the shadow stays hidden. Without a
                        // second child the result is also true.
                        final boolean reachedPromptBar = recyclerView.getChildAt(1) == null || recyclerView.getChildAt(1).getY() - headerHeight - composerPromptBar.getHeight() > 0;

                        FilteredFeedFragment.this.headerComponent.toggleShadow(!reachedPromptBar);

                        shouldUpdateHeader = true;
                    }

                    if(shouldUpdateHeader)
                    {
                        FilteredFeedFragment.this.headerComponent.renderAndPopulate();
                    }
                }
            });
        }
    }

    private boolean isCircleSpace()
    {
        return this.mOwningSpace != null && this.mOwningSpace.isCircle();
    }

    private boolean isCourseSpace()
    {
        return this.mOwningSpace != null && this.mOwningSpace.isCourse();
    }

    private boolean isTopicSpace()
    {
        return this.mOwningSpace != null && this.mOwningSpace.isTopic();
    }

    private boolean hasSecondarySpace()
    {
        return this.mSecondarySpace != null;
    }

    private boolean canAccessFeed()
    {
        // Intersections can always be read. A host-only topic needs the user to be a host. Circles
        // and courses need membership, and all other spaces are open.
        if(this.hasSecondarySpace())
        {
            return true;
        }
        else if(this.isTopicSpace() && this.mOwningSpace.getTopic().isHostOnly())
        {
            return User.current().isHost();
        }
        else
        {
            return !(this.isCircleSpace() || this.isCourseSpace()) || this.mOwningSpace.isMember();
        }
    }

    private boolean canShowFilter()
    {
        // The filter button follows feed access exactly.
        return this.canAccessFeed();
    }

    private void updateRightButton()
    {
        if (mOwningSpace != null && !this.hasSecondarySpace())
        {
            // Non-member circles and courses get the info icon and other single spaces get search,
            // which clickOnActionButton acts on. Intersections lose the right button.
            int iconId = (this.isCircleSpace() || this.isCourseSpace()) && !mOwningSpace.isMember() ? R.drawable.info_circle_24 : R.drawable.search_24;

            this.headerModel.setRightButtonIcon(iconId);
        }
        else
        {
            this.headerModel.removeRightButton();
        }

        this.headerModel.markDirty();
    }

    private int getHeaderColor()
    {
        // Owned-style spaces use their own background color; all others use grey_2.
        if(this.isOwnedSpaceStyled())
        {
            return this.mOwningSpace.getBgColor();
        }
        else
        {
            return ViewHelper.getColor(R.color.grey_2);
        }
    }

    private void updateHeaderStyle()
    {
        if(this.isOwnedSpaceStyled())
        {
            this.headerComponent.setStyle(202)
                    .setSpaceColor(this.mOwningSpace);
        }
        else
        {
            this.headerComponent.setStyle(403);
        }
    }

    private boolean isSoloOwnedSpace()
    {
        // The same test as isOwnedSpaceStyled; this one gates the shadow behavior and the other
        // gates colors.
        return !this.hasSecondarySpace() &&
               this.mOwningSpace != null &&
               this.mOwningSpace.isAnyOfTypes(1, 2);
    }

    private boolean isOwnedSpaceStyled()
    {
        return !this.hasSecondarySpace() &&
                this.mOwningSpace != null &&
                this.mOwningSpace.isAnyOfTypes(1, 2);
    }

    private void resetScroll()
    {
        // The offset is zeroed with the jump, so later scroll deltas count from the top again.
        this.scrollOffset = 0;
        this.mRecyclerView.scrollToPosition(0);
    }
    //endregion

    //region The Title Header
    class FilteredFeedTitleHeader implements RecyclerViewHeader
    {
        /**
         * These view fields are assigned in inflate and read by populate; populate must not run
         * before inflate.
         */
        FrameLayout joinLayout;

        ButtonView joinButton;

        View addPostButton;
        View firstSpaceView;
        View askQuestionButton;

        FrameLayout filterButton;
        ImageView filterButtonIcon;
        IndicatorView filterIndicator;

        @Override
        public View inflate(LayoutInflater inflater)
        {
            // Besides its own fields, inflate assigns the fragment's composerPromptBar,
            // membersRecyclerView and courseProgressView.
            View newHeader = inflater.inflate(R.layout.filtered_feed_title_header, (ViewGroup)mView, false);

            composerPromptBar = (FrameLayout) newHeader.findViewById(R.id.feed_composer_prompt_bar);
            addPostButton = newHeader.findViewById(R.id.add_post_button);
            firstSpaceView = newHeader.findViewById(R.id.first_space);
            askQuestionButton = newHeader.findViewById(R.id.ask_question_button);

            filterButton = (FrameLayout) newHeader.findViewById(R.id.filter_button);
            filterButtonIcon = (ImageView) newHeader.findViewById(R.id.filter_button_icon);
            filterIndicator = (IndicatorView) newHeader.findViewById(R.id.filter_button_indicator);

            membersRecyclerView = (MBRecyclerView) newHeader.findViewById(R.id.members_recycler_view);
            membersRecyclerView.setLayoutManager(new LinearLayoutManager(membersRecyclerView.getContext(), RecyclerView.HORIZONTAL, false));
            // membersAdapter must already exist; onHeavyUILoaded creates it just before setHeader
            // installs this header.
            HorizontalStickyHeaderDecoration horizontalStickyHeaderDecoration = new HorizontalStickyHeaderDecoration(membersAdapter);
            membersRecyclerView.setAdapter(membersAdapter);
            membersRecyclerView.addItemDecoration(horizontalStickyHeaderDecoration);

            joinLayout = (FrameLayout) newHeader.findViewById(R.id.join_layout);
            joinButton = (ButtonView) newHeader.findViewById(R.id.join_button);

            courseProgressView = (LinearLayout)newHeader.findViewById(R.id.course_progress_view);

            return newHeader;
        }

        @Override
        public void populate(View view)
        {
            // Without an owning space the header keeps its inflated state.
            if (mOwningSpace == null)
            {
                return;
            }

            ViewHelper.toggleViews(onlineMembers.isEmpty() == false || offlineMembers.isEmpty() == false, membersRecyclerView);

            // The color bar and join layout are removed first, so only the switch below brings
            // back the one that fits the current type and membership.
            ViewHelper.removeViews(mTopicColorBar, joinLayout);

            switch (mOwningSpace.getType())
            {
                case 3:
                    ViewHelper.showViews(mTopicColorBar);
                    mTopicColorBar.setBackgroundColor(mOwningSpace.getBgColor());
                    break;
                case 1:
                case 2:
                    if (!mOwningSpace.isMember())
                    {
                        ViewHelper.showViews(joinLayout);
                        // Non-members of type 1 or 2 spaces see the join button, built fresh on
                        // each populate.
                        setupJoinButton(joinButton);
                    }
                    break;
                case 4:
                    headerModel.setTitle(mOwningSpace.getSpaceTitle());
                    break;
            }

            FilteredFeedFragment.this.headerModel.markDirty();

            // The same color fills the join area, status bar and composer bar, so they match the
            // header.
            int headerColor = getHeaderColor();

            joinLayout.setBackgroundColor(headerColor);
            setStatusBarColor(headerColor);

            composerPromptBar.setBackgroundColor(headerColor);

            addPostButton.setOnClickListener(this::onAddPostClicked);

            // The question button is wired only when the user can create "Content::Questions" in
            // the space; otherwise it and firstSpaceView are removed.
            if (User.current().canCreate(mOwningSpace, "Content::Questions"))
            {
                askQuestionButton.setOnClickListener(this::onAskQuestionClicked);
            }
            else
            {
                ViewHelper.removeViews(firstSpaceView, askQuestionButton);
            }

            ViewHelper.toggleViews(canShowFilter(), filterButton);

            if(canShowFilter())
            {
                ViewHelper.setOnClickToViews(
                        this::onFilterClicked,
                        this.filterButton,
                        this.filterButtonIcon,
                        this.filterIndicator);

                filterButton.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp_fill));

                // Non-default options show the indicator with the filter and sort count and a
                // white background. Default options show a dimmed icon on a translucent
                // background.
                if(!queryOptions.isDefault())
                {
                    filterIndicator.setSpaceColor(mOwningSpace);
                    filterIndicator.setStyle(1);
                    filterIndicator.setSize(1);
                    filterIndicator.setCount(queryOptions.getFilterAndSortCount());

                    ColorPainter.paint(filterButton.getBackground(), R.color.white);
                }
                else
                {
                    ColorPainter.paint(filterButtonIcon, R.color.white_alpha60);
                    ColorPainter.paint(filterButton.getBackground(), R.color.white_alpha20);
                }

                ViewHelper.toggleViews(!queryOptions.isDefault(), filterIndicator);
                ViewHelper.toggleViews(queryOptions.isDefault(), filterButtonIcon);
            }

            if (!canAccessFeed())
            {
                // This runs after the filter setup, so a user without feed access still sees the
                // filter button if canShowFilter allows it, but loses the composer.
                ViewHelper.removeViews(composerPromptBar);
            }

            // The course card is rebuilt on every header populate, after the views it depends on
            // have been assigned.
            addCourseProgressIfNeeded();
        }

        private void onAddPostClicked(View v)
        {
            createPost();
        }

        private void onAskQuestionClicked(View v)
        {
            // The shared draft is switched to question mode before createPost adds its tags.
            AppModel.getInstance().getDraftPost().setupQuestion();
            createPost();
        }

        private void onFilterClicked(View v)
        {
            Timber.d("Requesting Feed Query Dialog");
            // The returned tag is kept so onFragmentResult can recognize this dialog's answer.
            pendingResultKey = FragmentNavigator.showFragmentForResult(FeedQueryFragment.newInstance(mOwningSpace, queryOptions));
        }

        void pulseFilterIndicator()
        {
            AnimationHelper.zoomWobbleView(this.filterIndicator);
        }
    }
    //endregion

    //region Logic
    private boolean overviewOpening = false;

    /**
     * Courses get a start title built from the silo name, and other spaces get the plain join
     * text. The component is attached to v, the header's join view, and rendered again on each
     * populate.
     */
    private void setupJoinButton(View v)
    {
        if(this.mOwningSpace.isCourse())
        {
            this.joinButtonModel.setTitle(StringUtil.getStringTemplate(R.string.start_this_group_template, this.mOwningSpace.getSiloName()));
        }
        else
        {
            this.joinButtonModel.setTitle(StringUtil.getString(R.string.join));
        }

        this.joinButtonModel.markDirty();

        this.joinButton.setSpaceColor(mOwningSpace)
                       .setStyle(122)
                       .setOnClickListener((component) -> this.onJoinClicked(component));

        this.joinButton.attachRootView(v, this.getLayoutInflater());
        this.joinButton.renderAndPopulate();
    }

    private void onJoinClicked(ButtonComponent button)
    {
        // Both join paths end in onJoined; failures only reset the button and log.
        this.joinButtonModel.markBusy();
        MNConsumer<SpaceInfo> consumer = this::onJoined;
        if(this.isCircleSpace())
        {
            // After joining a circle, the space is refetched. Success or failure of that refetch
            // both hand a SpaceInfo to onJoined.
            NetworkPresenter.joinCircle(this,
                            this.mOwningSpace.getSpaceId(),
                            data -> refetchAfterJoin(consumer, data),
                            this::onJoinCircleError);
        }
        else
        {
            NetworkPresenter.joinCourse(this,
                    this.mOwningSpace.getSpaceId(),
                    data -> onCourseJoined(consumer, data),
                    this::onJoinCourseError);
        }
    }

    private void onJoined(SpaceInfo space)
    {
        // The consumer's SpaceInfo argument is not read; the refresh uses the fragment's own
        // state.
        ToastUtil.showShort(R.string.joined);

        ViewHelper.showViews(composerPromptBar);
        MBApplication.getMainActivity().refreshDrawer();
        this.updateViewNow();
        this.mAdapter.notifyDataSetChanged();
        this.joinButtonModel.markIdle();
    }

    private void onJoinRefetchFailed(MNConsumer<SpaceInfo> consumer, CommandError error)
    {
        consumer.accept(this.mOwningSpace); // still go to next step
    }

    private void refetchAfterJoin(MNConsumer<SpaceInfo> consumer, UserData data)
    {
        // The refetch result goes straight to the consumer.
        this.mOwningSpace.refetch(consumer, e -> this.onJoinRefetchFailed(consumer, e));
    }

    private void onJoinCircleError(CommandError error)
    {
        this.joinButtonModel.markIdle();
        Timber.e("Join Circle Failed: %s", error.getMessage());
    }

    private void onCourseJoined(MNConsumer<SpaceInfo> consumer, UserData data)
    {
        // The new owning space comes from AppModel's course state for this id, which must exist at
        // this point. Course progress is then fetched, so the card can be rebuilt.
        this.mOwningSpace = AppModel.getInstance().getCurrentCourseState(this.mOwningSpace.getSpaceId()).getSpaceInfo();
        this.fetchCourseProgress();
        consumer.accept(this.mOwningSpace);
    }

    private void onJoinCourseError(CommandError error)
    {
        this.joinButtonModel.markIdle();
        Timber.e("Join Course Failed: %s", error.getMessage());
    }

    private ContainerComponent buildOverviewCard()
    {
        // The course state is captured once here and used by the overview click handler whenever
        // it fires.
        CourseState state = AppModel.getInstance().getCurrentCourseState(this.mOwningSpace.getSpaceId());
        ContainerComponent container = ContainerComponent.create();

        // The coachmark is shown only to non-hosts while its preference is still pending;
        // onOverviewClicked and onLessonClicked clear it.
        MenuItemModel model = new MenuItemModel()
                .showSelectionBar(true)
                .setHintIconOverview()
                .setHasCoachMark(!this.mOwningSpace.isHost() && CoachmarksModel.getInstance().shouldShowCoachmark("pref_course_progress_overview_item_pulse"))
                .setTitle(R.string.overview_template);

        MenuItemComponent newCard = new MenuItemComponent(model)
                .setStyle(0)
                .setOnClickListener(c -> this.onOverviewClicked(model, state, c))
                .setChildPolicy(2)
                .setAccordionPolicy(0)
                .setChildIndent(0)
                .setDynamicChildLoader(this::loadOverviewChildren)
                .setOnOpenedListener(this::onOverviewOpened)
                .setOnClosedListener(this::onOverviewClosed);

        container.addChild(newCard);

        // The overview item opens as soon as it is built, so its children start loading at once.
        newCard.openAccordion(true);

        return container;
    }

    private void onOverviewClicked(MenuItemModel model,
                                    CourseState state,
                                    MenuItemComponent c)
    {
        // overviewOpening is shared with lesson clicks, so only one post open is in flight at a
        // time; further taps are dropped until it clears.
        if (overviewOpening)
        {
            return;
        }

        this.overviewOpening = true;

        if(!this.mOwningSpace.isHost())
        {
            CoachmarksModel.getInstance().markCoachmarkShown("pref_course_progress_overview_item_pulse");
            model.setHasCoachMark(false).markDirty();
        }

        model.markBusy();
        Timber.v("Opening overview: %s", state.getOverviewId());
        NetworkPresenter.getPost(this,
                state.getOverviewId(),
                data -> this.onOverviewLoaded(model, data),
                e -> this.onOverviewError(model, e));
    }

    private void onOverviewLoaded(MenuItemModel model,
                                  PostData data)
    {
        ContentController.selectCard(new FeedCard(new Post(data))).go();
        // The flag clears 200 ms after navigation starts, which keeps taps during the transition
        // from opening a second post.
        this.runWithDelay(() -> this.resetOverviewOpening(model), 200);
    }

    private void resetOverviewOpening(MenuItemModel model)
    {
        this.overviewOpening = false;
        model.markIdle();
    }

    private void onOverviewError(MenuItemModel model, CommandError e)
    {
        Timber.v("Failed to open overview");
        // On error the flag clears at once, so the user can retry right away.
        this.overviewOpening = false;
        model.markIdle();
        DialogHelper.showErrorDialog(e.getMessage());
    }

    private void loadOverviewChildren(MenuItemComponent component, MNConsumer<List<BaseComponent>> consumer)
    {
        // The overview item acts as both parent and target, so its model shows the busy state and
        // takes the coachmark reset from lesson clicks.
        this.loadCourseChildItems(this.mOwningSpace.getOverviewId(),
                                 component,
                                 component,
                                 consumer);
    }

    private void onOverviewOpened(MenuItemComponent component)
    {
        this.updateEmptyFeedText();
    }

    private void onOverviewClosed(MenuItemComponent component)
    {
        // As with the course card, the empty-text update waits for the recycler to lay out the
        // collapsed list.
        ViewHelper.viewPost(this.mRecyclerView, this::onOverviewClosedRefresh);
    }

    private void onOverviewClosedRefresh()
    {
        this.updateEmptyFeedText();
    }

    private void loadCourseChildItems(long postId,
                                      MenuItemComponent parent,
                                      MenuItemComponent target,
                                      MNConsumer<List<BaseComponent>> consumer)
    {
        // The target stays busy across both requests until onChildrenLoaded or an error handler
        // marks it idle.
        MenuItemModel model = target.getModel().markBusy();

        MNAction action = () -> this.fetchPostChildren(postId, target, model, parent, consumer);

        // Course progress is refreshed before the children are fetched, so CourseHelper's lock and
        // completion checks in onChildrenLoaded see current data.
        NetworkPresenter.getCourseProgress(this,
                                           this.mOwningSpace.getSpaceId(),
                                           data -> onCourseProgressForAction(action, data),
                                           e -> onCourseFetchError(model, e));
    }

    @SuppressWarnings("unchecked")
    private void fetchPostChildren(long postId,
                                   MenuItemComponent target,
                                   MenuItemModel model,
                                   MenuItemComponent parent,
                                   MNConsumer consumer)
    {
        // Only the first page of up to 30 children is requested.
        NetworkPresenter.getPostChildren(this,
                                         postId,
                                         1,
                                         30,
                                         data -> onChildrenLoaded(target, model, parent, consumer, data),
                                         e -> onChildrenError(model, e));
    }

    private void onChildrenLoaded(MenuItemComponent target,
                                  MenuItemModel model,
                                  MenuItemComponent parent,
                                  MNConsumer<List<BaseComponent>> consumer,
                                  ListData data)
    {
        // An empty result switches the target to having no children, so it no longer offers to
        // expand.
        if (data.isEmpty())
        {
            target.setChildPolicy(0);
            model.markIdle();
            return;
        }

        List<BaseComponent> items = new ArrayList<>();

        for (Object item : data.items)
        {
            PostData child = (PostData) item;
            FeedCard card = new FeedCard(new Post(child));
            MenuItemModel cardItemModel = new MenuItemModel();
            MenuItemComponent newCard = new MenuItemComponent(cardItemModel);

            long courseId = card.getCourseId();
            long postId = card.getPostId();

            cardItemModel.setTitle(card.getPostTitle())
                         .showSelectionBar(false)
                         .setHintIconIndicatorVisible(CourseHelper.isCurrentCourseItem(card));

            // Icon choice, checked in order: locked items get a lock and disabled text, and stay
            // enabled only if they are sections. Completed sections or lessons get a check, unless
            // their completion criteria is "none". A lesson with a header video gets a video icon.
            // Remaining sections and lessons get their own icons.
            if (CourseHelper.isLocked(courseId, postId))
            {
                cardItemModel.setHintIconLock().markEnabled(card.isCourseSection());

                newCard.setHintStyle(2)
                        .setTextStyleDisabled(true);
            }
            else if(card.isCourseSection())
            {
                if (CourseHelper.isCompleted(courseId, postId) && !card.hasCompletionCriteria("none"))
                {
                    newCard.setHintStyle(1);
                    cardItemModel.setHintIconComplete();
                }
                else
                {
                    cardItemModel.setHintIconSection();
                }
            }
            else if(card.isCourseLesson())
            {
                if (CourseHelper.isCompleted(courseId, postId) && !card.hasCompletionCriteria("none"))
                {
                    newCard.setHintStyle(1);
                    cardItemModel.setHintIconComplete();
                }
                else if(card.hasHeaderVideo())
                {
                    cardItemModel.setHintIconVideo();
                }
                else
                {
                    cardItemModel.setHintIconLesson();
                }

            }

            // Each child loads its own children through reloadChildItems, so a nested item reuses
            // the same course refresh and fetch steps, with the top item staying the parent.
            newCard.setStyle(0)
                    .setOnClickListener(
                            clicked -> this.onLessonClicked(parent,
                                                            courseId,
                                                            postId,
                                                            cardItemModel,
                                                            clicked))
                    .setDynamicChildLoader(
                            (loadedComponent, childConsumer) ->
                                this.reloadChildItems(postId,
                                                      parent,
                                                      loadedComponent,
                                                      childConsumer));

            // Only cards that report children can be expanded.
            if (card.hasChildren())
            {
                newCard.setChildPolicy(2);
            }
            else
            {
                newCard.setChildPolicy(0);
            }

            newCard.setSpaceColor(this.mOwningSpace);

            items.add(newCard);
        }

        consumer.accept(items);

        model.markIdle();
    }

    /**
     * The click handler of a lesson item, as FilteredFeedChildConsumer hands it on.
     */
    static void onMenuItemSelected(FilteredFeedFragment fragment,
                                   MenuItemComponent parent,
                                   long courseId,
                                   long postId,
                                   MenuItemModel model,
                                   MenuItemComponent clicked)
    {
        // This delegates straight to onLessonClicked, so the shared opening guard and lock check
        // apply to callers outside the instance too.
        fragment.onLessonClicked(parent, courseId, postId, model, clicked);
    }

    private void onLessonClicked(MenuItemComponent parent,
                                 long courseId,
                                 long postId,
                                 MenuItemModel model,
                                 MenuItemComponent clicked)
    {
        if (overviewOpening)
        {
            return;
        }

        this.overviewOpening = true;

        // For non-hosts, the coachmark cleared here sits on the parent overview item, not on the
        // lesson that was tapped.
        if(!this.mOwningSpace.isHost())
        {
            CoachmarksModel.getInstance().markCoachmarkShown("pref_course_progress_overview_item_pulse");
            parent.getModel().setHasCoachMark(false).markDirty();
        }

        // A locked lesson clears the flag at once and opens nothing; an unlocked one fetches its
        // post and opens it as a card.
        if(!CourseHelper.isLocked(courseId, postId))
        {
            model.markBusy();
            NetworkPresenter.getPost(
                    this,
                    postId,
                    data -> this.onLessonLoaded(model, data),
                    e -> this.onLessonError(model, e));
        }
        else
        {
            this.overviewOpening = false;
        }
    }

    private void onLessonLoaded(MenuItemModel model, PostData data)
    {
        ContentController.selectCard(new FeedCard(new Post(data))).go();
        // The flag and busy state are released 200 ms after navigation, the same as for the
        // overview.
        this.runWithDelay(() -> this.resetLessonOpening(model), 200);
    }

    private void resetLessonOpening(MenuItemModel model)
    {
        this.overviewOpening = false;
        model.markIdle();
    }

    private void onLessonError(MenuItemModel model, CommandError e)
    {
        this.overviewOpening = false;
        model.markIdle();
        DialogHelper.showErrorDialog(e.getMessage());
    }

    private void reloadChildItems(long postId,
                                  MenuItemComponent parent,
                                  MenuItemComponent target,
                                  MNConsumer<List<BaseComponent>> consumer)
    {
        // Deeper levels keep the original parent, so coachmark clearing and lesson clicks always
        // point at the top overview item.
        this.loadCourseChildItems(postId, parent, target, consumer);
    }

    private static void onChildrenError(MenuItemModel model, CommandError e)
    {
        model.markIdle();
        DialogHelper.showErrorDialog(e.getMessage());
    }

    private void onCourseProgressForAction(MNAction action, CourseProgressData data)
    {
        // The shared course progress is updated before the pending children fetch runs, so lock
        // and completion checks read it.
        AppModel.getInstance().updateCourseProgress(this.mOwningSpace, data);
        action.run();
    }

    private static void onCourseFetchError(MenuItemModel model, CommandError e)
    {
        model.markIdle();
        DialogHelper.showErrorDialog(e.getMessage());
    }

    //endregion
}
