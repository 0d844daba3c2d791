/*
 * Shows the current community's feed under a fixed title bar and a composer bar that holds post,
 * question and filter buttons. The query options are read per space from FeedQueryCache. The
 * filter button opens a query dialog whose result comes back through onFragmentResult, matched by
 * pendingResultKey, and updateFilters then stores the new options and calls refreshFeed.
 * refreshFeed refreshes the network through AppManager and then the feed through AppPresenter; on
 * success runCachedUIActions resets the badge and scroll and calls onGetFeedSuccess. A
 * new-activity badge appears on a feed-update broadcast or when the background fetch in onResume
 * finds newer items, and it slides out and back in as the list scrolls.
 */
package com.syrino.android.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.contexts.MainActivity;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.configs.SharedPrefsConfig;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.FeedContext;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.query.FeedQueryOptions;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.global.CoachmarksModel;
import com.syrino.android.models.global.FeedQueryCache;
import com.syrino.android.models.json.data.FeedData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.FeedPresenter;
import com.syrino.android.presenters.FeedStatus;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.BroadcastUtil;
import com.syrino.android.presenters.utils.JsonConverter;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.utils.DirtyFeedUtils;
import com.syrino.android.utils.PaymentUtils;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.fragments.content.FeedQueryFragment;
import com.syrino.android.views.fragments.payment.PastDuePopup;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.ShowDrawerButton;
import com.syrino.android.views.navigation.SingleInstanceNavigation;
import com.syrino.android.views.overlays.tips.TipWithButton;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.ui.StickyToastView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.android.views.widgets.RecyclerViewHeader;

import java.io.Serializable;
import java.util.List;

import timber.log.Timber;

@FeedNavigation
@ShowDrawerButton
@SingleInstanceNavigation
public class MainFeedFragment extends BaseFeedFragment
{
  @BindView(R.id.new_activity_toast)    StickyToastView   mNewActivityBadge;
  @BindView(R.id.pull_refresh_layout)   SwipeRefreshLayout mRefreshLayout;
  @BindView(R.id.empty_text_view)       CustomTextView    mEmptyTextView;
  @BindView(R.id.top_bar_layout)        RelativeLayout    mTopBarLayout;

  /**
   * Tracks whether the badge sits at its resting translation, not whether the view is shown. It
   * starts true because the badge starts untranslated, so the first hide animates.
   */
  private boolean badgeVisible    = true;
  /**
   * Stays true while the list is at the top, so the parent MainFragment is told only when the list
   * moves to or away from the top, not on every scroll event.
   */
  private boolean reachedTop;
  /**
   * Set only by setNewActivityBadgeVisible. The scroll-driven slide animations, the dismissal
   * tracking and the badge restore after an error all depend on it.
   */
  private boolean newActivityShown;

  private FeedQueryOptions queryOptions;
  /**
   * Holds the key returned by showFragmentForResult for the query dialog. It is empty while no
   * dialog result is awaited, and it is cleared once the result arrives so a later result with the
   * same key is ignored.
   */
  private String pendingResultKey = "";

  private       View            rootView;
  private final ComposerPromptHeader composerHeader = new ComposerPromptHeader();

  private final FixedTitleHeaderModel     headerModel     = FixedTitleHeaderModel.newInstance(this);
  private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

  private BroadcastReceiver feedUpdateReceiver;

  /**
   * Registered in onResume only while the drawer-icon coachmark is due, and removed in onPause. On
   * close it checks the coachmark again and marks the header model dirty so the header redraws
   * with or without the pulse.
   */
  private final MainActivity.DrawerEventListener drawerListener = new MainActivity.DrawerEventListener()
  {
    @Override
    public void onDrawerClosed()
    {
      headerModel.setShouldShowLeftButtonCoachmark(CoachmarksModel.getInstance().shouldShowCoachmark("pref_network_drawer_icon_pulse")).markDirty();
    }

    @Override
    public void onDrawerOpened()
    {
      //nothing happens on open
    }
  };

