/*
 * Binds an article card holder's views to its fields, and clears them again, on top of the
 * bottom-view binding it extends. The constructor first lets the parent bind bottomView, then
 * looks up each article view in the same item view. unbind clears the article fields first and
 * then calls the parent, so one call releases both levels. A second unbind throws, because the
 * local target is already null by then.
 */
package com.syrino.android.views.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;

public class DiscoveryCardAdapter$ArticleViewHolder_ViewBinding extends DiscoveryCardAdapter$BottomViewHolder_ViewBinding
{
  /**
   * Kept as the narrower ArticleViewHolder type so the article fields can be set; the parent keeps
   * its own private reference to the same holder.
   */
  private DiscoveryCardAdapter.ArticleViewHolder target;

  public DiscoveryCardAdapter$ArticleViewHolder_ViewBinding(DiscoveryCardAdapter.ArticleViewHolder target,
                                                            View source)
  {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing from the inflated layout or the view has another
    // class; the quoted field name goes into that error message.
    target.articleLayout = Utils.findRequiredViewAsType(source, R.id.article_layout, "field 'articleLayout'", RelativeLayout.class);
    target.articleTextView = Utils.findRequiredViewAsType(source, R.id.article_text_view, "field 'articleTextView'", CustomTextView.class);
    target.articleDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.article_description_text_view, "field 'articleDescriptionTextView'", CustomTextView.class);
    target.articleNameTextView = Utils.findRequiredViewAsType(source, R.id.article_name_text_view, "field 'articleNameTextView'", CustomTextView.class);
    target.articleAvatarImageView = Utils.findRequiredViewAsType(source, R.id.article_avatar_image_view, "field 'articleAvatarImageView'", AsyncCircularImageView.class);
    target.articleBackgroundImageView = Utils.findRequiredViewAsType(source, R.id.article_image_view, "field 'articleBackgroundImageView'", AsyncRoundedImageView.class);
    target.articleDarkView = Utils.findRequiredView(source, R.id.article_dark_view, "field 'articleDarkView'");
  }

  @Override
  public void unbind()
  {
    DiscoveryCardAdapter.ArticleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.articleLayout = null;
    target.articleTextView = null;
    target.articleDescriptionTextView = null;
    target.articleNameTextView = null;
    target.articleAvatarImageView = null;
    target.articleBackgroundImageView = null;
    target.articleDarkView = null;

    super.unbind();
  }
}
