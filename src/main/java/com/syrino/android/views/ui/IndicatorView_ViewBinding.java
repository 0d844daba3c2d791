/*
 * Sets IndicatorView's three bound view fields by id and clears them again. IndicatorView.init
 * builds it through ButterKnife.bind(this, root), with the inflated root as the source, and keeps
 * the result as its unbinder.
 */
package com.syrino.android.views.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class IndicatorView_ViewBinding implements Unbinder
{
    private IndicatorView target;

    @UiThread
    public IndicatorView_ViewBinding(IndicatorView target)
    {
        // With one argument, the target view itself is searched for the ids.
        this(target, target);
    }

    @UiThread
    public IndicatorView_ViewBinding(IndicatorView target, View source)
    {
        this.target = target;

        // Each lookup throws if its id is absent or the view is not of the given class; the quoted
        // field name appears in that error.
        target.mLayout = Utils.findRequiredViewAsType(source, R.id.indicator_layout, "field 'mLayout'", FrameLayout.class);
        target.mIndicatorText = Utils.findRequiredViewAsType(source, R.id.indicator_text, "field 'mIndicatorText'", CustomTextView.class);
        target.mIndicatorIcon = Utils.findRequiredViewAsType(source, R.id.indicator_icon, "field 'mIndicatorIcon'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        IndicatorView target = this.target;
        // The first unbind nulls target, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayout = null;
        target.mIndicatorText = null;
        target.mIndicatorIcon = null;
    }
}