  //<editor-fold desc="Listeners">
  @OnClick(R.id.new_activity_toast)
  public void onNewActivityClick()
  {
    // Drops the cached query for the current space and takes fresh options, so any active filter
    // is discarded before the cached feed is shown.
    SpaceInfo info = SpaceInfo.createFromCurrentCommunity();
    FeedQueryCache.removeQueryCache(info);
    queryOptions = FeedQueryCache.getCachedOptions(info);

    queryOptions.clearFilters();

    // The reload happens only when shared prefs hold a non-empty cached feed. When they do not,
    // the filters are still cleared but nothing scrolls or reloads.
    if(SharedPrefUtil.contains(SharedPrefsConfig.getCachedFeedKey()))
    {
      List<FeedData> feeds = JsonConverter.deserializeFeedData(
        SharedPrefUtil.getString(SharedPrefsConfig.getCachedFeedKey(), ""));

      if(!feeds.isEmpty())
      {
        smoothScrollToTop();
        AppModel.getInstance().reloadFeeds(feeds);
        runCachedUIActions();
      }
    }
  }

  private final SwipeRefreshLayout.OnRefreshListener refreshListener = this::onPullRefresh;

  private void onPullRefresh()
  {
    refreshFeed();
  }
  //</editor-fold>

  //<editor-fold desc="Lifecycle">
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Both mView and rootView hold the inflated layout. ComposerPromptHeader uses rootView as the
    // parent for its layout params.
    this.rootView = mView = inflater.inflate(R.layout.feed_fragment, container, false);
    // Binding must come before mTopBarLayout is used by the header component below.
    mUnbinder = ButterKnife.bind(this, rootView);
    mRecyclerView = rootView.findViewById(R.id.recyclerview);

    // The list starts at the top, so the first scroll away notifies the parent.
    this.reachedTop = true;

    // Restores the filters last saved for this space, so a recreated fragment keeps the user's
    // query.
    this.queryOptions = FeedQueryCache.getCachedOptions(SpaceInfo.createFromCurrentCommunity());

    headerModel.setTitle(Community.current().getName())
      .setRightButtonIcon(R.drawable.search_24)
      .setShouldShowLeftButtonCoachmark(CoachmarksModel.getInstance().shouldShowCoachmark("pref_network_drawer_icon_pulse"));

    headerComponent
      .setStyle(201)
      .setTitleOnClickListener(this::onTitleClick)
      .setRightButtonOnClickListener(MainFeedFragment::onSearchClick);
    headerComponent.attachRootView(mTopBarLayout, inflater);
    headerComponent.renderAndPopulate();

    this.setHeader(composerHeader);

    // Reports top and away transitions to a parent MainFragment and slides the new-activity badge
    // with the scroll direction.
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        super.onScrolled(recyclerView, dx, dy);

