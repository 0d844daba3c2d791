/*
 * Pager adapter that serves a fixed list of profile tab fragments and their titles by index. The
 * count comes from the fragment list, so the title list needs at least that many entries in the
 * same order, and both lists are read directly on each call.
 */
package com.syrino.android.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.syrino.android.views.fragments.MBFragment;

import java.util.List;

public class ProfileTabsAdapter extends FragmentStatePagerAdapter
{
    private List<String> titles;
    private List<MBFragment> fragments;

    public ProfileTabsAdapter(FragmentManager fm, List<String> tabTitles, List<MBFragment> fragments)
    {
        super(fm);
        this.titles = tabTitles;
        this.fragments = fragments;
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
        return titles.get(position);
    }

}
