/*
 * Binds each annotated field of ChatConversationCardComponent to its view in a source view by id,
 * and clears them again on unbind. findRequiredViewAsType throws when a view is missing or of the
 * wrong type, naming the field in its message.
 */
package com.syrino.android.views.component.content;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IndicatorView;

public class ChatConversationCardComponent_ViewBinding implements Unbinder {
  private ChatConversationCardComponent target;

  public ChatConversationCardComponent_ViewBinding(ChatConversationCardComponent target,
      View source) {
    // Keeps the component so that unbind can null its fields.
    this.target = target;

    target.mAvartarImageView = Utils.findRequiredViewAsType(source, R.id.item_imageview, "field 'mAvartarImageView'", AsyncCircularImageView.class);
    target.mIndicatorBadge = Utils.findRequiredViewAsType(source, R.id.indicator_badge, "field 'mIndicatorBadge'", IndicatorView.class);
    // The title view's id comes from the com.syrino.techaviv R class, matching the component's
    // @BindView.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.title_textview, "field 'mTitleTextView'", CustomTextView.class);
    target.mContentTextView = Utils.findRequiredViewAsType(source, R.id.content_textview, "field 'mContentTextView'", CustomTextView.class);
    target.mInfoTextView = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mInfoTextView'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    ChatConversationCardComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvartarImageView = null;
    target.mIndicatorBadge = null;
    target.mTitleTextView = null;
    target.mContentTextView = null;
    target.mInfoTextView = null;
  }
}
