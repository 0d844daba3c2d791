/*
 * Binds the single progress layout into PaymentSuccessFragment and clears it on unbind.
 */
package com.syrino.android.views.fragments.onboarding.common;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class PaymentSuccessFragment_ViewBinding implements Unbinder
{
    private PaymentSuccessFragment target;

    public PaymentSuccessFragment_ViewBinding(PaymentSuccessFragment target, View source)
    {
        this.target = target;

        // Throws an exception naming the field if the layout lacks this id or the view is not a
        // RelativeLayout.
        target.mLoadingButtonLayout = Utils.findRequiredViewAsType(source, R.id.loading_button_layout, "field 'mLoadingButtonLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind()
    {
        PaymentSuccessFragment target = this.target;
        // Clearing target first makes a repeated unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoadingButtonLayout = null;
    }
}
