/*
 * Connects the view fields of an EditComponent to their child views, looking each one up by id
 * inside the given source view. unbind breaks the link once by setting all eight fields to null. A
 * second unbind throws, because the stored target has already been cleared.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;

public class EditComponent_ViewBinding implements Unbinder {
  private EditComponent target;

  public EditComponent_ViewBinding(EditComponent target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and to match the given class. The quoted field name
    // is used in the failure message.
    target.mLeftIcon = Utils.findRequiredViewAsType(source, R.id.field_icon_left, "field 'mLeftIcon'", ImageView.class);
    target.mRightIcon = Utils.findRequiredViewAsType(source, R.id.field_icon_right, "field 'mRightIcon'", ImageView.class);
    target.mFloatLayout = Utils.findRequiredViewAsType(source, R.id.float_layout, "field 'mFloatLayout'", LinearLayout.class);
    target.mTitleFloatText = Utils.findRequiredViewAsType(source, R.id.field_title_float, "field 'mTitleFloatText'", CustomTextView.class);
    target.mBadgeFloat = Utils.findRequiredViewAsType(source, R.id.field_tag_float, "field 'mBadgeFloat'", BadgeView.class);
    target.mHintText = Utils.findRequiredViewAsType(source, R.id.field_hint, "field 'mHintText'", CustomTextView.class);
    target.mInputText = Utils.findRequiredViewAsType(source, R.id.field_input, "field 'mInputText'", CustomEditText.class);
    target.mErrorText = Utils.findRequiredViewAsType(source, R.id.field_error, "field 'mErrorText'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    EditComponent target = this.target;
    // Guards against a second unbind. The target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftIcon = null;
    target.mRightIcon = null;
    target.mFloatLayout = null;
    target.mTitleFloatText = null;
    target.mBadgeFloat = null;
    target.mHintText = null;
    target.mInputText = null;
    target.mErrorText = null;
  }
}
