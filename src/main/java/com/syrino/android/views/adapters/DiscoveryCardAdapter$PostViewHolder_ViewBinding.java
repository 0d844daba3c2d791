/*
 * Binds a post card holder's views on top of the parent binding that fetches bottomView, and
 * clears everything in unbind. The holder carries two groups of views: the main post text, author
 * name, avatar and image, and a link preview block with its own image, text, icon and source text.
 * All ten lookups are required and run when the holder is created, before any post is shown. The
 * post layout therefore needs the link preview views whether or not a given post has a link.
 */
package com.syrino.android.views.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;

public class DiscoveryCardAdapter$PostViewHolder_ViewBinding extends DiscoveryCardAdapter$BottomViewHolder_ViewBinding
{
  private DiscoveryCardAdapter.PostViewHolder target;

  public DiscoveryCardAdapter$PostViewHolder_ViewBinding(DiscoveryCardAdapter.PostViewHolder target,
                                                         View source)
  {
    // Runs first, so bottomView is already set before the post views are looked up.
    super(target, source);

    this.target = target;

    target.postLayout = Utils.findRequiredViewAsType(source, R.id.post_layout, "field 'postLayout'", RelativeLayout.class);
    target.postTextView = Utils.findRequiredViewAsType(source, R.id.post_text_view, "field 'postTextView'", CustomTextView.class);
    target.postNameTextView = Utils.findRequiredViewAsType(source, R.id.post_name_text_view, "field 'postNameTextView'", CustomTextView.class);
    target.postAvatarImageView = Utils.findRequiredViewAsType(source, R.id.post_avatar_image, "field 'postAvatarImageView'", AsyncCircularImageView.class);
    target.postMainImageView = Utils.findRequiredViewAsType(source, R.id.post_main_image, "field 'postMainImageView'", AsyncRoundedImageView.class);
    target.postLinkLayout = Utils.findRequiredViewAsType(source, R.id.post_link_layout, "field 'postLinkLayout'", RelativeLayout.class);
    target.postLinkImageView = Utils.findRequiredViewAsType(source, R.id.post_link_image, "field 'postLinkImageView'", AsyncRoundedImageView.class);
    target.postLinkTextView = Utils.findRequiredViewAsType(source, R.id.post_link_textview, "field 'postLinkTextView'", CustomTextView.class);
    // The link icon uses AsyncImageView while the link image uses AsyncRoundedImageView; using
    // another view class for either in the layout makes the lookup throw.
    target.postLinkIconImageView = Utils.findRequiredViewAsType(source, R.id.post_link_icon_imageview, "field 'postLinkIconImageView'", AsyncImageView.class);
    target.postLinkSourceTextView = Utils.findRequiredViewAsType(source, R.id.post_link_source_textview, "field 'postLinkSourceTextView'", CustomTextView.class);
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.PostViewHolder target = this.target;
    // Throws on a second call, since target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.postLayout = null;
    target.postTextView = null;
    target.postNameTextView = null;
    target.postAvatarImageView = null;
    target.postMainImageView = null;
    target.postLinkLayout = null;
    target.postLinkImageView = null;
    target.postLinkTextView = null;
    target.postLinkIconImageView = null;
    target.postLinkSourceTextView = null;

    super.unbind();
  }
}
