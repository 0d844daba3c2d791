/*
 * Binds the SplitContainerComponent's left and right FrameLayout containers from an inflated view
 * and clears them on unbind.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class SplitContainerComponent_ViewBinding implements Unbinder
{
    private SplitContainerComponent target;

    public SplitContainerComponent_ViewBinding(SplitContainerComponent target, View source)
    {
        this.target = target;

        // Both ids come from com.syrino.android.R. A missing view, or one that is not a
        // FrameLayout, makes the lookup throw with the quoted field name in its message.
        target.mLeftContainer = Utils.findRequiredViewAsType(source, R.id.left_component_container, "field 'mLeftContainer'", FrameLayout.class);
        target.mRightContainer = Utils.findRequiredViewAsType(source, R.id.right_component_container, "field 'mRightContainer'", FrameLayout.class);
    }

    @Override
    public void unbind()
    {
        SplitContainerComponent target = this.target;
        // Nulling the target first makes any later unbind call throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLeftContainer = null;
        target.mRightContainer = null;
    }
}
