/*
 * Connects PostNavigationCardComponent's six view fields to views inside an inflated layout and
 * later clears them. The constructor looks up each id in the source view and assigns the result to
 * the target's field. unbind nulls those fields and drops the target, so each binding can be
 * unbound once.
 */
package com.syrino.android.views.component.content.detail;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

public class PostNavigationCardComponent_ViewBinding implements Unbinder
{
    private PostNavigationCardComponent target;

    public PostNavigationCardComponent_ViewBinding(PostNavigationCardComponent target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the source or the view has
        // another class. The quoted field name is used in that error message.
        target.mActionTitle = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'mActionTitle'", CustomTextView.class);
        target.mImageView = Utils.findRequiredViewAsType(source, com.facebook.R.id.image, "field 'mImageView'", AsyncRoundedImageView.class);
        target.mContextTitle = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.context_title, "field 'mContextTitle'", CustomTextView.class);
        target.mPostTitle = Utils.findRequiredViewAsType(source, R.id.post_title, "field 'mPostTitle'", CustomTextView.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.spinner, "field 'mSpinner'", SpinnerView.class);
        target.mRightIcon = Utils.findRequiredViewAsType(source, R.id.right_icon_imageview, "field 'mRightIcon'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        PostNavigationCardComponent target = this.target;
        // A second unbind throws here. Because the target is cleared before the fields, a repeated
        // call is caught rather than silently ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mActionTitle = null;
        target.mImageView = null;
        target.mContextTitle = null;
        target.mPostTitle = null;
        target.mSpinner = null;
        target.mRightIcon = null;
    }
}
