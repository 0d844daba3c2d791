/*
 * Connects a PresenceBarLegacyComponent.ViewHolder to the views inside one inflated item layout,
 * and disconnects it later. The constructor looks up each child of source by id and writes it into
 * the matching holder field. unbind nulls those same fields. The holder reference is the only
 * state: it is set once in the constructor and cleared on the first unbind, which is how a
 * repeated unbind is detected.
 */
package com.syrino.android.views.component.content.shared;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.ui.SpinnerView;

public class PresenceBarLegacyComponent$ViewHolder_ViewBinding implements Unbinder
{
    private PresenceBarLegacyComponent.ViewHolder holder;

    public PresenceBarLegacyComponent$ViewHolder_ViewBinding(PresenceBarLegacyComponent.ViewHolder holder, View source)
    {
        this.holder = holder;

        // Each lookup fails with an exception that names the holder field if source lacks the id
        // or the view is not of the requested class. The item layout must therefore contain all
        // nine views.
        holder.mImageLayout = Utils.findRequiredViewAsType(source, R.id
                .image_layout, "field 'mImageLayout'", FrameLayout.class);
        holder.mAvatar = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.avatar, "field 'mAvatar'",
                AsyncCircularImageView.class);
        holder.mIcon = Utils.findRequiredViewAsType(source, butterknife.R.id.icon,
                "field 'mIcon'", ImageView.class);
        holder.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator,
                "field 'mIndicator'", IndicatorView.class);
        holder.mDetailLayout = Utils.findRequiredViewAsType(source, R.id.detail_layout,
                "field 'mDetailLayout'", RelativeLayout.class);
        holder.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title,
                "field 'mTitle'", CustomTextView.class);
        holder.mButtonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout,
                "field 'mButtonLayout'", RelativeLayout.class);
        holder.mButtonText = Utils.findRequiredViewAsType(source, R.id.button_text,
                "field 'mButtonText'", CustomTextView.class);
        holder.mSpinner = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.spinner, "field 'mSpinner'",
                SpinnerView.class);
    }

    @Override
    public void unbind()
    {
        PresenceBarLegacyComponent.ViewHolder holder = this.holder;
        // A null holder means unbind already ran. The reference is cleared before the fields, so a
        // second call throws here instead of touching the holder again.
        if(holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.mImageLayout = null;
        holder.mAvatar = null;
        holder.mIcon = null;
        holder.mIndicator = null;
        holder.mDetailLayout = null;
        holder.mTitle = null;
        holder.mButtonLayout = null;
        holder.mButtonText = null;
        holder.mSpinner = null;
    }
}
