/*
 * Binds ErrorFragment's three view fields to views found by id in the inflated layout, and sets
 * them back to null on unbind. Each lookup is required and type-checked by ButterKnife, so a
 * missing or wrongly typed view fails at bind time and the error names the field.
 */
package com.syrino.android.views.fragments.utility;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

public class ErrorFragment_ViewBinding implements Unbinder
{
    private ErrorFragment target;

    public ErrorFragment_ViewBinding(ErrorFragment target, View source)
    {
        this.target = target;

        target.mContentTextView = Utils.findRequiredViewAsType(source, R.id.content_textview, "field 'mContentTextView'", CustomTextView.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.spinner, "field 'mSpinner'", SpinnerView.class);
        target.mTryAgainButton = Utils.findRequiredViewAsType(source, R.id.try_again_button, "field 'mTryAgainButton'", CustomTextView.class);
    }

    @Override
    public void unbind()
    {
        ErrorFragment target = this.target;
        // Because target is cleared to null on the first unbind, a second call throws instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentTextView = null;
        target.mSpinner = null;
        target.mTryAgainButton = null;
    }
}