        Fragment fragment = MainFeedFragment.this.getParentFragment();
        if(fragment instanceof MainFragment)
        {
          // Position 0 or 1 counts as the top. For example, with the composer header at position 0
          // and the first post at 1, both count as top, and a first visible position of 2 means
          // scrolled away.
          int firstPos = ((LinearLayoutManager) MainFeedFragment.this.mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
          if(firstPos <= 1)
          {
            if (!reachedTop)
            {
              ((MainFragment) fragment).feedReachedTop();
              reachedTop = true;
            }
          }
          else
          {
            if (reachedTop)
            {
              reachedTop = false;
              ((MainFragment) fragment).feedScrolledAway();
            }
          }
        }

        if(newActivityShown)
        {
          // dy is in pixels. The 15 px dead zone on each side keeps small jitters from toggling
          // the badge, and the badge only moves while it is logically shown.
          if (dy > 15)
          { //Scrolling further down the list
            hideNewActivityBadge();
          }
          else if (dy < -15)
          { //Scrolling back towards the top
            showNewActivityBadge();
          }
        }
      }
    });

    initialize();

    mFeeds = AppModel.getInstance().getFeeds();

    // With a non-default query and nothing loaded yet, the shared unfiltered list cannot be shown,
    // so a filtered fetch is started at once.
    if (!queryOptions.isDefault() && !mHasLoadedAtLeastOnce)
    {
      refreshFeed();
    }

    mNewActivityBadge.setTitle(StringUtil.getString(R.string.new_activity));
    mNewActivityBadge.setRightIcon(R.drawable.refresh_16);
    mRefreshLayout.setOnRefreshListener(refreshListener);

    Analytics.sendGAScreen("Feed");

    Timber.v("App Review Prompt: %s", MBApplication.getMainActivity().getReviewRuleEngine().toString());
    Timber.v("User promptForReview? %s", User.current().shouldPromptForStoreReview());

    // The review dialog is shown only when the rule engine and the user flag both allow it and no
    // tip, payment coachmark or past-due popup would compete with it. The past-due popup below
    // takes precedence.
    if(MBApplication.getMainActivity().getReviewRuleEngine().evaluate() && User.current().shouldPromptForStoreReview()
        && !TipWithButton.isShowing() && !PaymentUtils.shouldShowPaymentsCoachmark() && !User.current().shouldShowPastDueReminderPopup())
    {
      DialogHelper.showEnjoyingAppDialog(this);
    }

    if(User.current().shouldShowPastDueReminderPopup())
    {
      FragmentNavigator.showFragment(PastDuePopup.create());
    }

    return rootView;
  }
  //</editor-fold>

  //<editor-fold desc="Header Events">
  private void onTitleClick(FixedTitleHeaderComponent component)
  {
    // A tap on the title while the list can still scroll up jumps straight to the top with no
    // animation. Only when the list is already at the top does the tap open the network info
    // screen.
    if(mRecyclerView.canScrollVertically(-1))
    {
      mRecyclerView.scrollToPosition(0);
    }
    else
    {
      ContentController.selectNetworkInfo().go();
    }
  }

  private static void onSearchClick(FixedTitleHeaderComponent component)
  {
    FragmentNavigator.showFragment(new SearchAllFragment());
  }
  //</editor-fold>

  //<editor-fold desc="Overrides">
  @Override protected FragmentModel onCreateFragmentModel() { return new FragmentModel(this, "feed"); }
  //</editor-fold>

  //<editor-fold desc="Cycle Methods">
  @Override
  public void onResume()
  {
    super.onResume();

    AppModel.getInstance().setFeedContext(FeedContext.COMMUNITY);
    mRecyclerView.getAdapter().notifyDataSetChanged();
    
    // The receiver is registered on every resume and unregistered in onPause, so broadcasts reach
    // the fragment only while it is resumed.
    feedUpdateReceiver = BroadcastUtil.registerLocalReceiver(this, "event:feed_update", this::onFeedUpdateBroadcast);

    // A background fetch of page 0 whose errors are swallowed by the empty consumer. Its result
    // only caches items and decides the badge; it does not replace the displayed list.
    NetworkPresenter.getFeed(this, this::onFeedLoaded, RxUtil.getEmptyConsumer(), 0, null, null);

    DirtyFeedUtils.refreshFeedIfNeeded(this);

    if(CoachmarksModel.getInstance().shouldShowCoachmark("pref_network_drawer_icon_pulse"))
    {
      MBApplication.getMainActivity().addDrawerEventListener(drawerListener);
    }

    PaymentUtils.showPaymentCoachmarkIfNeeded();
  }

  /**
   * Any feed-update broadcast shows the badge, whatever the bundle contains.
   */
  private void onFeedUpdateBroadcast(Bundle bundle)
  {
    Timber.d("Got feed activity broadcast, showing new activity");

    setNewActivityBadgeVisible(true);
  }

  /**
   * The badge shows only when mFeeds judges the fetched items to be newer activity than what is
   * displayed.
   */
  private void onFeedLoaded(ListData feedsData)
  {
    mFeeds.cacheFeeds(feedsData.items);

    setNewActivityBadgeVisible(mFeeds.shouldShowNewActivity(feedsData.items));
  }

  @Override
  public void onPause()
  {
    // The listener is removed even when onResume never added it.
    MBApplication.getMainActivity().removeDrawerEventListener(drawerListener);
    BroadcastUtil.unregisterLocalReceiver(this, feedUpdateReceiver);
    super.onPause();
  }

  @Override
  protected void onUpdateFragmentView(Intent intent)
  {
    super.onUpdateFragmentView(intent);

    paintStatusBarIfNeeded();

    if (mRecyclerView != null)
    {
      // The recycler view may not have been created yet
      mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    // After the adapter refresh, the feed is reloaded if it is marked dirty, and the empty view is
    // then recomputed for the current adapter contents.
    DirtyFeedUtils.refreshFeedIfNeeded(this);
    toggleEmptyView();
  }

  @Override
  protected void onGetFeedSuccess()
  {
    // The feed is marked clean before the base success handling runs.
    FeedStatus.getInstance().setIsFeedDirty(false);

    super.onGetFeedSuccess();
    mRefreshLayout.setRefreshing(false);
    toggleEmptyView();
    // Each success advances the page counter that fetchFeed uses for non-default sorts, and
    // refreshFeed resets it through resetPage.
    incrementPage();

    if (!queryOptions.isDefault())
    {
      // The 300 ms delay gives the header time to be laid out before the filter indicator wobbles.
      runWithDelay(this::wobbleFilterIndicator, 300L);
    }
  }

  private void wobbleFilterIndicator()
  {
    composerHeader.wobbleIndicator();
  }

  @Override
  protected void onGetFeedError(CommandError error)
  {
    super.onGetFeedError(error);
    mRefreshLayout.setRefreshing(false);
    toggleEmptyView();
  }
  //</editor-fold>

  //<editor-fold desc="Interface Methods">
  @Override
  public void enableScroll(boolean enable)
  {
    // Disabling scroll asks the parent views not to intercept touches, so the list keeps them;
    // enabling it lifts that request.
    mRecyclerView.requestDisallowInterceptTouchEvent(!enable);
  }

  @Override public Integer getStatusBarColor()
  {
    return Community.current().getPrimaryColor();
  }
  //</editor-fold>

  //<editor-fold desc="Result Handling">
  @Override
  protected void onFragmentResult(String key, Serializable result)
  {
    super.onFragmentResult(key, result);

    // Only the query dialog's own key is handled. The cast assumes that dialog returns
    // FeedQueryOptions.
    if(key.equals(pendingResultKey))
    {
      Timber.d("Got Feed Query Dialog Result");
      pendingResultKey = "";
      updateFilters((FeedQueryOptions) result);
    }
  }
  //</editor-fold>

  //<editor-fold desc="Requests">
  @Override
  public void fetchFeed()
  {
    // The default sort pages by position from the highest position already loaded in mFeeds. Other
    // sorts page by number: for example, if getPage() returns 2, page 3 is requested. Both request
    // 10 items.
    if(queryOptions.isDefaultSort())
    {
      FeedPresenter.getNetworkFeedByPosition(this, this::onPositionFeedSuccess, this::onPositionFeedError,
        10, null, mFeeds.getMaxPosition(), false, queryOptions);
    }
    else
    {
      FeedPresenter.getNetworkFeedByPage(this, this::onPageFeedSuccess, this::onPageFeedError,
        getPage() + 1, 10, false, queryOptions);
    }
  }

  private void onPositionFeedSuccess()
  {
    onGetFeedSuccess();
  }

  private void onPositionFeedError(CommandError error)
  {
    onGetFeedError(error);
  }

  private void onPageFeedSuccess()
  {
    onGetFeedSuccess();
  }

  private void onPageFeedError(CommandError error)
  {
    onGetFeedError(error);
  }

  @Override
  public void refreshFeed()
  {
    // The badge view is removed and the spinner shown before the request. resetPage makes later
    // page fetches start again from the first page.
    deliverPendingResults();
    resetPage();

    // The network refresh comes first and the feed refresh runs only after it succeeds. A failure
    // at either step goes to showDeleteError.
    AppManager.getInstance().refreshCurrentNetwork(this, this::requestAppFeedRefresh, this::showCommandError);
  }

  private void requestAppFeedRefresh()
  {
    AppPresenter.refreshFeed(this, this::onAppRefreshSuccess, this::onAppRefreshError, queryOptions);
  }

  private void onAppRefreshSuccess()
  {
    runCachedUIActions();
  }

  private void onAppRefreshError(CommandError error)
  {
    showDeleteError(error);
  }

  private void showCommandError(CommandError error)
  {
    showDeleteError(error);
  }

  @Override
  public boolean isRefreshing()
  {
    // Returns false before the views are bound or after they are unbound.
    if(mRefreshLayout != null)
    {
      return mRefreshLayout.isRefreshing();
    }

    return false;
  }
  //</editor-fold>

  //<editor-fold desc="View Updates">
  public void smoothScrollToTop()
  {
    // The smooth scroll is followed 300 ms later by a hard jump to position 0 and a parent
    // notification, so the list ends at the top and the parent learns of it.
    this.mRecyclerView.smoothScrollToPosition(0);
    runWithDelay(this::updateViewNow, 300L);
  }

  private void updateViewNow()
  {
    mRecyclerView.scrollToPosition(0);

    Fragment fragment = getParentFragment();
    if(!reachedTop && (fragment instanceof MainFragment))
    {
      ((MainFragment) fragment).feedReachedTop();
      reachedTop = true;
    }
  }

  public Boolean isScrolledToTop()
  {
    return !mRecyclerView.canScrollVertically(-1);
  }

  public void hideNewActivityBadge()
  {
    if(badgeVisible)
    {
      badgeVisible = false;
      // Translating by the badge height plus its bottom margin pushes it fully below its resting
      // edge. For example, a height of 40 px and a margin of 16 px give a 56 px slide.
      int bottomMarginPx = ((RelativeLayout.LayoutParams) mNewActivityBadge.getLayoutParams()).bottomMargin;
      mNewActivityBadge.animate()
        .translationY(mNewActivityBadge.getHeight() + bottomMarginPx)
        .setInterpolator(new AccelerateInterpolator(2))
        .start();
    }
  }

  public void showNewActivityBadge()
  {
    if(!badgeVisible)
    {
      badgeVisible = true;
      mNewActivityBadge.animate()
        .translationY(0)
        .setInterpolator(new DecelerateInterpolator(2))
        .start();
    }
  }
  //</editor-fold>

  //<editor-fold desc="Filtering">
  public void clearQueryFilters()
  {
    // Besides resetting the options for this space, this drops the unfiltered feed saved when the
    // filters were applied.
    SpaceInfo info = SpaceInfo.createFromCurrentCommunity();
    FeedQueryCache.removeQueryCache(info);
    queryOptions = FeedQueryCache.getCachedOptions(info);
    mFeeds.clearCachedUnfilteredFeed();
  }

  public void updateFilters(FeedQueryOptions feedOptions)
  {
    // Options equal to the current ones cause no refetch.
    if(queryOptions.equals(feedOptions))
    {
      return;
    }

    // Leaving the default query first saves the current unfiltered feed. Switching between two
    // filters instead clears the old filter's cache.
    if(queryOptions.isDefault())
    {
      mFeeds.setCachedUnfilteredFeed();
    }
    else
    {
      clearQueryFilters();
    }

    pendingResultKey = "";
    // This overwrites the options that clearQueryFilters may have just reset. The options are then
    // saved per space so onCreateView restores them.
    queryOptions = feedOptions;
    FeedQueryCache.updateCachedOptions(SpaceInfo.createFromCurrentCommunity(), queryOptions);
    refreshFeed();
  }
  //</editor-fold>

  public void toggleEmptyView()
  {
     // The empty text shows only after at least one load has finished with an empty adapter.
     if(this.mAdapter != null && this.mAdapter.isEmpty() && mHasLoadedAtLeastOnce)
     {
       //Dynamically set the margin to the header height
       if(composerHeader != null && mRecyclerView.getLayoutManager().getChildCount() > 0)
       {
         int spaceHeight = mRecyclerView.getLayoutManager().getChildAt(0).getHeight();
         ViewHelper.alterMargins(mEmptyTextView, null, null, spaceHeight, null);
       }
       else
       {
         ViewHelper.alterMargins(mEmptyTextView, null, null, 0, null);
       }

       ViewHelper.showViews(mEmptyTextView);
     }
     else
     {
       ViewHelper.removeViews(mEmptyTextView);
     }
  }

  private void deliverPendingResults()
  {
    ViewHelper.removeViews(mNewActivityBadge);
    mRefreshLayout.setRefreshing(true);
  }

  private void runCachedUIActions()
  {
    // Only the default query touches the badge and the top-feed cache. The dismissal is tracked
    // only if the badge was actually shown.
    if(queryOptions.isDefault())
    {
      if (newActivityShown)
      {
        AppModel.getInstance().trackNewActivityBadgeDismissed();
      }

      setNewActivityBadgeVisible(false);
      mFeeds.cacheTopFeeds();
    }

    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
    // Jumps to the first item with no offset, then runs the shared success path, which stops the
    // spinner, updates the empty view and advances the page.
    layoutManager.scrollToPositionWithOffset(0, 0);

    onGetFeedSuccess();
  }

  private void showDeleteError(CommandError error)
  {
    // deliverPendingResults removed the badge view without clearing newActivityShown, so a failed
    // refresh restores a badge that was showing.
    if (newActivityShown)
    {
      setNewActivityBadgeVisible(true);
    }

    DialogHelper.showErrorDialog(R.string.error_failed_feed_refresh);
    onGetFeedError(error);
    toggleEmptyView();
  }

  /**
   * The view visibility and the flag are updated first. When showing is throttled, the view stays
   * visible but the slide-in is skipped. Hiding also clears the app-level badge flag and
   * broadcasts a notification event.
   */
  private void setNewActivityBadgeVisible(boolean visible)
  {
    ViewHelper.toggleViews(visible, mNewActivityBadge);
    newActivityShown = visible;

    if(visible)
    {
      if(AppModel.getInstance().shouldNewActivityBadgeBeThrottled())
      {
        return;
      }

      showNewActivityBadge();
    }
    else
    {
      AppModel.getInstance().setShouldShowNewActivityBadge(false);
      BroadcastUtil.sendLocalBroadcast("event:notification", new Bundle());
      hideNewActivityBadge();
    }
  }

  /**
   * Inner class so it can read queryOptions, rootView and mRecyclerView from the fragment. Its
   * button fields are only set once populate runs, and wobbleIndicator uses them.
   */
  class ComposerPromptHeader implements RecyclerViewHeader
  {
    @Override
    public View inflate(LayoutInflater inflater)
    {
      // rootView is used only for layout params; the header is not attached here.
      final View header = inflater.inflate(R.layout.feed_composer_prompt_bar, (ViewGroup) rootView, false);
      header.setBackgroundColor(Community.current().getPrimaryColor());

      return header;
    }

    private View addPostButton;
    private View askQuestionButton;
    private View firstSpace;
    private FrameLayout filterButton;
    private ImageView filterButtonIcon;
    private IndicatorView filterButtonIndicator;

    @Override
    public void populate(View headerValue)
    {
      addPostButton = headerValue.findViewById(R.id.add_post_button);
      askQuestionButton = headerValue.findViewById(R.id.ask_question_button);
      firstSpace = headerValue.findViewById(R.id.first_space);
      filterButton = headerValue.findViewById(R.id.filter_button);
      filterButtonIcon = headerValue.findViewById(R.id.filter_button_icon);
      filterButtonIndicator = headerValue.findViewById(R.id.filter_button_indicator);

      addPostButton.setOnClickListener(this::onAddPostClick);

      // Users who may create questions get a left-rounded post button beside the question button.
      // Everyone else gets a fully rounded post button, and the question button and its spacer are
      // removed.
      if(User.current().canCreate(SpaceInfo.createFromCurrentCommunity(), "Content::Questions"))
      {
        addPostButton.setBackground(ViewHelper.getDrawable(R.drawable.rounded_left_rectangle_3dp_fill));
        askQuestionButton.setOnClickListener(this::onAskQuestionClick);
      }
      else
      {
        addPostButton.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp_fill));
        ColorPainter.paint(addPostButton.getBackground(), R.color.white_alpha20);

        ViewHelper.removeViews(firstSpace, askQuestionButton);
      }

      // All three views open the query dialog, so a tap on the icon or the indicator works as
      // well.
      ViewHelper.setOnClickToViews(this::onFilterClick, filterButton, filterButtonIcon, filterButtonIndicator);

      filterButton.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp_fill));
      ColorPainter.paint(filterButton.getBackground(), R.color.white_alpha20);

      // An active query shows the indicator with its filter and sort count on a white background.
      // The default query shows a dimmed icon instead.
      if(!queryOptions.isDefault())
      {
        filterButtonIndicator.setStyle(1);
        filterButtonIndicator.setSize(1);
        filterButtonIndicator.setCount(queryOptions.getFilterAndSortCount());

        ColorPainter.paint(filterButton.getBackground(), R.color.white);
      }
      else
      {
        ColorPainter.paint(filterButtonIcon, R.color.white_alpha60);
        ColorPainter.paint(filterButton.getBackground(), R.color.white_alpha20);
      }

      ViewHelper.toggleViews(!queryOptions.isDefault(), filterButtonIndicator);
      ViewHelper.toggleViews(queryOptions.isDefault(), filterButtonIcon);

      // The empty-state check is posted, so it runs after layout, when the header child's height
      // is known.
      mRecyclerView.post(this::refreshEmptyState);
    }

    private void onAddPostClick(View view)
    {
      FragmentNavigator.showFragment(new PostFragment());
    }

    private void onAskQuestionClick(View view)
    {
      AppModel.getInstance().getDraftPost().setupQuestion();
      FragmentNavigator.showFragment(new PostFragment());
    }

    private void onFilterClick(View view)
    {
      SpaceInfo spaceInfo = SpaceInfo.createFromCurrentCommunity();
      Timber.d("Requesting Feed Query Dialog");
      // The returned key is kept so onFragmentResult can recognise the dialog's answer.
      pendingResultKey = FragmentNavigator.showFragmentForResult(FeedQueryFragment.newInstance(spaceInfo, queryOptions));
    }

    private void refreshEmptyState()
    {
      toggleEmptyView();
    }

    void wobbleIndicator()
    {
      AnimationHelper.zoomWobbleView(filterButtonIndicator);
    }
  }
}
