/*
 * Built by ButterKnife.bind in LabelSwitchView.init, with the inflated root as the source. unbind
 * nulls both fields and its own target.
 */
package com.syrino.android.views.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;

/**
 * Fills the track and label fields of LabelSwitchView. The label id comes from
 * com.syrino.techaviv.R.
 */
public class LabelSwitchView_ViewBinding implements Unbinder
{
    private LabelSwitchView target;

    @UiThread
    public LabelSwitchView_ViewBinding(LabelSwitchView target)
    {
        // With one argument, the target view itself is searched for both ids.
        this(target, target);
    }

    @UiThread
    public LabelSwitchView_ViewBinding(LabelSwitchView target, View source)
    {
        this.target = target;

        // Each lookup throws if its id is missing or the view has another class, naming the quoted
        // field in the message.
        target.mTrack = Utils.findRequiredViewAsType(source, R.id.switch_track, "field 'mTrack'", FrameLayout.class);
        target.mLabelText = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.label, "field 'mLabelText'", CustomTextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        LabelSwitchView target = this.target;
        // target was nulled by the first unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTrack = null;
        target.mLabelText = null;
    }
}
