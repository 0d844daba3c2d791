/*
 * Shows a screen of circles or courses as a tab bar over a pager of list pages, with one page per
 * target: all, yours, newest and, for circles only, near you. onCreateView builds the header, then
 * the tab-title and page lists and the adapter that serves them, and then gives each tab a custom
 * view. The header's right button is chosen from community settings and create rights, and a title
 * tap scrolls the current page to the top. refreshCurrentUser reloads the current user and keeps a
 * loading flag that deliverPendingResults reports. When the reload ends either way, it tells every
 * list page the pager holds.
 */
package com.syrino.android.views.fragments;

import android.app.Activity;
import android.os.Bundle;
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
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.navigation.ShowDrawerButton;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

@FeedNavigation
@ShowDrawerButton
public class GroupsFragment extends MBFragment
{
    /**
     * Plain int constants for the kind of group shown. The type decides the tab count, header
     * title, model context and which settings or create page opens.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GroupType
    {
        int CIRCLE = 0;
        int COURSE = 1;
    }

    /**
     * Int codes for a list page's target, stored under the "target" argument of each page built in
     * onCreateView.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Target
    {
        int ALL = 0;
        int NEAR_YOU = 1;
        int YOURS = 2;
        int NEWEST = 3;
    }

    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    @BindView(R.id.tab_layout) TabLayout mTabs;
    @BindView(R.id.viewpager) ViewPager mViewPager;

    /**
     * Built once per fragment instance. runCachedUIActions sets its title and updateViewNow
     * changes its right button, each change followed by markDirty.
     */
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
    private FixedTitleHeaderComponent headerComponent;
    private List<MBFragment> fragments;
    private List<String> tabTitles;
    private boolean loading;

