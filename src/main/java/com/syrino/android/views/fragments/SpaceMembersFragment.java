/*
 * Builds the members screen for a space: a fixed-title top bar above a tab strip and a ViewPager
 * whose pages are SpaceMembersListFragment instances, one per member list type. The newInstance
 * factories pack a space id or SpaceInfo objects, a title, a list type and a title override flag
 * into the arguments Bundle. onCreateView unpacks them, settles the starting list type against
 * community features 12 and 10, and builds the header through deliverPendingResults. It then
 * builds the tabs in a feature-dependent order and selects the tab for that type. Tab titles and
 * page fragments sit in two parallel lists that TabsAdapter reads by position, so they must be
 * appended together through addTab.
 */
package com.syrino.android.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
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
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.utils.ExternalServiceHelper;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.ShowDrawerButton;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

@FeedNavigation
@ShowDrawerButton
public class SpaceMembersFragment extends MBFragment
{
    @BindView(R.id.tab_layout)
    TabLayout mTabs;

    @BindView(R.id.top_bar_layout)
    RelativeLayout mTopBarLayout;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * Parallel to fragments: entry i labels the page at index i, which both
     * TabsAdapter.getPageTitle and setupTabs depend on.
     */
    private List<String> tabTitles;
    private List<MBFragment> fragments;
    private FixedTitleHeaderComponent headerComponent;
    private String title;
    private long spaceId;
    private int listType;

    /**
     * When true the header shows title exactly as given instead of a members string; only the
     * boolean newInstance overload stores this flag.
     */
    private boolean overrideTitle = false;

    /**
     * Shared by deliverPendingResults and runCachedUIActions; each change is followed by markDirty
     * so the header component redraws it.
     */
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
    /**
     * When present, its id replaces any space_id argument in onCreateView, and it decides the back
     * arrow, the right button and the fragment model's attached field.
     */
    private SpaceInfo owningSpace;
    /**
     * When non-null, the header shows two badges instead of a title, and the space is handed to
     * every list page.
     */
    private SpaceInfo secondarySpace;

