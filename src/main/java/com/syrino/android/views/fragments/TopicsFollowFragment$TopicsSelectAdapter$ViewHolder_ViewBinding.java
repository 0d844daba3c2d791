/*
 * Wires the topic row's child views into the fields of a
 * TopicsFollowFragment.TopicsSelectAdapter.ViewHolder, following the ButterKnife binding pattern.
 * The constructor looks up each view by id in the row layout and assigns it to the matching holder
 * field. unbind() later clears those fields and ends the binding.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomTextView;

public class TopicsFollowFragment$TopicsSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TopicsFollowFragment.TopicsSelectAdapter.ViewHolder target;

  /**
   * Each lookup fails with an exception that names the field if its id is missing from the row
   * layout or holds a view of another type. The quoted field string is only used for that error
   * message.
   */
  public TopicsFollowFragment$TopicsSelectAdapter$ViewHolder_ViewBinding(
      TopicsFollowFragment.TopicsSelectAdapter.ViewHolder target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'loadingView'", ProgressBar.class);
    target.contentView = Utils.findRequiredView(source, R.id.content_layout, "field 'contentView'");
    target.topicTextView = Utils.findRequiredViewAsType(source, R.id.topic_textview, "field 'topicTextView'", CustomTextView.class);
    target.bgImageView = Utils.findRequiredViewAsType(source, R.id.bg_imageview, "field 'bgImageView'", AsyncRoundedImageView.class);
    target.followTextView = Utils.findRequiredViewAsType(source, R.id.follow_textview, "field 'followTextView'", CustomTextView.class);
    target.hostOnlyBadgeView = Utils.findRequiredViewAsType(source, R.id.host_only_tag, "field 'hostOnlyBadgeView'", BadgeView.class);
    target.moreMenuButton = Utils.findRequiredViewAsType(source, R.id.more_menu_button, "field 'moreMenuButton'", ImageView.class);
    target.topicColorBar = Utils.findRequiredView(source, R.id.topic_color_bar, "field 'topicColorBar'");
    // The spinner id comes from a different package's R class than every other id in this binding.
    target.spinner = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.spinner, "field 'spinner'", ProgressBar.class);
  }

  /**
   * Can run once. A second call finds target already null and throws, because the reference is
   * cleared before the fields are.
   */
  @Override
  public void unbind() {
    TopicsFollowFragment.TopicsSelectAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the row views, so they can be collected
    // once the row is gone.
    target.loadingView = null;
    target.contentView = null;
    target.topicTextView = null;
    target.bgImageView = null;
    target.followTextView = null;
    target.hostOnlyBadgeView = null;
    target.moreMenuButton = null;
    target.topicColorBar = null;
    target.spinner = null;
  }
}
