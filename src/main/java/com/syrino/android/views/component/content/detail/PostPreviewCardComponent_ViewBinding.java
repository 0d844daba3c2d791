/*
 * Connects PostPreviewCardComponent's thirteen view fields to views inside an inflated layout and
 * later clears them. The constructor assigns every field from the source view before the component
 * uses them. unbind nulls each field and drops the target, so it works once per binding.
 */
package com.syrino.android.views.component.content.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

public class PostPreviewCardComponent_ViewBinding implements Unbinder
{
    /**
     * Holds the component between construction and unbind. Null after unbind marks the binding as
     * already cleared.
     */
    private PostPreviewCardComponent target;

    public PostPreviewCardComponent_ViewBinding(PostPreviewCardComponent target, View source)
    {
        this.target = target;

        // Each lookup throws if the id is missing or has another type. The layout must hold every
        // id, including those taken from the com.facebook and com.syrino.techaviv R classes.
        target.mLockIcon = Utils.findRequiredViewAsType(source, R.id.lock_icon, "field 'mLockIcon'", ImageView.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.spinner, "field 'mSpinner'", SpinnerView.class);
        target.mImageView = Utils.findRequiredViewAsType(source, com.facebook.R.id.image, "field 'mImageView'", AsyncRoundedImageView.class);
        target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.play_button, "field 'mPlayButton'", ImageView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mTitleIcon = Utils.findRequiredViewAsType(source, R.id.title_icon, "field 'mTitleIcon'", ImageView.class);
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", CustomTextView.class);
        target.mContentText = Utils.findRequiredViewAsType(source, R.id.content_text, "field 'mContentText'", CustomTextView.class);
        // The attribution layout is bound like the other fields, so its id must also be present in
        // the layout.
        target.mAttributionLayout = Utils.findRequiredViewAsType(source, R.id.attribution_layout, "field 'mAttributionLayout'", LinearLayout.class);
        target.mAttributionImage1 = Utils.findRequiredViewAsType(source, R.id.attribution_imageview_1, "field 'mAttributionImage1'", AsyncCircularImageView.class);
        target.mAttributionImage2 = Utils.findRequiredViewAsType(source, R.id.attribution_imageview_2, "field 'mAttributionImage2'", AsyncCircularImageView.class);
        target.mAttributionImage3 = Utils.findRequiredViewAsType(source, R.id.attribution_imageview_3, "field 'mAttributionImage3'", AsyncCircularImageView.class);
        target.mAttributionText = Utils.findRequiredViewAsType(source, R.id.attribution_text, "field 'mAttributionText'", CustomTextView.class);
    }

    @Override
    public void unbind()
    {
        PostPreviewCardComponent target = this.target;
        // Calling unbind a second time throws instead of doing nothing. The target is cleared
        // before its fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field releases the views held by the component. The component must not
        // touch these fields after unbind, or it will hit null.
        target.mLockIcon = null;
        target.mSpinner = null;
        target.mImageView = null;
        target.mPlayButton = null;
        target.mProgressBar = null;
        target.mTitleIcon = null;
        target.mTitleText = null;
        target.mContentText = null;
        target.mAttributionLayout = null;
        target.mAttributionImage1 = null;
        target.mAttributionImage2 = null;
        target.mAttributionImage3 = null;
        target.mAttributionText = null;
    }
}
