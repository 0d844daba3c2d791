/*
 * Looks up six child views of a BadgeView by resource id and stores them straight into the badge's
 * fields, and unbind clears them again. The one-argument constructor searches the badge itself,
 * while the two-argument one searches any given root view. Each lookup fails with an error quoting
 * the field description if the id is absent or the view has another type.
 */
package com.syrino.android.views.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class BadgeView_ViewBinding implements Unbinder
{
    private BadgeView target;

    public BadgeView_ViewBinding (BadgeView target)
    {
        this(target, target);
    }

    public BadgeView_ViewBinding (BadgeView target, View view)
    {
        this.target = target;

        target.mContentLayout = Utils.findRequiredViewAsType(view, R.id.content, "field 'mContentLayout'", LinearLayout.class);
        target.mAvatarImageView = Utils.findRequiredViewAsType(view, R.id.avatarImageView, "field 'mAvatarImageView'", AsyncCircularImageView.class);
        target.mLeftIconImageView = Utils.findRequiredViewAsType(view, R.id.leftIconImageView, "field 'mLeftIconImageView'", IconView.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(view, R.id.titleTextView, "field 'mTitleTextView'", CustomTextView.class);
        target.mRightIconImageView = Utils.findRequiredViewAsType(view, R.id.rightIconImageView, "field 'mRightIconImageView'", IconView.class);
        target.mRightBorderLayout = Utils.findRequiredViewAsType(view, R.id.rightBorderLayout, "field 'mRightBorderLayout'", FrameLayout.class);
    }

    @Override
    public void unbind ()
    {
        BadgeView target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once. Clearing this.target before the fields is what makes that check hold.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mContentLayout = null;
        target.mAvatarImageView = null;
        target.mLeftIconImageView = null;
        target.mTitleTextView = null;
        target.mRightIconImageView = null;
        target.mRightBorderLayout = null;
    }
}
