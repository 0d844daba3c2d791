/*
 * Shows a tabbed screen of event lists for one space, with a header whose title and optional
 * "create event" button depend on that space. onCreateView reads the factory arguments and builds
 * the header through deliverPendingResults. It then creates one EventsListFragment per tab and
 * hands them to a ViewPager through TabsAdapter. The tab that matches the requested list type is
 * selected, and each tab gets a custom text view. The tab title list and the fragment list share
 * one index order (upcoming, nearby, yours, past), and the adapter, the selection switch and
 * setupTabViews all depend on that order.
 */
package com.syrino.android.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.syrino.android.R;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.navigation.ShowDrawerButton;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

@FeedNavigation
@ShowDrawerButton
public class EventsFragment extends MBFragment
{
    /**
     * Kinds of event list a tab can show; the same constant picks the preselected tab here and the
     * network query in EventsListFragment.
     */
    public enum EVENTS_LIST_TYPE
    {
        YOURS, NEAR_YOU, UPCOMING, PAST
    }

    /**
     * Header title used only when no SpaceInfo is available when the header is built.
     */
    private String title;
    /**
     * Stays 0 when the fragment was created from a SpaceInfo factory, because those never set
     * "space_id".
     */
    private long spaceId;
    private List<String> tabTitles;
    private List<MBFragment> fragments;
    /**
     * Defaults to YOURS, so a fragment built without a "type" argument opens on tab index 2.
     */
    private EVENTS_LIST_TYPE listType = EVENTS_LIST_TYPE.YOURS;
    /**
     * May be replaced by the current-community fallback in runCachedUIActions, so later readers
     * see a non-null value unless that factory returns null.
     */
    private SpaceInfo spaceInfo;
    private FixedTitleHeaderComponent headerComponent;
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);

    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    @BindView(R.id.tab_layout) TabLayout mTabs;
    @BindView(R.id.viewpager) ViewPager mViewPager;

    /**
     * Each factory stores either "space_id" or "space", never both; onCreateView falls back to the
     * id only when no SpaceInfo is present.
     */
    public static EventsFragment newInstance(long spaceId, String title)
    {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putSerializable("space_id", spaceId);
        args.putSerializable("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public static EventsFragment newInstance(long spaceId, String title, EVENTS_LIST_TYPE type)
    {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putSerializable("space_id", spaceId);
        args.putSerializable("title", title);
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public static EventsFragment newInstance(SpaceInfo spaceInfo, String title, EVENTS_LIST_TYPE type)
    {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putSerializable("space", spaceInfo);
        args.putSerializable("title", title);
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets neither title nor type, so the header title comes from the space and the list type
     * stays YOURS.
     */
    public static EventsFragment newInstance(SpaceInfo spaceInfo)
    {
        Bundle args = new Bundle();
        EventsFragment fragment = new EventsFragment();
        args.putSerializable("space", spaceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The id is stored boxed as a Long, so the cast unboxes it; when the key is absent spaceId
        // keeps 0.
        if(getArguments().getSerializable("space_id") != null)
        {
            this.spaceId = (long)getArguments().getSerializable("space_id");
        }
        this.title = (String)getArguments().getSerializable("title");
        if(getArguments().getSerializable("type") != null)
        {
            this.listType = (EVENTS_LIST_TYPE)getArguments().getSerializable("type");
        }
        if(getArguments() != null)
        {
            this.spaceInfo = (SpaceInfo)getArguments().getSerializable("space");
        }

        // The views must be bound before deliverPendingResults, which populates mTopBarLayout.
        View view = inflater.inflate(R.layout.events_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // Runs before the tab fragments are built, so the community fallback set in
        // runCachedUIActions already decides which branch builds them below.
        deliverPendingResults();

        //customize top bar
        ViewHelper.setTopBarDefaultElevation(mTopBarLayout);

        //initialise tab titles
        tabTitles = new ArrayList<>();
        // Order must match the fragment list below and the index switch further down; the adapter
        // returns titles and fragments by the same position.
        tabTitles.add(StringUtil.getString(R.string.tab_upcoming));
        tabTitles.add(StringUtil.getString(R.string.tab_nearby));
        tabTitles.add(StringUtil.getString(R.string.tab_yours));
        tabTitles.add(StringUtil.getString(R.string.tab_past));

        //initialise tab fragments
        fragments = new ArrayList<>();
        // Without a SpaceInfo each list is given the raw id; otherwise each list gets the
        // SpaceInfo and derives the id from it.
        if(spaceInfo == null)
        {
            fragments.add(EventsListFragment.newInstance(EVENTS_LIST_TYPE.UPCOMING, spaceId));
            fragments.add(EventsListFragment.newInstance(EVENTS_LIST_TYPE.NEAR_YOU, spaceId));
            fragments.add(EventsListFragment.newInstance(EVENTS_LIST_TYPE.YOURS, spaceId));
            fragments.add(EventsListFragment.newInstance(EVENTS_LIST_TYPE.PAST, spaceId));
        }
        else
        {
            fragments.add(EventsListFragment.newInstance(EVENTS_LIST_TYPE.UPCOMING, spaceInfo));
            fragments.add(EventsListFragment.newInstance(EVENTS_LIST_TYPE.NEAR_YOU, spaceInfo));
            fragments.add(EventsListFragment.newInstance(EVENTS_LIST_TYPE.YOURS, spaceInfo));
            fragments.add(EventsListFragment.newInstance(EVENTS_LIST_TYPE.PAST, spaceInfo));
        }

        //initialise tabs fragment adapter
        TabsAdapter pagerAdapter = new TabsAdapter(getChildFragmentManager());
        // The adapter uses the child fragment manager because the pages are nested inside this
        // fragment.
        mViewPager.setAdapter(pagerAdapter);

        //keep all pages alive offscreen
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);

        // With four pages the limit is 3, so every tab keeps its list loaded while off screen.
        mTabs.setSelectedTabIndicatorColor(ViewHelper.getColor(R.color.grey_7));

        for(String item : tabTitles)
        {
            mTabs.addTab(mTabs.newTab().setText(item));
        }

        // Links the TabLayout and the pager so that tab titles come from TabsAdapter.getPageTitle
        // and selecting a tab moves the pager.
        mTabs.setupWithViewPager(mViewPager);
        int tabSelectedIndex = 0;
        // Maps the list type to its position in the tab order; for example NEAR_YOU gives 1 and
        // UPCOMING keeps 0.
        switch(listType)
        {
            case NEAR_YOU:
                tabSelectedIndex = 1;
                break;
            case UPCOMING:
                break;
            case YOURS:
                tabSelectedIndex = 2;
                break;
            case PAST:
                tabSelectedIndex = 3;
                break;
        }
        // This runs after setupWithViewPager, so the pager also moves to this page and
        // setupTabViews sees it as the current item.
        mTabs.getTabAt(tabSelectedIndex).select();

        //get the tabs after viewpager is setup and update views
        setupTabViews(getActivity(), mViewPager, mTabs);

        return view;
    }

    /**
     * The space is attached to the model only for spaces that are not networks; with no SpaceInfo
     * the model carries only the "events" name.
     */
    @Override
    protected FragmentModel onCreateFragmentModel()
    {
        FragmentModel model = new FragmentModel(this, "events");
        if(this.spaceInfo != null)
        {
            if(!this.spaceInfo.isNetwork()) model.attachField("field:space_info", this.spaceInfo);
        }
        return model;
    }

    /**
     * The title is chosen before runCachedUIActions can fill spaceInfo, so a fragment opened
     * without a space shows the passed title, not the community's.
     */
    private void deliverPendingResults()
    {
        if(spaceInfo != null)
        {
            headerModel.setTitle(StringUtil.getStringTemplate(R.string.events_in_template, spaceInfo.getSpaceTitle()));
        }
        else
        {
            headerModel.setTitle(title);
        }

        headerModel.markDirty();
        // The component has to exist before runCachedUIActions, which attaches the click listener
        // to it.
        headerComponent = new FixedTitleHeaderComponent(headerModel).setStyle(403);
        runCachedUIActions();
        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);
    }

    /**
     * Shows the add button only if the current user may create "Content:Events" in the space;
     * otherwise any right button is removed.
     */
    private void runCachedUIActions()
    {
        //without a space, fall back to the current community
        if(this.spaceInfo == null)
        {
            this.spaceInfo = SpaceInfo.createFromCurrentCommunity();
        }

        if(User.current().canCreate(spaceInfo, "Content:Events"))
        {
            headerModel.setRightButtonIcon(R.drawable.add_boxed_24);
            headerComponent.setRightButtonOnClickListener(view -> onCreateEventClicked(view));
        }
        else
        {
            headerModel.removeRightButton();
        }
        headerModel.markDirty();
    }

    /**
     * Opens the event creation screen for the resolved space, which can be the community fallback.
     */
    private void onCreateEventClicked(FixedTitleHeaderComponent view)
    {
        WebUiNavigator.inSpace(spaceInfo)
                      .createEvent()
                      .show();
    }

    /**
     * Serves the fragments that already exist, by position, instead of creating new ones.
     */
    public class TabsAdapter extends FragmentStatePagerAdapter
    {
        public TabsAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public String getPageTitle(int position)
        {
            return tabTitles.get(position);
        }
    }

    /**
     * Creates custom views for each tab in tab layout
     */
    private void setupTabViews(Activity activity, ViewPager viewPager, TabLayout tabs)
    {
        // Runs after setupWithViewPager, so getTabAt(i) exists for every adapter position.
        for(int i = 0; i < viewPager.getAdapter().getCount(); i++)
        {
            //init a textview from custom view
            CustomTextView tabView = (CustomTextView)activity.getLayoutInflater().inflate(R.layout.item_tab, null);
            //mark the current tab selected
            if(i == viewPager.getCurrentItem()) tabView.setSelected(true);
            tabView.setText(viewPager.getAdapter().getPageTitle(i));
            // The size is given in raw pixels because the dimension is already converted from dp.
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_15dp));

            //replace default tab title with the custom view
            tabs.getTabAt(i).setCustomView(tabView);
        }
    }
}
