/*
 * Binds a topic card holder's views on top of the shared bottom view, then clears them in unbind
 * before calling the parent to clear bottomView. Two of the views, the image tint and the colour
 * bar, are fetched as plain Views, so any view class in the layout fits them. The rest are cast,
 * and they throw if the layout uses a different class.
 */
package com.syrino.android.views.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomButton;
import com.syrino.android.views.ui.CustomTextView;

public class DiscoveryCardAdapter$TopicViewHolder_ViewBinding extends DiscoveryCardAdapter$BottomViewHolder_ViewBinding
{
  /**
   * A narrower holder reference used only at this level; the parent keeps its own.
   */
  private DiscoveryCardAdapter.TopicViewHolder target;

  public DiscoveryCardAdapter$TopicViewHolder_ViewBinding(DiscoveryCardAdapter.TopicViewHolder target,
                                                          View source)
  {
    super(target, source);

    this.target = target;

    target.topicLayout = Utils.findRequiredViewAsType(source, R.id.topic_layout, "field 'topicLayout'", RelativeLayout.class);
    target.topicImageView = Utils.findRequiredViewAsType(source, R.id.topic_image_view, "field 'topicImageView'", AsyncRoundedImageView.class);
    target.topicImageTint = Utils.findRequiredView(source, R.id.topic_image_tint, "field 'topicImageTint'");
    target.topicNameTextView = Utils.findRequiredViewAsType(source, R.id.topic_name_text_view, "field 'topicNameTextView'", CustomTextView.class);
    target.topicFollowButton = Utils.findRequiredViewAsType(source, R.id.topic_follow_button, "field 'topicFollowButton'", CustomButton.class);
    target.topicColorBar = Utils.findRequiredView(source, R.id.topic_color_bar, "field 'topicColorBar'");
    target.topicHostOnlyTag = Utils.findRequiredViewAsType(source, R.id.topic_host_only_tag, "field 'topicHostOnlyTag'", BadgeView.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.TopicViewHolder target = this.target;
    // Throws on a repeated unbind, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicLayout = null;
    target.topicImageView = null;
    target.topicImageTint = null;
    target.topicNameTextView = null;
    target.topicFollowButton = null;
    target.topicColorBar = null;
    target.topicHostOnlyTag = null;

    super.unbind();
  }
}
