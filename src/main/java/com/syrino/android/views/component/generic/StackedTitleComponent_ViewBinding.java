/*
 * Binds the StackedTitleComponent's title and subtitle views from an inflated view and clears them
 * on unbind.
 */
package com.syrino.android.views.component.generic;

import android.view.View;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.views.ui.CustomTextView;

public class StackedTitleComponent_ViewBinding implements Unbinder
{
    private StackedTitleComponent target;

    public StackedTitleComponent_ViewBinding(StackedTitleComponent target, View source)
    {
        this.target = target;

        // Through the import, the title id is butterknife.R.id.title, and the subtitle id is
        // com.syrino.android.R.id.subtitle. Either lookup throws if its view is missing or is not
        // a CustomTextView.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", CustomTextView.class);
        target.mSubTitleView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.subtitle, "field 'mSubTitleView'", CustomTextView.class);
    }

    @Override
    public void unbind()
    {
        StackedTitleComponent target = this.target;
        // Nulling the target before the fields makes a repeated unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mSubTitleView = null;
    }
}
