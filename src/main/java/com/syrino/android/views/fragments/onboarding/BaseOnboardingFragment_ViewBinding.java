/*
 * Binds BaseOnboardingFragment's view fields to the views in its inflated layout, using
 * ButterKnife's Unbinder contract. The constructor looks up each required view by id with its
 * expected type and stores it on the fragment. unbind sets every one of those fields back to null
 * and drops the fragment reference; calling it a second time throws.
 */
package com.syrino.android.views.fragments.onboarding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

public class BaseOnboardingFragment_ViewBinding implements Unbinder
{
    /**
     * Holds the fragment from construction until unbind, which sets it to null.
     */
    private BaseOnboardingFragment target;

    public BaseOnboardingFragment_ViewBinding(BaseOnboardingFragment target, View source)
    {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws when the id is missing from the layout or
        // the view has a different type. The quoted field name is used in that error message.
        target.mScrollContainer = Utils.findRequiredViewAsType(source, R.id.onboarding_scroll_container, "field 'mScrollContainer'", ScrollView.class);
        target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTitleLayout'", RelativeLayout.class);
        target.mNetworkAvatar = Utils.findRequiredViewAsType(source, R.id.network_avatar, "field 'mNetworkAvatar'", AsyncCircularImageView.class);
        target.mTitleButton = Utils.findRequiredViewAsType(source, R.id.title_button, "field 'mTitleButton'", CustomTextView.class);
        target.mTitleSpinner = Utils.findRequiredViewAsType(source, R.id.title_spinner, "field 'mTitleSpinner'", SpinnerView.class);
        target.mFooterNavBar = Utils.findRequiredViewAsType(source, R.id.footer_navbar, "field 'mFooterNavBar'", BottomBarView.class);
        target.mBodyContainer = Utils.findRequiredViewAsType(source, R.id.body_container, "field 'mBodyContainer'", LinearLayout.class);
    }

    @Override
    public void unbind()
    {
        BaseOnboardingFragment target = this.target;
        // A null target means unbind already ran, so a second call fails here instead of clearing
        // the fields again.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so a repeat call hits the check
        // above.
        this.target = null;

        target.mScrollContainer = null;
        target.mTitleLayout = null;
        target.mNetworkAvatar = null;
        target.mTitleButton = null;
        target.mTitleSpinner = null;
        target.mFooterNavBar = null;
        target.mBodyContainer = null;
    }
}
