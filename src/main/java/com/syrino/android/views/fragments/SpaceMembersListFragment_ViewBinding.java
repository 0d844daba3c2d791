/*
 * Binds the recycler view and empty-list text of SpaceMembersListFragment by id, failing if either
 * is missing or has another type. unbind nulls both fields, and a second call throws because the
 * target is already cleared.
 */
package com.syrino.android.views.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;

public class SpaceMembersListFragment_ViewBinding implements Unbinder
{
    private SpaceMembersListFragment target;

    public SpaceMembersListFragment_ViewBinding(SpaceMembersListFragment target, View source)
    {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", MBRecyclerView.class);
        target.mEmptyListText = Utils.findRequiredViewAsType(source, R.id.empty_textview, "field 'mEmptyListText'", CustomTextView.class);
    }

    @Override
    public void unbind()
    {
        SpaceMembersListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyListText = null;
    }
}
