/*
 * Binds the six view fields of ImageTitleComponent from an inflated layout and clears them again.
 * The constructor looks up each view by id with a required-view check and casts it to the field's
 * type. unbind nulls the same fields so the component no longer holds the views, and it can run
 * only once per binding.
 */
package com.syrino.android.views.component.headers;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomTextView;

public class ImageTitleComponent_ViewBinding implements Unbinder
{
    private ImageTitleComponent component;


    public ImageTitleComponent_ViewBinding(ImageTitleComponent component, View source)
    {
        this.component = component;

        component.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", AsyncImageView.class);
        component.mPlayButtonView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.play_button, "field 'mPlayButtonView'", ImageView.class);
        component.mAvatarView = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.avatar, "field 'mAvatarView'", AsyncCircularImageView.class);
        component.mBadgeView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.badge_layout, "field 'mBadgeView'", BadgeView.class);
        component.mContextView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.context, "field 'mContextView'", CustomTextView.class);
        component.mTitleView = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitleView'", CustomTextView.class);
    }

    @Override
    public void unbind()
    {
        ImageTitleComponent component = this.component;

        // A second unbind finds the reference already cleared and throws IllegalStateException.
        if (component == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later call fails at the check above.
        this.component = null;

        component.mImageView = null;
        component.mPlayButtonView = null;
        component.mAvatarView = null;
        component.mBadgeView = null;
        component.mContextView = null;
        component.mTitleView = null;
    }
}
