/*
 * Looks up the five views of the feed loading layout into FeedLoadingFragment's fields and nulls
 * them on unbind.
 */
package com.syrino.android.views.fragments.onboarding.common;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.views.ui.CustomTextView;
import com.syrino.techaviv.R;

public class FeedLoadingFragment_ViewBinding implements Unbinder
{
    private FeedLoadingFragment target;

    public FeedLoadingFragment_ViewBinding(FeedLoadingFragment target, View source)
    {
        this.target = target;

        // The unqualified R here is the imported com.syrino.techaviv.R, which matches the title
        // field's annotation. Every other lookup names com.syrino.android.R in full, so only this
        // lookup depends on the import.
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'mTitleTextView'", CustomTextView.class);
        // Each lookup throws an exception naming the field when the id is missing or the view is
        // of another type.
        target.mNameTextView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.name_textview, "field 'mNameTextView'", CustomTextView.class);
        target.mLoadingButtonLayout = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.loading_button_layout, "field 'mLoadingButtonLayout'", RelativeLayout.class);
        target.mSubtitleTextView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.subtitle_textview, "field 'mSubtitleTextView'", CustomTextView.class);
        target.mNewNetworkName = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.new_network_name, "field 'mNewNetworkName'", CustomTextView.class);
    }

    @Override
    public void unbind()
    {
        FeedLoadingFragment target = this.target;
        // Clearing target before the fields means a repeated unbind throws IllegalStateException
        // rather than running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTextView = null;
        target.mNameTextView = null;
        target.mLoadingButtonLayout = null;
        target.mSubtitleTextView = null;
        target.mNewNetworkName = null;
    }
}
