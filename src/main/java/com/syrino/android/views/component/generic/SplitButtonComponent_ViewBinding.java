/*
 * Binds the SplitButtonComponent's three views from an inflated source view and clears them again
 * on unbind.
 */
package com.syrino.android.views.component.generic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class SplitButtonComponent_ViewBinding implements Unbinder
{
    private SplitButtonComponent target;

    public SplitButtonComponent_ViewBinding(SplitButtonComponent target, View source)
    {
        this.target = target;

        // Each lookup throws, naming the quoted field, if the id is missing from source or has the
        // wrong type. The buttons come from com.syrino.android.R and the divider from
        // com.syrino.techaviv.R, matching the component's BindView ids.
        target.mLeftActionButton = Utils.findRequiredViewAsType(source, R.id.left_action_button, "field 'mLeftActionButton'", CustomTextView.class);
        target.mDivider = Utils.findRequiredView(source, com.syrino.techaviv.R.id.divider, "field 'mDivider'");
        target.mRightActionButton = Utils.findRequiredViewAsType(source, R.id.right_action_button, "field 'mRightActionButton'", CustomTextView.class);
    }

    @Override
    public void unbind()
    {
        SplitButtonComponent target = this.target;
        // The target is nulled before the fields are cleared, so a second unbind call throws
        // instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLeftActionButton = null;
        target.mDivider = null;
        target.mRightActionButton = null;
    }
}
