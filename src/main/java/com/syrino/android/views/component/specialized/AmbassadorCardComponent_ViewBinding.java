/*
 * Binds the five view fields of AmbassadorCardComponent by id from the given source view and nulls
 * them again on unbind. Each lookup is a required-view check typed to the field's class, so the
 * layout must contain every id. The binding keeps the component until unbind, which can run only
 * once.
 */
package com.syrino.android.views.component.specialized;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomTextView;

public class AmbassadorCardComponent_ViewBinding implements Unbinder
{
    private AmbassadorCardComponent component;


    public AmbassadorCardComponent_ViewBinding(AmbassadorCardComponent component, View source)
    {
        this.component = component;

        component.mAmbassadorImageView = Utils.findRequiredViewAsType(source, R.id.ambassador_invite_image_view, "field 'mAmbassadorImageView'", AsyncImageView.class);
        component.mAmbassadorTextView = Utils.findRequiredViewAsType(source, R.id.ambassador_invite_text_view, "field 'mAmbassadorTextView'", CustomTextView.class);
        component.mAmbassadorInviteButton = Utils.findRequiredViewAsType(source, R.id.invite_ambassador_layout, "field 'mAmbassadorInviteButton'", LinearLayout.class);
        component.mAmbassadorButtonTextView = Utils.findRequiredViewAsType(source, R.id.invite_ambassador_text_view, "field 'mAmbassadorButtonTextView'", CustomTextView.class);
        component.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgress'", ProgressBar.class);
    }

    @Override
    public void unbind()
    {
        AmbassadorCardComponent component = this.component;

        // Throws on a second call because the first call already cleared the reference.
        if (component == null) throw new IllegalStateException("Bindings already cleared.");
        this.component = null;

        component.mAmbassadorImageView = null;
        component.mAmbassadorTextView = null;
        component.mAmbassadorInviteButton = null;
        component.mAmbassadorButtonTextView = null;
        component.mProgress = null;
    }
}
