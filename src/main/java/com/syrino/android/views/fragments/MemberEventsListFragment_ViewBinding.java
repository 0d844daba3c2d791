/*
 * Connects the fragment's three view fields to views found by id in an inflated layout, and clears
 * them again on unbind. findRequiredViewAsType fails when a view is missing or has the wrong type,
 * so a layout without one of these ids breaks the binding at once.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;

public class MemberEventsListFragment_ViewBinding implements Unbinder
{

    private MemberEventsListFragment target;

    public MemberEventsListFragment_ViewBinding(MemberEventsListFragment target, View source)
    {
        this.target = target;

        target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", MBRecyclerView.class);
        target.mEmptyListText = Utils.findRequiredViewAsType(source, R.id.empty_textview, "field 'mEmptyListText'", CustomTextView.class);
    }

    @Override
    public void unbind()
    {
        MemberEventsListFragment target = this.target;
        // A second unbind call throws, because the first one has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBarLayout = null;
        target.mRecyclerView = null;
        target.mEmptyListText = null;
    }

}
