/*
 * Looks up the label, icon and spinner in the inflated view, assigns them to the component's
 * fields, and nulls them on unbind. The spinner id comes from com.syrino.techaviv.R and the others
 * from com.syrino.android.R. Each lookup fails if its id is absent or names another view type.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class CheckBoxComponent_ViewBinding implements Unbinder
{
    private CheckBoxComponent target;

    public CheckBoxComponent_ViewBinding(CheckBoxComponent target, View source)
    {
        this.target = target;

        target.mCheckBoxText = Utils.findRequiredViewAsType(source, R.id.checkbox_text, "field 'mCheckBoxText'", CustomTextView.class);
        target.mCheckBoxIcon = Utils.findRequiredViewAsType(source, R.id.checkbox_icon, "field 'mCheckBoxIcon'", ImageView.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.spinner, "field 'mSpinner'", ProgressBar.class);
    }

    @Override
    public void unbind()
    {
        CheckBoxComponent target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCheckBoxText = null;
        target.mCheckBoxIcon = null;
        target.mSpinner = null;
    }
}
