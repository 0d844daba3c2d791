/*
 * Shows the onboarding discovery screen: a horizontal carousel of gallery items that advances on
 * its own, a row of page indicators under it, and an optional list of featured cards, all inside a
 * scroll view. newInstance stores the gallery data as a fragment argument, and onCreateView reads
 * it back to build the adapters, indicators and listeners. Page changes and the periodic
 * auto-advance both repaint the indicators. The shared lastScrollTimeMillis holds the auto-advance
 * back until the carousel has been idle. Selecting a carousel item starts loading that network,
 * and tapping the search bar branches the onboarding flow.
 */
package com.syrino.android.views.fragments.onboarding.search;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.DiscoveryGroup;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.json.data.CommunityGalleryData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.asset.FontLoader;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.adapters.DiscoveryAdapter;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.adapters.HorizontalCommunityListAdapter;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.holders.DiscoveryViewHolder;
import com.syrino.android.views.ui.SnappyRecyclerView;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.android.views.widgets.CommunitiesSnappyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NetworkDiscoveryFragment extends BaseOnboardingLegacyFragment
{
    @BindView(R.id.top_search_layout)           LinearLayout             mSearchLayout;
    @BindView(R.id.search_imageview)            ImageView                mSearchImageView;
    @BindView(R.id.horizontal_recyclerview)     SnappyRecyclerView       mSnappyRecyclerView;
    @BindView(R.id.page_indicator_layout)       LinearLayout             mPageIndicatorLayout;
    @BindView(R.id.featured_communities_layout) RelativeLayout           mFeaturedCommunitiesLayout;
    @BindView(R.id.bottom_bar)                  LinearLayout             mBottomBar;
    @BindView(R.id.content_scrollview)          ScrollView               mScrollView;
    private HorizontalCommunityListAdapter  communityListAdapter;
    private CommunitiesSnappyLinearLayoutManager layoutManager;
    private DiscoveryGroup                  featuredGroup;

    /**
     * Server-clock time of the last page change, or of view creation. deliverPendingResults
     * advances the carousel only once at least 5000 has passed since this time.
     */
    private long lastScrollTimeMillis;
    /**
     * Holds one indicator per carousel item, in item order, so an indicator's index equals the
     * page it highlights.
     */
    private List<ImageView>          pageIndicators = new ArrayList<>();
    private DiscoveryViewHolder      featuredViewHolder;

    /**
     * Stores the gallery data under the same argument key that onCreateView reads it back from.
     */
    public static NetworkDiscoveryFragment newInstance(CommunityGalleryData $galleryData)
    {
        NetworkDiscoveryFragment fragment = new NetworkDiscoveryFragment();
        HackUtil.attachFragmentArg(fragment, "gallery_data", $galleryData);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater $inflater, ViewGroup $container, Bundle $savedInstanceState)
    {
        // Reads back the argument stored by newInstance and defaults to null when it is absent.
        // The code below dereferences it, so the fragment must be created through newInstance.
        CommunityGalleryData galleryData = (CommunityGalleryData) HackUtil.magicCast(HackUtil.getOrDefault(extractArguments(this, "gallery_data"), "gallery_data", null));
        View view = $inflater.inflate(R.layout.community_discovery_fragment, $container, false);
        this.mUnbinder = ButterKnife.bind(this, view);

        ColorPainter.paint(this.mSearchImageView, R.color.white_alpha15);

        // 0 = horizontal orientation
        this.layoutManager = new CommunitiesSnappyLinearLayoutManager(this.getActivity(), 0, false, this::onPageChanged);
        // The adapter shares the layout manager, and the manager reports page changes to
        // onPageChanged.
        this.communityListAdapter = new HorizontalCommunityListAdapter(this, galleryData.carouselItems, this.layoutManager, this::onNetworkSelected);

        this.mSnappyRecyclerView.setLayoutManager(this.layoutManager);
        this.mSnappyRecyclerView.setAdapter(this.communityListAdapter);
        this.communityListAdapter.notifyDataSetChanged();

        // Touches on the carousel stop the outer scroll view from intercepting the gesture, so
        // vertical scrolling does not take over horizontal swipes.
        ViewHelper.setOnTouchToViews(this::onRecyclerTouch, this.mSnappyRecyclerView);

        // The clock is stamped just before the first deliverPendingResults call, so that call sees
        // no idle time and only schedules the next check instead of advancing at once.
        this.lastScrollTimeMillis = TimeKeeper.getInstance().getServerTimeMillis();

        this.deliverPendingResults();

        // Cleared first so indicators from an earlier view are not kept. The loop then adds one
        // 15dp by 4dp indicator with a 5dp right margin for each carousel item.
        this.pageIndicators.clear();
        for (SearchResultData ignored : galleryData.carouselItems)
        {
            ImageView indicator = new ImageView(this.getContext());
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ViewHelper.getDimen(R.dimen.pixel_15dp), ViewHelper.getDimen(R.dimen.pixel_4dp));
            indicatorParams.setMargins(0, 0, ViewHelper.getDimen(R.dimen.pixel_5dp), 0);
            indicator.setLayoutParams(indicatorParams);
            indicator.setImageResource(R.drawable.rounded_rectangle_2dp_fill);

            this.pageIndicators.add(indicator);
            this.mPageIndicatorLayout.addView(indicator);
        }
        // Highlights page 0, the carousel's starting item.
        this.updatePageIndicators(0);

        // The featured section is built only when there is at least one gallery group, and only
        // the first group is shown.
        if (!galleryData.galleryGroups.isEmpty())
        {
            this.featuredGroup = new DiscoveryGroup(galleryData.galleryGroups.get(0));
            this.featuredViewHolder = new DiscoveryViewHolder(this.mFeaturedCommunitiesLayout, new DiscoveryAdapter.SpacesItemDecoration(), SpaceInfo.createFromCurrentCommunity());
            this.featuredViewHolder.cardsLabelTextView.setTextColor(ViewHelper.getColor(R.color.white_alpha44));
            this.featuredViewHolder.cardsLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_22dp));
            this.featuredViewHolder.cardsLabelTextView.setTypeface(FontLoader.getInstance().getFontByName("bold"));
            this.featuredViewHolder.cardsLabelTextView.setText(StringUtil.getString(R.string.group_featured_networks));

            // Removes the members area from the holder's layout so that only the card list is
            // shown.
            ViewHelper.removeViews(this.featuredViewHolder.membersLayout);

            DiscoveryCardAdapter cardAdapter = new DiscoveryCardAdapter(this, this.featuredGroup, this.featuredGroup.getSearchResultsData());
            this.featuredViewHolder.cardsRecyclerView.setAdapter(cardAdapter);
            cardAdapter.notifyDataSetChanged();
        }

        // Scroll changes of the outer scroll view recolor the search bar through updateViewNow.
        ViewHelper.setOnScrollChangedListener(this::updateViewNow, this.mScrollView, this);

        return view;
    }

    /**
     * The layout manager calls this when the visible page changes. Refreshing the timestamp
     * postpones the next auto-advance by the full idle period.
     */
    private void onPageChanged(Integer integer)
    {
        this.lastScrollTimeMillis = TimeKeeper.getInstance().getServerTimeMillis();
        updatePageIndicators(integer);
    }

    /**
     * Starts loading the chosen network. Success needs no extra action, and failures are only
     * logged.
     */
    private void onNetworkSelected(CommunityData community)
    {
        Timber.d("Begin Load Network for: %s", community.name);
        beginLoadNetworkWithId(community.id, RxUtil.getEmptyAction(), NetworkDiscoveryFragment::logLoadError);
    }

    private static void logLoadError(CommandError error)
    {
        Timber.w(error);
    }

    /**
     * Returns false so the event still reaches the carousel's own handling. Only down and up
     * change the scroll view's interception; every other action passes through unchanged.
     */
    private Boolean onRecyclerTouch(View view, MotionEvent motionEvent)
    {
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.mScrollView.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                this.mScrollView.requestDisallowInterceptTouchEvent(false);
                break;
        }

        return false;
    }

    /**
     * Maps the scroll offset to the search bar's opacity. The offset is capped at 200 and scaled
     * to 0..1, and the alpha factor runs from 0.5 to 1.0. For example, scrollY 100 gives 0.5 and a
     * factor of 0.75, while any scrollY of 200 or more gives 1.0.
     */
    private void updateViewNow()
    {
        float finalValue = Math.min(200, this.mScrollView.getScrollY()) / 200f;

        int color    = ViewHelper.getColor(R.color.grey_1);
        int newColor = ViewHelper.adjustColorAlpha(color, 0.5f + (finalValue * 0.5f));

        this.mSearchLayout.setBackgroundColor(newColor);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppUtil.hideKeyboard();
    }

    @OnClick(R.id.top_search_layout)
    protected void goToSearchCommunity()
    {
        Timber.d("Branch to Find Network Flow");
        branchOnboarding(301);
    }

    // Advances the carousel to the next page if it has been idle, then reschedules itself
    private void deliverPendingResults()
    {
        // Idle means at least 5000 on the server clock since the last page change. The next page
        // wraps to 0 past the last item: with 5 items, position 4 gives 5, which becomes 0.
        if (TimeKeeper.getInstance().getServerTimeMillis() - this.lastScrollTimeMillis >= 5000)
        {
            int nextPage = this.layoutManager.getCurrentPosition() + 1;
            if (nextPage > this.communityListAdapter.getItemCount() - 1)
                nextPage = 0;

            this.mSnappyRecyclerView.smoothScrollToPosition(nextPage);
            // Repaints the indicators right away instead of waiting for the smooth scroll to
            // finish.
            this.updatePageIndicators(nextPage);
        }

        // Reschedules whether or not it advanced. runCachedUIActions calls back into this method,
        // so the check repeats every 5000 for as long as the scheduled actions run.
        this.runWithDelay(this::runCachedUIActions, 5000);
    }

    private void runCachedUIActions()
    {
        this.deliverPendingResults();
    }

    /**
     * Paints the indicator at the given page white and every other indicator dim. A page past the
     * last indicator is ignored and leaves the colors as they were; for example, with 3
     * indicators, page 3 returns early.
     */
    private void updatePageIndicators(int page)
    {
        if (page > this.pageIndicators.size() - 1)
        {
            return;
        }

        for (int i = 0; i < this.pageIndicators.size(); i++)
        {
            if (i == page)
                ColorPainter.paint(this.pageIndicators.get(i), R.color.white);
            else
                ColorPainter.paint(this.pageIndicators.get(i), R.color.white_alpha15);
        }
    }
}