    /**
     * Defaults that GroupsFragmentBuilder.injectArguments overwrites from the "groupType" and
     * "target" arguments when it is called.
     */
    protected @GroupType int mGroupType = GroupType.CIRCLE;
    protected @Target int mTarget = Target.YOURS;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.groups_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, root);

        // Runs after binding, since it hands mTopBarLayout to TopBarPopulator.
        runCachedUIActions();
        ViewHelper.setTopBarDefaultElevation(mTopBarLayout);

        // tabTitles and fragments stay index-aligned: 0 is all, 1 yours, 2 newest and 3 near you.
        // Both lists skip the last entry under the same COURSE test, so courses get 3 tabs and
        // circles 4.
        tabTitles = new ArrayList<>();
        tabTitles.add(StringUtil.getString(R.string.tab_all));
        tabTitles.add(StringUtil.getString(R.string.tab_yours));
        tabTitles.add(StringUtil.getString(R.string.tab_newest));
        if (mGroupType != GroupType.COURSE)
        {
            tabTitles.add(StringUtil.getString(R.string.tab_near_you));
        }

        fragments = new ArrayList<>();
        fragments.add(GroupsListFragmentBuilder.newGroupsListFragment(mGroupType, Target.ALL));
        fragments.add(GroupsListFragmentBuilder.newGroupsListFragment(mGroupType, Target.YOURS));
        fragments.add(GroupsListFragmentBuilder.newGroupsListFragment(mGroupType, Target.NEWEST));

        if (mGroupType != GroupType.COURSE)
        {
            fragments.add(GroupsListFragmentBuilder.newGroupsListFragment(mGroupType, Target.NEAR_YOU));
        }

        TabsAdapter pagerAdapter = new TabsAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // One less than the page count keeps every other page alive beside the current one. For
        // example, 4 circle pages give a limit of 3, so switching tabs never rebuilds a list.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mTabs.setSelectedTabIndicatorColor(ViewHelper.getColor(R.color.grey_7));

        for (String tabTitle : tabTitles)
        {
            mTabs.addTab(mTabs.newTab().setText(tabTitle));
        }
        mTabs.setupWithViewPager(mViewPager);
        // Starts on the first tab, the all page.
        mTabs.getTabAt(0).select();
        updateViewNow();
        // Runs after setupWithViewPager so the tabs it fills in already exist; the pager's current
        // item is 0 at this point.
        setupTabViews(getActivity(), mViewPager, mTabs);

        return root;
    }

    @Override
    protected FragmentModel onCreateFragmentModel ()
    {
        // Context string for the fragment model: "courses" for COURSE and "circles" for any other
        // type.
        String context = mGroupType == GroupType.COURSE ? "courses" : "circles";
        return new FragmentModel(this, context);
    }

    /**
     * True from refreshCurrentUser until its success or error callback runs.
     */
    boolean deliverPendingResults ()
    {
        return this.loading;
    }

    void refreshCurrentUser (MNAction successAction, MNConsumer<CommandError> errorAction)
    {
        // Set before the request so deliverPendingResults reports true while it is in flight.
        this.loading = true;
        User.current()
            .refresh(
                () -> this.onRefreshSuccess(successAction),
                (e) -> this.onRefreshError(errorAction, e)
            );
    }

    private void onRefreshSuccess (MNAction successAction)
    {
        // Cleared before the caller's action and the page notices run, so both already see
        // deliverPendingResults return false.
        this.loading = false;
        successAction.run();
        notifyTabs();
    }

    private void onRefreshError (MNConsumer errorAction, CommandError commandError)
    {
        // Same order as on success: flag first, then the caller's action, then the pages.
        this.loading = false;
        errorAction.accept(commandError);
        notifyTabs();
    }

    private void notifyTabs ()
    {
        // The pages the pager shows: after Back it restores its own, not the ones in fragments. A
        // refresh that answers after this screen has gone has no pages left to tell.
        if (!isAdded()) return;
        for (Fragment fragment : getChildFragmentManager().getFragments())
        {
            if (fragment instanceof GroupsListFragment) ((GroupsListFragment) fragment).onParentRefreshed();
        }
    }

    /**
     * Serves pages and titles straight from fragments and tabTitles by position, so the two lists
     * must have the same length. getItem is only asked for a page the pager does not already hold.
     */
    public class TabsAdapter extends FragmentStatePagerAdapter
    {
        public TabsAdapter (FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem (int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount ()
        {
            return fragments.size();
        }

        @Override
        public String getPageTitle (int position)
        {
            return tabTitles.get(position);
        }
    }

    private void runCachedUIActions ()
    {
        this.headerModel.setTitle(StringUtil.capFirstLetter(getGroupTypeName()))
                        .markDirty();

        // Assigned before updateViewNow runs below, which sets click listeners on it and would
        // otherwise hit a null component.
        this.headerComponent = new FixedTitleHeaderComponent(this.headerModel)
            .setTitleOnClickListener(this::onTitleClick)
            .setStyle(403);

        this.updateViewNow();

        TopBarPopulator.populate(this.headerComponent, this, mTopBarLayout);
    }

    private void onTitleClick (FixedTitleHeaderComponent component)
    {
        // The selected tab position indexes the fragments list, which names the tab's target; the
        // page shown for it is the pager's, which after Back is not the one in fragments.
        int target = fragments.get(this.mTabs.getSelectedTabPosition()).getArguments().getInt("target");

        for (Fragment fragment : getChildFragmentManager().getFragments())
        {
            if (fragment instanceof GroupsListFragment && fragment.getArguments().getInt("target") == target) ((GroupsListFragment) fragment).scrollToTop();
        }
    }

    private void updateViewNow ()
    {
        // Settings takes priority over create. A host in a community with a settings link for this
        // type gets the settings icon even if creating is allowed. Users who can create but don't
        // meet that test get the add icon, and everyone else gets no button.
        if (Community.current().hasSettingsLinkForType(this.mGroupType) && User.current().isHost())
        {
            this.headerModel.setRightButtonIcon(R.drawable.settings_24);
            this.headerComponent.setRightButtonOnClickListener(this::onSettingsClick);
        }
        else if(SpaceInfo.createFromCurrentCommunity().canCreateSpace(this.getCreateSpaceType()))
        {
            this.headerModel.setRightButtonIcon(R.drawable.add_boxed_24);
            this.headerComponent.setRightButtonOnClickListener(this::onCreateClick);
        }
        else
        {
            this.headerModel.removeRightButton();
        }

        this.headerModel.markDirty();
    }

    private void onSettingsClick (FixedTitleHeaderComponent component)
    {
        // Any type other than CIRCLE opens the course settings page.
        if (this.mGroupType == GroupType.CIRCLE)
        {
            WebUiNavigator.inNetwork().circleSettings().show();
        }
        else
        {
            WebUiNavigator.inNetwork().courseSettings().show();
        }
    }

    private void onCreateClick (FixedTitleHeaderComponent component)
    {
        if (this.mGroupType == GroupType.CIRCLE)
        {
            WebUiNavigator.inNetwork().createCircle().show();
        }
        else
        {
            WebUiNavigator.inNetwork().createCourse().show();
        }
    }

    private void setupTabViews (Activity activity, ViewPager viewPager, TabLayout tabLayout)
    {
        // Builds one custom tab view per adapter page. getTabAt(i) relies on the tab layout having
        // as many tabs as the adapter has pages, which setupWithViewPager provides.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++)
        {
            CustomTextView customTextView = (CustomTextView) activity
                                                                  .getLayoutInflater()
                                                                  .inflate(R.layout.item_tab, null);

            // Only the tab of the current page starts marked selected.
            if (i == viewPager.getCurrentItem())
            {
                customTextView.setSelected(true);
            }

            customTextView.setText(viewPager.getAdapter().getPageTitle(i));
            tabLayout.getTabAt(i).setCustomView(customTextView);
        }
    }

    private String getGroupTypeName ()
    {
        // Plural name the community uses for circles or courses; runCachedUIActions capitalises
        // its first letter for the header title.
        if (this.mGroupType == GroupType.CIRCLE)
        {
            return Community.current().getCircleSiloPluralName();
        }

        return Community.current().getCourseSiloPluralName();
    }

    // Space type passed to SpaceInfo.canCreateSpace: 2 for courses, 1 for circles
    private int getCreateSpaceType ()
    {
        // Only COURSE maps to 2; CIRCLE or any other value gives 1.
        if (this.mGroupType == GroupType.COURSE)
        {
            return 2;
        }

        return 1;
    }
}
