/*
 * Connects EventsFragment's three view fields to views found by id in the inflated layout, and
 * clears them again on unbind. findRequiredViewAsType fails when a view is missing or has a
 * different type.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.syrino.android.R;

public class EventsFragment_ViewBinding implements Unbinder
{
    private EventsFragment target;

    public EventsFragment_ViewBinding(EventsFragment target, View source)
    {
        this.target = target;

        target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
        target.mTabs = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabs'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind()
    {
        EventsFragment target = this.target;
        // The target is cleared on the first call, so a second unbind throws instead of silently
        // doing nothing.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBarLayout = null;
        target.mTabs = null;
        target.mViewPager = null;
    }
}
