/*
 * Hosts the drawer's pages in a view pager fed by DrawerHostAdapter and keeps the visible page in
 * step with the main activity's drawer events. Page references are turned into pager positions
 * with DrawerHostAdapter.getPageIndex, and back with getPageEnumeration. On creation the fragment
 * binds the pager, attaches the adapter and jumps to page 1. When the drawer opens, the keyboard
 * is hidden, the current page repaints the status bar and coachmarks are updated. When the drawer
 * closes or the view updates, deliverPendingResults re-checks the current screen's fragment model
 * and either disables the drawer, switches page, or refreshes the current page.
 */
package com.syrino.android.views.fragments.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.contexts.MBApplication;
import com.syrino.android.contexts.MainActivity;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.global.CoachmarksModel;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.adapters.DrawerHostAdapter;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.drawer.pages.BasePageFragment;
import com.syrino.android.views.fragments.drawer.pages.MenuPageFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.CustomViewPager;
import com.syrino.android.views.utils.ViewHelper;
import com.stripe.android.R;

import timber.log.Timber;

public class DrawerHostFragment
    extends MBFragment
    implements DrawerHost
{
//region VIEWS
    @BindView(R.id.container) CustomViewPager mContainer;
//endregion

//region MEMBER VARIABLES
    private View rootView;
    private DrawerHostAdapter pageAdapter;
//endregion

//region INITIALIZATION
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(com.syrino.android.R.layout.drawer_fragment, container, false);

        // Binding fills mContainer, so it must run before the pager is used a few lines below.
        mUnbinder = ButterKnife.bind(this, rootView);

        // The adapter gets the child fragment manager, so its pages are nested inside this
        // fragment, and it receives this fragment as their DrawerHost.
        pageAdapter = new DrawerHostAdapter(getChildFragmentManager(), this);

        rootView.setOnClickListener(v -> onRootClick(v));
        mContainer.setAdapter(pageAdapter);
        mContainer.setSwipeableDirection(1);

        // Only the page-selected callback is supplied; the other two listener slots are left null.
        ViewHelper.setViewPagerChangeListener(mContainer,
                                              null,
                                              page -> onPageSelected(page),
                                              null);

        // Start on the network menu
        switchToPage(1);
        // pageAdapter and mContainer are both set by this point, so the guard in switchToPage
        // passes and the pager really moves.
        return rootView;
    }

    private void onPageSelected(Integer position)
    {
        // The pager position is mapped back to a page reference before comparing, so the check
        // does not rely on page order in the adapter.
        int page = DrawerHostAdapter.getPageEnumeration(position);
        // Page 0 is the switcher menu
        if (page == 0)
            MBApplication.getMainActivity().slideOutContainer();
        else
            MBApplication.getMainActivity().slideInContainer();

        // Every page change ends by refreshing the newly shown page and unlocking the drawer.
        runCachedUIActions();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        MBApplication.getMainActivity().addDrawerEventListener(new MainActivity.DrawerEventListener()
        {
            @Override
            public void onDrawerOpened()
            {
                AppUtil.hideKeyboard();

                // Drawer events can arrive before onCreateView has set up the adapter and pager,
                // so the work is skipped until both exist.
                if (pageAdapter != null && mContainer != null)
                {
                    BasePageFragment page = pageAdapter.getItem(mContainer.getCurrentItem());
                    page.paintStatusBarIfNeeded();
                    updateViewNow();
                }

                Timber.d("Drawer Opened");
            }

            @Override
            public void onDrawerClosed()
            {
                Timber.d("Drawer Closed");

                if (pageAdapter == null || mContainer == null)
                    return;

                // Closing re-evaluates which page fits the current screen, so the drawer shows the
                // right menu the next time it opens. It then lets the main fragment repaint the
                // status bar, which the drawer page may have painted when it opened.
                deliverPendingResults();
                FragmentNavigator.getCurrentFragment().paintStatusBarIfNeeded();
            }
        });
    }

    @Override
    protected void onUpdateFragmentView(Intent intent)
    {
        super.onUpdateFragmentView(intent);
        // Every view update re-runs the same page selection logic used on drawer close.
        deliverPendingResults();
    }
//endregion

