/*
 * Fills the fragment's three view fields by finding views by id in the inflated layout, and clears
 * them again on unbind. Calling unbind a second time throws, because the target reference is
 * dropped on the first call.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;

public class GeneralMembersListFragment_ViewBinding implements Unbinder
{
    /**
     * Null once unbind has run, which marks this binding as cleared.
     */
    private GeneralMembersListFragment target;

    public GeneralMembersListFragment_ViewBinding(GeneralMembersListFragment target, View source)
    {
        this.target = target;

        // Each lookup fails if the id is missing from the layout or the view has a different type.
        target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", MBRecyclerView.class);
        target.mEmptyListText = Utils.findRequiredViewAsType(source, R.id.empty_textview, "field 'mEmptyListText'", CustomTextView.class);
    }

    @Override
    public void unbind()
    {
        GeneralMembersListFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBarLayout = null;
        target.mRecyclerView = null;
        target.mEmptyListText = null;
    }
}
