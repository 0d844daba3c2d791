/*
 * Binds the three chooser buttons from the inflated view into the fragment's fields and clears
 * them again on unbind.
 */
package com.syrino.android.views.fragments.onboarding.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class ChooserFragment_ViewBinding implements Unbinder
{
    private ChooserFragment target;

    public ChooserFragment_ViewBinding(ChooserFragment target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field if the id is absent from the
        // layout or the view is not a CustomTextView.
        target.mTitleButton = Utils.findRequiredViewAsType(source, R.id.title_button, "field 'mTitleButton'", CustomTextView.class);
        target.mCreateButton = Utils.findRequiredViewAsType(source, R.id.create_network_button, "field 'mCreateButton'", CustomTextView.class);
        target.mFindButton = Utils.findRequiredViewAsType(source, R.id.find_network_button, "field 'mFindButton'", CustomTextView.class);
    }

    @Override
    public void unbind()
    {
        ChooserFragment target = this.target;
        // target is nulled first, so a second unbind call throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleButton = null;
        target.mCreateButton = null;
        target.mFindButton = null;
    }
}
