/*
 * Binds the eight child views of one message row layout into a
 * MessageFragment.RecyclerViewAdapter.ViewHolder and clears them again. The constructor fills the
 * holder's fields from the inflated row, and unbind nulls the same fields. The holder's fields are
 * usable only between those two calls.
 */
package com.syrino.android.views.fragments;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

public class MessageFragment$RecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder
{
  private MessageFragment.RecyclerViewAdapter.ViewHolder target;

  /**
   * Each lookup is required, so the constructor throws if the row layout lacks one of these ids or
   * holds a view of a different type. The string names the field in that error.
   */
  public MessageFragment$RecyclerViewAdapter$ViewHolder_ViewBinding(MessageFragment.RecyclerViewAdapter.ViewHolder target, View source)
  {
    this.target = target;

    target.loadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    target.spinnerView = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'spinnerView'", SpinnerView.class);
    target.tryAgainButton = Utils.findRequiredViewAsType(source, R.id.try_again_button, "field 'tryAgainButton'", CustomTextView.class);
    target.messageLayout = Utils.findRequiredViewAsType(source, R.id.message_layout, "field 'messageLayout'", LinearLayoutCompat.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.date_text_view, "field 'dateTextView'", CustomTextView.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_imageview, "field 'avatarImageView'", AsyncCircularImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", CustomTextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.image_view, "field 'imageView'", AsyncRoundedImageView.class);
  }

  /**
   * Can run only once per binding; a second call throws because target has already been cleared.
   * The holder is then left with every bound field null.
   */
  @Override
  public void unbind()
  {
    MessageFragment.RecyclerViewAdapter.ViewHolder target = this.target;
    if(target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    target.loadingLayout = null;
    target.spinnerView = null;
    target.tryAgainButton = null;
    target.messageLayout = null;
    target.dateTextView = null;
    target.avatarImageView = null;
    target.textView = null;
    target.imageView = null;
  }
}
