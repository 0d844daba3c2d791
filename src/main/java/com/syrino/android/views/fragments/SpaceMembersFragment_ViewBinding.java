/*
 * Binds and releases the three views SpaceMembersFragment marks with @BindView. ButterKnife.bind
 * finds this class from the target's class name and runs the constructor, which looks each view up
 * by id and casts it, failing if one is missing.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.syrino.android.R;

public class SpaceMembersFragment_ViewBinding implements Unbinder
{
    private SpaceMembersFragment target;

    public SpaceMembersFragment_ViewBinding(SpaceMembersFragment target, View source)
    {
        this.target = target;

        target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
        target.mTabs = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabs'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    }

    /**
     * Nulls the fragment's view fields so it keeps no views after unbinding; a second call throws
     * because target is already cleared.
     */
    @Override
    public void unbind()
    {
        SpaceMembersFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBarLayout = null;
        target.mTabs = null;
        target.mViewPager = null;
    }
}