    /**
     * Stored in the arguments to pick the starting tab, and passed to each
     * SpaceMembersListFragment to pick which member list it loads.
     */
    @IntDef({MemberListType.TOP, MemberListType.NEAR_YOU, MemberListType.NEWEST, MemberListType.ALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MemberListType
    {
        int TOP = 1;
        int NEAR_YOU = 2;
        int NEWEST = 3;
        int ALL = 4;
    }

    /**
     * Uses the all_members string as the title and leaves the list type to the feature-based
     * default.
     */
    public static SpaceMembersFragment newInstance(long spaceId)
    {
        return newInstance(spaceId, StringUtil.getString(R.string.all_members));
    }

    public static SpaceMembersFragment newInstance(long spaceId, String title)
    {
        SpaceMembersFragment fragment = new SpaceMembersFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("space_id", spaceId);
        arguments.putSerializable("title", title);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Same as the two-argument id overload, plus the flag that makes the header show title
     * verbatim.
     */
    public static SpaceMembersFragment newInstance(long spaceId, String title, boolean overrideTitle)
    {
        SpaceMembersFragment fragment = new SpaceMembersFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("space_id", spaceId);
        arguments.putSerializable("title", title);
        arguments.putSerializable("override_title", overrideTitle);

        fragment.setArguments(arguments);

        return fragment;
    }


    /**
     * Stores an explicit starting list type, so onCreateView skips the feature-based default.
     */
    public static SpaceMembersFragment newInstance(long spaceId, String title, @MemberListType int type)
    {
        SpaceMembersFragment fragment = new SpaceMembersFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("space_id", spaceId);
        arguments.putSerializable("title", title);
        arguments.putSerializable("type", type);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Whichever space reports isOwnableSpace becomes owning_space; if spaceA does not, spaceB
     * takes that role without being checked. No title is stored, so title stays null, but a
     * secondary space makes the header use badges, so the title branch never reads it.
     */
    public static SpaceMembersFragment newInstance(SpaceInfo spaceA, SpaceInfo spaceB)
    {
        SpaceMembersFragment fragment = new SpaceMembersFragment();

        Bundle arguments = new Bundle();
        if (spaceA.isOwnableSpace())
        {
            arguments.putSerializable("owning_space", spaceA);
            arguments.putSerializable("secondary_space", spaceB);
        }
        else
        {
            arguments.putSerializable("owning_space", spaceB);
            arguments.putSerializable("secondary_space", spaceA);
        }

        fragment.setArguments(arguments);

        return fragment;
    }

    public static SpaceMembersFragment newInstance(SpaceInfo space)
    {
        return newInstance(space, space.getSpaceTitle());
    }

    /**
     * Network spaces go through the id-only factory, so owning_space stays unset; with a null
     * owningSpace, updateViewNow takes the same host check it uses for networks.
     */
    public static SpaceMembersFragment newInstance(SpaceInfo space, String title)
    {
        if (space.isNetwork())
        {
            return newInstance(space.getSpaceId(), title);
        }

        SpaceMembersFragment fragment = new SpaceMembersFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("owning_space", space);
        arguments.putSerializable("title", title);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Unlike the two-argument SpaceInfo overload, network spaces are not rerouted here and are
     * stored as owning_space.
     */
    public static SpaceMembersFragment newInstance(SpaceInfo space, String title, @MemberListType int type)
    {
        SpaceMembersFragment fragment = new SpaceMembersFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("owning_space", space);
        arguments.putSerializable("title", title);
        arguments.putSerializable("type", type);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getArguments() != null)
        {
            // A missing key leaves spaceId at its default of 0, which an owning space can still
            // overwrite below.
            if (getArguments().getSerializable("space_id") != null)
            {
                spaceId = getArguments().getLong("space_id");
            }

            title = getArguments().getString("title");
            owningSpace = (SpaceInfo) getArguments().getSerializable("owning_space");
            secondarySpace = (SpaceInfo) getArguments().getSerializable("secondary_space");

            // Without an explicit type the start is TOP when feature 12 is on and ALL otherwise;
            // for example, a plain newInstance(id) opens on TOP if feature 12 is on.
            if (getArguments().containsKey("type"))
            {
                listType = getArguments().getInt("type");
            }
            else
            {
                listType = Community.current().isFeatureEnabled(12)
                        ? MemberListType.TOP
                        : MemberListType.ALL;
            }

            // The near-you tab exists only when feature 10 is on, so a request for it without that
            // feature shows an error and falls back to ALL.
            if (!Community.current().isFeatureEnabled(10)
                    && listType == MemberListType.NEAR_YOU)
            {
                DialogHelper.showErrorDialog(R.string.error_location_feature_disabled_template);
                listType = MemberListType.ALL;
            }

            if (getArguments().containsKey("override_title"))
            {
                overrideTitle = getArguments().getBoolean("override_title");
            }
        }

        // Runs after the arguments are read, so an owning space's id always wins over a space_id
        // argument.
        if (owningSpace != null)
        {
            spaceId = owningSpace.getSpaceId();
        }

        View rootView = inflater.inflate(R.layout.space_members_fragment, container, false);
        // Binding must come first: deliverPendingResults reads mTopBarLayout.
        mUnbinder = ButterKnife.bind(this, rootView);

        ViewHelper.setTopBarDefaultElevation(mTopBarLayout);

        // Creates headerComponent, which runCachedUIActions at the end of this method needs for
        // its listeners.
        deliverPendingResults();

        tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();

        // Resulting tab orders: both features on gives TOP, NEAR_YOU, NEW; only 12 gives ALL, TOP,
        // NEW; only 10 gives ALL, NEAR_YOU, NEW; neither gives ALL, NEW.
        if (Community.current().isFeatureEnabled(12))
        {
            if (!Community.current().isFeatureEnabled(10))
            {
                addTab(R.string.tab_all, SpaceMembersListFragment.newInstance(MemberListType.ALL, spaceId, secondarySpace));
            }

            addTab(R.string.tab_top, SpaceMembersListFragment.newInstance(MemberListType.TOP, spaceId, secondarySpace));
        }
        else
        {
            addTab(R.string.tab_all, SpaceMembersListFragment.newInstance(MemberListType.ALL, spaceId, secondarySpace));
        }

        if (Community.current().isFeatureEnabled(10))
        {
            addTab(R.string.tab_near_you, SpaceMembersListFragment.newInstance(MemberListType.NEAR_YOU, spaceId, secondarySpace));
        }

        addTab(R.string.tab_new, SpaceMembersListFragment.newInstance(MemberListType.NEWEST, spaceId, secondarySpace));

        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // Keeps every page alive once created; with three tabs the limit is 2, so all three list
        // fragments stay in memory.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);

        mTabs.setSelectedTabIndicatorColor(ViewHelper.getColor(R.color.grey_7));

        for (String titleString : tabTitles)
        {
            mTabs.addTab(mTabs.newTab().setText(titleString));
        }

        // Links tab selection to the pager, so selecting a tab below also moves the pager to that
        // page.
        mTabs.setupWithViewPager(mViewPager);
        mTabs.setTabsFromPagerAdapter(adapter);

        // Each list type maps to its tab's position in the flag-dependent order. A type not listed
        // here selects the first tab.
        int selectedTabIndex = 0;

        // With feature 12 on and 10 off the tabs are ALL, TOP, NEW, so TOP maps to 1; NEWEST
        // always takes the last index, such as 2 of three tabs.
        switch (listType)
        {
            case MemberListType.ALL:
                selectedTabIndex = 0;
                break;
            case MemberListType.TOP:
                selectedTabIndex = Community.current().isFeatureEnabled(12)
                        && !Community.current().isFeatureEnabled(10) ? 1 : 0;
                break;
            case MemberListType.NEAR_YOU:
                selectedTabIndex = 1;
                break;
            case MemberListType.NEWEST:
                selectedTabIndex = fragments.size() - 1;
                break;
        }

        mTabs.getTabAt(selectedTabIndex).select();
        runCachedUIActions();

        // Runs after the tab is selected, so viewPager.getCurrentItem already points at the chosen
        // page and that tab view starts selected.
        setupTabs(getActivity(), mViewPager, mTabs);

        return rootView;
    }

    @Override
    protected FragmentModel onCreateFragmentModel()
    {
        // Space info is attached only for type 1 or 2 spaces the user belongs to, the opposite of
        // the case where deliverPendingResults adds a back arrow.
        FragmentModel model = new FragmentModel(this, "members");

        if (owningSpace != null
                && owningSpace.isAnyOfTypes(1, 2)
                && owningSpace.isMember())
        {
            model.attachField("field:space_info", owningSpace);
        }

        return model;
    }

    /**
     * Sets up the top bar from owningSpace, secondarySpace, title and overrideTitle, then
     * populates it into mTopBarLayout. It must run after binding and before runCachedUIActions is
     * next called.
     */
    private void deliverPendingResults()
    {
        headerComponent = new FixedTitleHeaderComponent(headerModel);

        // Two-space mode shows the owning space's badge first and the secondary space's second.
        if (secondarySpace != null)
        {
            List<BadgeModel> badgeItems = new ArrayList<>();
            BadgeModel badgeA = BadgeModel.createFromSpace(owningSpace, false, true, 2);
            BadgeModel badgeB = BadgeModel.createFromSpace(secondarySpace, false, true, 2);

            badgeItems.add(badgeA);
            badgeItems.add(badgeB);

            headerModel.setBadges(badgeItems);
        }
        else
        {
            // With title "Design": an override shows "Design" as is; a course space shows the
            // plain members string; any other case fills members_in_template with "Design".
            headerModel.setTitle(
                    overrideTitle ? title : owningSpace != null && owningSpace.isCourse() ?
                            StringUtil.getString(R.string.members) :
                            StringUtil.getStringTemplate(R.string.members_in_template, title)
            );
        }

        // Non-members of a type 1 or 2 space get a back arrow that pops navigation.
        if (owningSpace != null && owningSpace.isAnyOfTypes(1, 2) && !owningSpace.isMember())
        {
            headerModel.setLeftIconBackArrow();
            headerComponent.setLeftButtonOnClickListener(SpaceMembersFragment::goBack);
        }

        headerModel.markDirty();
        runCachedUIActions();
        headerComponent.setStyle(403);

        // Places the configured header component into the bound top bar layout.
        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);
    }

    /**
     * The component argument is ignored; the signature only matches the header's click listener
     * type.
     */
    private static void goBack(FixedTitleHeaderComponent fixedTitleHeaderComponent)
    {
        FragmentNavigator.handleBackPressed();
    }

    /**
     * Chooses the right header button from updateViewNow: a settings icon that opens member
     * settings when it returns true, or an add icon that starts an invite otherwise.
     */
    private void runCachedUIActions()
    {
        if (updateViewNow())
        {
            headerModel.setRightButtonIcon(R.drawable.settings_24);
            headerComponent.setRightButtonOnClickListener(this::openMemberSettings);
        }
        else
        {
            headerModel.setRightButtonIcon(R.drawable.add_boxed_24);
            headerComponent.setRightButtonOnClickListener(SpaceMembersFragment::inviteMembers);
        }

        headerModel.markDirty();
    }

    private void openMemberSettings(FixedTitleHeaderComponent fixedTitleHeaderComponent)
    {
        WebUiNavigator.inSpace(owningSpace).memberSettings().show();
    }

    private static void inviteMembers(FixedTitleHeaderComponent fixedTitleHeaderComponent)
    {
        ExternalServiceHelper.invite();
    }

    /**
     * Networks, or no owning space, defer to whether the current user is a host; topics never
     * qualify; other spaces use canInvite.
     */
    private boolean updateViewNow()
    {
        if (owningSpace == null || owningSpace.isNetwork())
        {
            return User.current().isHost();
        }

        if (owningSpace.isTopic())
        {
            return false;
        }

        return owningSpace.canInvite();
    }


    /**
     * Appends a title and its page together, keeping tabTitles and fragments the same length and
     * aligned.
     */
    private void addTab(int tabNameId, MBFragment fragment)
    {
        tabTitles.add(StringUtil.getString(tabNameId));
        fragments.add(fragment);
    }

    /**
     * Inner class that reads the enclosing fragment's lists. getItem returns the instances already
     * built in onCreateView rather than making new ones.
     */
    public class TabsAdapter extends FragmentStatePagerAdapter
    {
        public TabsAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int pos)
        {
            return fragments.get(pos);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public String getPageTitle(int pos)
        {
            return tabTitles.get(pos);
        }
    }

    /**
     * Replaces every tab's view with an inflated CustomTextView holding the adapter's page title.
     * It relies on the TabLayout already having one tab per adapter page; otherwise getTabAt
     * returns null.
     */
    private void setupTabs(Activity activity, ViewPager viewPager, TabLayout tabLayout)
    {
        for (int index = 0; index < viewPager.getAdapter().getCount(); index++)
        {
            CustomTextView tabView = (CustomTextView) activity.getLayoutInflater().inflate(R.layout.item_tab, null);
            if (index == viewPager.getCurrentItem())
            {
                tabView.setSelected(true);
            }
            tabView.setText(viewPager.getAdapter().getPageTitle(index));
            tabLayout.getTabAt(index).setCustomView(tabView);
        }
    }
}
