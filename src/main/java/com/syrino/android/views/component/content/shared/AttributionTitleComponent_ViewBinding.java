/*
 * Assigns AttributionTitleComponent's six view fields from views found under a source view, and
 * nulls them again on unbind.
 */
package com.syrino.android.views.component.content.shared;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.techaviv.R;

public class AttributionTitleComponent_ViewBinding implements Unbinder
{
  private AttributionTitleComponent target;

  public AttributionTitleComponent_ViewBinding(AttributionTitleComponent target, View source) {
    this.target = target;

    // Each lookup is required: ButterKnife's Utils throws if the id is missing or the view has
    // another type, and uses the quoted field description in the message.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'mTitleTextView'", CustomTextView.class);
    target.mSubTitleTextView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.subtitle_textview, "field 'mSubTitleTextView'", CustomTextView.class);
    target.mImageContainer = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.image_container, "field 'mImageContainer'", FrameLayout.class);
    target.mImageView = Utils.findRequiredViewAsType(source, com.facebook.R.id.image, "field 'mImageView'", AsyncCircularImageView.class);
    target.mSecondImageView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.second_image, "field 'mSecondImageView'", AsyncCircularImageView.class);
    target.mThirdImageView = Utils.findRequiredViewAsType(source, com.syrino.android.R.id.third_image, "field 'mThirdImageView'", AsyncCircularImageView.class);
  }

  @Override
  public void unbind() {
    AttributionTitleComponent target = this.target;
    // Target is cleared on the first call, so a second unbind fails fast here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the component's references to the inflated views.
    target.mTitleTextView = null;
    target.mSubTitleTextView = null;
    target.mImageContainer = null;
    target.mImageView = null;
    target.mSecondImageView = null;
    target.mThirdImageView = null;
  }
}
