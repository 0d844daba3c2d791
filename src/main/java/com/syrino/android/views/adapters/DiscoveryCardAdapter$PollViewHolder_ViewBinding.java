/*
 * Binds a poll card holder's views after the parent binding has fetched bottomView. unbind clears
 * them again and then delegates to the parent, so the poll fields are released before bottomView.
 */
package com.syrino.android.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;

public class DiscoveryCardAdapter$PollViewHolder_ViewBinding extends DiscoveryCardAdapter$BottomViewHolder_ViewBinding
{
  /**
   * Typed as PollViewHolder so the poll fields can be reached; the parent holds its own reference.
   */
  private DiscoveryCardAdapter.PollViewHolder target;

  public DiscoveryCardAdapter$PollViewHolder_ViewBinding(DiscoveryCardAdapter.PollViewHolder target,
                                                         View source)
  {
    super(target, source);

    this.target = target;

    target.pollLayout = Utils.findRequiredViewAsType(source, R.id.poll_layout, "field 'pollLayout'", RelativeLayout.class);
    target.pollTextView = Utils.findRequiredViewAsType(source, R.id.poll_text_view, "field 'pollTextView'", CustomTextView.class);
    target.pollNameTextView = Utils.findRequiredViewAsType(source, R.id.poll_name_text_view, "field 'pollNameTextView'", CustomTextView.class);
    target.pollAvatarImageView = Utils.findRequiredViewAsType(source, R.id.poll_avatar_image_view, "field 'pollAvatarImageView'", AsyncCircularImageView.class);
    // pollIconImageView is a plain ImageView, while the avatar has to be an AsyncCircularImageView
    // in the layout.
    target.pollIconImageView = Utils.findRequiredViewAsType(source, R.id.poll_icon_image_view, "field 'pollIconImageView'", ImageView.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.PollViewHolder target = this.target;
    // A second unbind throws here, before anything is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pollLayout = null;
    target.pollTextView = null;
    target.pollNameTextView = null;
    target.pollAvatarImageView = null;
    target.pollIconImageView = null;

    super.unbind();
  }
}
