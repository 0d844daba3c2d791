/*
 * Wires a MemberAttributionCardComponent to its inflated layout. The constructor finds each view
 * id under the source view and assigns it to the matching target field, and unbind nulls those
 * fields and drops the target. findRequiredViewAsType throws if an id is missing or its view has
 * another type, so a mismatched layout fails when binding.
 */
package com.syrino.android.views.component.content.detail;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomButton;
import com.syrino.android.views.ui.CustomTextView;

public class MemberAttributionCardComponent_ViewBinding implements Unbinder
{
  private MemberAttributionCardComponent target;

  public MemberAttributionCardComponent_ViewBinding(MemberAttributionCardComponent target,
      View source) {
    this.target = target;

    target.mAvatarPlaceholder = Utils.findRequiredViewAsType(source, R.id.avatar_placeholder, "field 'mAvatarPlaceholder'", AsyncCircularImageView.class);
    target.mAvatarImage = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'mAvatarImage'", AsyncCircularImageView.class);
    target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameTextView'", CustomTextView.class);
    target.mSegmentTextView = Utils.findRequiredViewAsType(source, R.id.segment_text, "field 'mSegmentTextView'", CustomTextView.class);
    target.mBioTextView = Utils.findRequiredViewAsType(source, R.id.bio_text, "field 'mBioTextView'", CustomTextView.class);
    target.mActionLayout = Utils.findRequiredViewAsType(source, R.id.action_layout, "field 'mActionLayout'", LinearLayout.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.follow_button, "field 'mFollowButton'", CustomButton.class);
    target.mHelloButton = Utils.findRequiredViewAsType(source, R.id.hello_button, "field 'mHelloButton'", CustomButton.class);
  }

  @Override
  public void unbind() {
    MemberAttributionCardComponent target = this.target;
    // Calling unbind twice throws, because the target reference is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarPlaceholder = null;
    target.mAvatarImage = null;
    target.mNameTextView = null;
    target.mSegmentTextView = null;
    target.mBioTextView = null;
    target.mActionLayout = null;
    target.mFollowButton = null;
    target.mHelloButton = null;
  }
}