//region INTERFACE
    @Override
    public void closeDrawer()
    {
        Timber.d("Close Drawer Requested");
        // Closing the drawer also slides the container back in, undoing the slide-out that
        // onPageSelected applies for page 0.
        MBApplication.getMainActivity().closeDrawer(true);
        MBApplication.getMainActivity().slideInContainer();
    }

    @Override
    public void switchToPage(int page)
    {
        Timber.d("Switch To Page: %s", DrawerHostAdapter.getPageDebugName(page));

        if (pageAdapter == null || mContainer == null)
            return;

        // This is computed before setCurrentItem, because afterwards the comparison would always
        // be true.
        boolean isPageRedundant = DrawerHostAdapter.getPageIndex(page) == mContainer.getCurrentItem();

        mContainer.setCurrentItem(DrawerHostAdapter.getPageIndex(page));

        // Coachmark bookkeeping is done only when the drawer is visible.
        if(MBApplication.getMainActivity().isDrawerOpen())
            updateViewNow();

        // ViewPager does not dispatch onPageSelected when the target item is already current. In
        // that case the refresh is run here; otherwise onPageSelected runs it.
        if (isPageRedundant)
            runCachedUIActions();
    }
//endregion

//region PRIVATE METHODS
    private static void onRootClick(View v)
    {
        //NO-OP, just to block from dropping thru to the layout underneath
    }

    /**
     * Picks the page for the current screen in priority order. A missing model or the disable flag
     * disables the drawer. A space_info field selects page 2. A current page that rejects the
     * context falls back to page 1. Otherwise the current page is just refreshed.
     */
    private void deliverPendingResults()
    {
        Timber.d("Refreshing Drawer");

        FragmentModel currentFragment = getCurrentFragmentModel();

        if (currentFragment == null || currentFragment.getFlag("flag:disable_drawer", false))
        {
            Timber.d("Disabling Drawer, Skipping Drawer Refresh.");
            MBApplication.getMainActivity().disableDrawer();
            return;
        }

        MBApplication.getMainActivity().enableDrawer();

        if (currentFragment.hasField("field:space_info"))
        {
            Timber.d("Space Context Available. Switching to Space Context Menu");
            switchToPage(2);
            return;
        }

        // getCurrentFragmentModel refreshes the model again here before the page validates it.
        if (!pageAdapter.getItem(mContainer.getCurrentItem()).isContextValid(getCurrentFragmentModel()))
        {
            Timber.d("Context Invalid. Switching to Network Menu");
            switchToPage(1);
            return;
        }

        runCachedUIActions();
    }

    /**
     * Asks the visible page to update once it is ready, and releases any drawer lock, for example
     * one taken by MenuPageFragment's scroll touch handling.
     */
    private void runCachedUIActions()
    {
        BasePageFragment page = pageAdapter.getItem(mContainer.getCurrentItem());
        Timber.d("Refreshing Page: %s", page);

        page.updateViewWhenReady();
        MBApplication.getMainActivity().unlockDrawer();
    }

    /**
     * Only the first matching coachmark is marked shown. A network menu, or a menu with no space
     * yet, takes the network pulse and returns. Otherwise a space of type 1 or 2 takes the space
     * pulse.
     */
    private void updateViewNow()
    {
        BasePageFragment page = pageAdapter.getItem(mContainer.getCurrentItem());
        if (page instanceof MenuPageFragment)
        {
            MenuPageFragment currentMenu = (MenuPageFragment) page;

            SpaceInfo space = currentMenu.getSpaceInfo();
            if ((space == null || space.isNetwork())
                    && CoachmarksModel.getInstance().shouldShowCoachmark("pref_network_drawer_icon_pulse"))
            {
                CoachmarksModel.getInstance().markCoachmarkShown("pref_network_drawer_icon_pulse");
                return;
            }

            if (space != null && space.isAnyOfTypes(1, 2))
                if (CoachmarksModel.getInstance().shouldShowCoachmark("pref_space_drawer_icon_pulse"))
                    CoachmarksModel.getInstance().markCoachmarkShown("pref_space_drawer_icon_pulse");
        }
    }

    /**
     * The model is refreshed before it is read, so the drawer decisions use current field and flag
     * values.
     */
    private FragmentModel getCurrentFragmentModel()
    {
        FragmentNavigator.getCurrentFragment().refreshFragmentModel();
        return FragmentNavigator.getCurrentFragment().getFragmentModel();
    }

//endregion
}
