/*
 * Binds the prompt text and bottom bar into LocationFragment and wires the maybe-later and okay
 * buttons to its click methods; unbind reverses both.
 */
package com.syrino.android.views.fragments.onboarding.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;

public class LocationFragment_ViewBinding implements Unbinder
{
    private LocationFragment target;

    private View laterButton;
    private View okayButton;

    public LocationFragment_ViewBinding(LocationFragment target, View source)
    {
        this.target = target;

        target.mLocationPromptTextView = Utils.findRequiredViewAsType(source, R.id.location_prompt_textview, "field 'mLocationPromptTextView'", CustomTextView.class);
        target.mNavBar=  Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mNavBar'", BottomBarView.class);

        // Clicks go through DebouncingOnClickListener, which drops rapid repeat clicks before
        // doClick runs.
        laterButton = Utils.findRequiredView(source, R.id.maybe_later_button, "method 'onLaterClicked'");
        laterButton.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                // target here is the captured constructor parameter, not the field, so it still
                // points at the fragment after unbind nulls the field. Removing the listeners in
                // unbind is what stops these calls.
                target.onLaterClicked();
            }
        });

        okayButton = Utils.findRequiredView(source, R.id.okay_button, "method 'onTurnOnLocationClicked'");
        okayButton.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onTurnOnLocationClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        LocationFragment target = this.target;
        // A second unbind throws because target is cleared first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLocationPromptTextView = null;
        target.mNavBar = null;

        // The button views are kept in fields only so that their listeners can be removed here.
        laterButton.setOnClickListener(null);
        laterButton = null;

        okayButton.setOnClickListener(null);
        okayButton = null;
    }
}
