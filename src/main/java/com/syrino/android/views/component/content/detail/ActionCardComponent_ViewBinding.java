/*
 * Connects an ActionCardComponent to its inflated layout. The constructor looks up each view id
 * under the source view and stores it in the matching field of the target, and unbind clears those
 * fields again. Butter Knife's findRequiredViewAsType throws when a view is absent or of the wrong
 * type, so a layout missing any of these ids fails at bind time rather than on first use.
 */
package com.syrino.android.views.component.content.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomTextView;

public class ActionCardComponent_ViewBinding implements Unbinder
{
  private ActionCardComponent target;

  public ActionCardComponent_ViewBinding(ActionCardComponent target, View source) {
    this.target = target;

    target.mActionPictureLayout = Utils.findRequiredViewAsType(source, R.id.action_picture_layout, "field 'mActionPictureLayout'", FrameLayout.class);
    target.mActionEmoji = Utils.findRequiredViewAsType(source, R.id.action_emoji, "field 'mActionEmoji'", CustomTextView.class);
    target.mActionImage = Utils.findRequiredViewAsType(source, R.id.action_image, "field 'mActionImage'", AsyncImageView.class);
    target.mActionTitle = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'mActionTitle'", CustomTextView.class);
    target.mActionSubTitle = Utils.findRequiredViewAsType(source, R.id.action_subtitle, "field 'mActionSubTitle'", CustomTextView.class);
    target.mButtonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'mButtonLayout'", RelativeLayout.class);
    target.mButtonText = Utils.findRequiredViewAsType(source, R.id.button_text, "field 'mButtonText'", CustomTextView.class);
    target.mButtonImage = Utils.findRequiredViewAsType(source, R.id.button_image, "field 'mButtonImage'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // mLine is looked up without a type check because the field is a plain View.
    target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
  }

  @Override
  public void unbind() {
    ActionCardComponent target = this.target;
    // A second unbind throws, because the first sets target to null before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionPictureLayout = null;
    target.mActionEmoji = null;
    target.mActionImage = null;
    target.mActionTitle = null;
    target.mActionSubTitle = null;
    target.mButtonLayout = null;
    target.mButtonText = null;
    target.mButtonImage = null;
    target.mProgressBar = null;
    target.mLine = null;
  }
}
