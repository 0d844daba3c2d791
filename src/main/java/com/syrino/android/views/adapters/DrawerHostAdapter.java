/*
 * Supplies the drawer's pager pages: a root menu and a space menu, preceded by a community
 * switcher page when multiple communities are supported. The static helpers convert between a
 * fixed enumeration (switcher 0, root menu 1, space menu 2) and the real pager index, which shifts
 * down by one when the switcher is absent.
 */
package com.syrino.android.views.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syrino.android.models.configs.Config;
import com.syrino.android.views.fragments.drawer.DrawerHost;
import com.syrino.android.views.fragments.drawer.pages.BasePageFragment;
import com.syrino.android.views.fragments.drawer.pages.MenuPageFragment;
import com.syrino.android.views.fragments.drawer.pages.SwitcherPageFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerHostAdapter extends FragmentPagerAdapter
{
    private final List<BasePageFragment> pages = new ArrayList<>();

    public DrawerHostAdapter (FragmentManager fm, DrawerHost host)
    {
        super(fm);

        pages.addAll(Arrays.asList(MenuPageFragment.createRootMenu(), MenuPageFragment.createSpaceMenu()));
        // Inserting at index 0 after the menus are added makes the switcher the first page and
        // moves the menus to 1 and 2.
        if (Config.supportMultipleCommunities())
            pages.add(0, new SwitcherPageFragment());

        for (BasePageFragment page : pages)
            page.attachDrawerHost(host);
    }

    public static int getPageIndex (int pageEnumeration)
    {
        int pageIndex = pageEnumeration;
        // Without the switcher, enumeration 1 (root menu) becomes index 0 and enumeration 2
        // becomes index 1; enumeration 0 maps to -1, which matches no page.
        if (!Config.supportMultipleCommunities())
            pageIndex = pageEnumeration - 1;

        return pageIndex;
    }

    public static int getPageEnumeration (int pageIndex)
    {
        int enumeration = pageIndex;
        if (!Config.supportMultipleCommunities())
            enumeration = pageIndex + 1;

        return enumeration;
    }

    public static String getPageDebugName (int pageIndex)
    {
        switch (pageIndex)
        {
            case 0:
                return "Network Switcher";
            case 1:
                return "Root Menu";
            case 2:
                return "Space Menu";
        }

        return "Unknown Menu";
    }

    @NonNull
    @Override
    public BasePageFragment getItem (int position)
    {
        return pages.get(position);
    }

    @Override
    public int getCount ()
    {
        return pages.size();
    }
}
