/*
 * Connects the popup's view fields and both action buttons to an inflated layout, and undoes all
 * of this on unbind. The constructor finds the top bar, title text and recycler view by id, and
 * fails on a missing or mistyped view. It then sets click listeners so the left button calls close
 * and the right one calls postAnyway. The two button views are kept in fields so unbind can remove
 * their listeners.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;

public class MembersNotMentionedPopup_ViewBinding implements Unbinder
{

    private MembersNotMentionedPopup target;

    private View leftActionButton;
    private View rightActionButton;

    public MembersNotMentionedPopup_ViewBinding(MembersNotMentionedPopup target, View source)
    {
        this.target = target;

        target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
        target.mTitleText = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.title_textview, "field 'mTitleText'", CustomTextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", MBRecyclerView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.left_action_button, "method 'close'");
        leftActionButton = view;
        // DebouncingOnClickListener filters out rapid repeat clicks, so a double tap does not run
        // close twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.right_action_button, "method 'postAnyway'");
        rightActionButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.postAnyway();
            }
        });
    }

    @Override
    public void unbind()
    {
        MembersNotMentionedPopup target = this.target;
        // A second unbind call throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBarLayout = null;
        target.mTitleText = null;
        target.mRecyclerView = null;

        // Removing the listeners drops the anonymous listener objects, which hold a reference to
        // the target fragment.
        leftActionButton.setOnClickListener(null);
        leftActionButton = null;
        rightActionButton.setOnClickListener(null);
        rightActionButton = null;
    }

}
