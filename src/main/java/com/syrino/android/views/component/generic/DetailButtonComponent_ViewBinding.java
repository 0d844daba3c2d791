/*
 * Connects DetailButtonComponent's title, icon, content, info and progress views to the inflated
 * layout in the constructor and releases them in unbind.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.views.ui.CustomTextView;
import com.syrino.techaviv.R;

/**
 * Assigns the component's seven view fields from the inflated layout. The title id comes from the
 * imported R class, the others from com.syrino.android.R. Each id must exist in the layout
 * with a matching view type, or binding fails.
 */
public class DetailButtonComponent_ViewBinding implements Unbinder
{
    /**
     * Non-null from construction until the first unbind; a null target marks the binding as
     * cleared.
     */
    private DetailButtonComponent target;

    public DetailButtonComponent_ViewBinding(DetailButtonComponent target, View source)
    {
        this.target = target;

        // Lookups run in order. The first failure throws out of the constructor and leaves the
        // later fields unassigned.
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'mTitleTextView'", CustomTextView.class);
        target.mLeftIconImageView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.left_icon_imageview, "field 'mLeftIconImageView'", ImageView.class);
        target.mContentTextView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.content_textview, "field 'mContentTextView'", CustomTextView.class);
        target.mInfoLayout = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.info_layout, "field 'mInfoLayout'", FrameLayout.class);
        target.mInfoTextView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.info_textview, "field 'mInfoTextView'", CustomTextView.class);
        target.mRightIconImageView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.right_icon_imageview, "field 'mRightIconImageView'", ImageView.class);
        // mProgress has package access in the component rather than protected like the others. The
        // binding still reaches it because both classes share a package.
        target.mProgress = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.progress_bar, "field 'mProgress'", ProgressBar.class);
    }

    @Override
    public void unbind()
    {
        DetailButtonComponent target = this.target;
        // unbind works once only; a second call throws because target was nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the component holds no views, so any view call before binding again hits a
        // null field.
        target.mTitleTextView = null;
        target.mLeftIconImageView = null;
        target.mContentTextView = null;
        target.mInfoLayout = null;
        target.mInfoTextView = null;
        target.mRightIconImageView = null;
        target.mProgress = null;
    }
}
