package com.syrino.android.views.component.generic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.techaviv.R;

public class ShotgunTitleComponent_ViewBinding implements Unbinder {
  private ShotgunTitleComponent target;

  public ShotgunTitleComponent_ViewBinding(ShotgunTitleComponent target, View source) {
    this.target = target;

    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'mTitleTextView'", CustomTextView.class);
    // The image id comes from com.facebook.R and the title id from com.syrino.techaviv.R,
    // matching the @BindView annotations. A missing or differently typed view throws here.
    target.mImageView = Utils.findRequiredViewAsType(source, com.facebook.R.id.image, "field 'mImageView'", AsyncCircularImageView.class);
  }

  @Override
  public void unbind() {
    ShotgunTitleComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mImageView = null;
  }
}
