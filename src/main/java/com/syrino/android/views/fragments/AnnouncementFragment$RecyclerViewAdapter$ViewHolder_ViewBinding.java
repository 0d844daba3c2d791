/*
 * Connects a row holder from the announcement list to the views in its row layout and releases
 * them on unbind. The constructor looks up six views by id. messageLayout and loadingLayout are
 * kept as plain View, and the others are cast to their declared widget types. unbind nulls all six
 * and throws on a second call.
 */
package com.syrino.android.views.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;

public class AnnouncementFragment$RecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AnnouncementFragment.RecyclerViewAdapter.ViewHolder target;

  public AnnouncementFragment$RecyclerViewAdapter$ViewHolder_ViewBinding(AnnouncementFragment.RecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView throws if the row layout lacks this id, so every listed view must exist in
    // the inflated row.
    target.messageLayout = Utils.findRequiredView(source, R.id.message_layout, "field 'messageLayout'");
    target.loadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", CustomTextView.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_imageview, "field 'avatarImageView'", AsyncCircularImageView.class);
    // This id comes from a different package's R class, but the row must still contain it.
    target.imageView = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.image_view, "field 'imageView'", AsyncRoundedImageView.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.date_text_view, "field 'dateTextView'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    AnnouncementFragment.RecyclerViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind hit the exception above.
    this.target = null;

    target.messageLayout = null;
    target.loadingLayout = null;
    target.textView = null;
    target.avatarImageView = null;
    target.imageView = null;
    target.dateTextView = null;
  }
}
