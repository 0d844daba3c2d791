/*
 * Binds the SwitchComponent's title, switch layout, switch, labeled toggle and spinner from an
 * inflated view, and clears all five on unbind.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.LabelSwitchView;
import com.syrino.android.views.ui.SpinnerView;

public class SwitchComponent_ViewBinding implements Unbinder
{
    private SwitchComponent target;

    public SwitchComponent_ViewBinding(SwitchComponent target, View source)
    {
        this.target = target;

        // Here R is butterknife.R through the import, so the text view is looked up by
        // butterknife.R.id.text. The layout, switch and toggle ids come from com.syrino.android.R
        // and the spinner's from com.syrino.techaviv.R, matching the component's BindView fields.
        // Each lookup throws if its view is missing or of the wrong type.
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", CustomTextView.class);
        target.mSwitchLayout = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.switch_layout, "field 'mSwitchLayout'", FrameLayout.class);
        target.mSwitch = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.switch_button, "field 'mSwitch'", SwitchCompat.class);
        target.mToggle = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.toggle_button, "field 'mToggle'", LabelSwitchView.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.spinner, "field 'mSpinner'", SpinnerView.class);
    }

    @Override
    public void unbind()
    {
        SwitchComponent target = this.target;
        // Nulling the target before the fields means a second unbind throws instead of clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;
        target.mSwitchLayout = null;
        target.mSwitch = null;
        target.mToggle = null;
        target.mSpinner = null;
    }
}
