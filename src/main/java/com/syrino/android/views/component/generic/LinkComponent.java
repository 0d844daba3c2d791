/*
 * Shows one link row: an optional leading icon or circular avatar, a title, and a trailing more
 * icon that a spinner can replace. onRenderLayout tints the title icon and preloads the avatar
 * URL. onPopulateView picks which leading view stays and colors the title and trailing icon by
 * whether the model has a more icon. onShowSpinner swaps the spinner and the more icon.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.generic.LinkModel;
import com.syrino.android.presenters.asset.RemoteAsset;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;

public class LinkComponent extends BaseComponent<LinkComponent, LinkModel>
{
  private final LinkModel model;

  @BindView(R.id.title_avatar) AsyncCircularImageView mTitleAvatar;
  @BindView(com.syrino.techaviv.R.id.spinner) SpinnerView mSpinner;
  @BindView(R.id.more_icon) ImageView mMoreIcon;
  @BindView(R.id.title_text) CustomTextView mTitleText;
  @BindView(R.id.title_icon) ImageView mTitleIcon;
  @BindView(R.id.title_image) FrameLayout mImageLayout;

  public LinkComponent(LinkModel model)
  {
    super(model);

    this.model = model;
  }

  @Override
  protected void onInitializeLayout(View rootView)
  {

  }

  @Override
  protected void onRenderLayout()
  {
    ColorPainter.paint(mTitleIcon, R.color.grey_5);

    // Preloads the same URL that onPopulateView passes to mTitleAvatar.load.
    if (model.hasTitleAvatar()) RemoteAsset.preloadImage(model.getTitleAvatarUrl());
  }

  @Override
  protected void onPopulateView()
  {
    // A resource icon wins over an avatar URL when the model has both; with neither, the whole
    // image frame is removed.
    if (model.hasTitleIcon())
    {
      ViewHelper.removeViews(mTitleAvatar);
      ViewHelper.showViews(mImageLayout, mTitleIcon);
      mTitleIcon.setImageResource(model.getTitleIconResId());
    }
    else if(model.hasTitleAvatar())
    {
      ViewHelper.removeViews(mTitleIcon);
      ViewHelper.showViews(mImageLayout, mTitleAvatar);
      mTitleAvatar.load(model.getTitleAvatarUrl());
    }
    else
    {
      ViewHelper.removeViews(mImageLayout);
    }

    // Without a title the text view keeps whatever text it already had.
    if (model.hasTitle()) mTitleText.setText(model.getTitle());

    ViewHelper.toggleViews(model.hasMoreIcon(), mMoreIcon);
    // Title and more icon share the custom color only when the more icon shows; otherwise the
    // title gets grey_1 and the hidden icon grey_5.
    if (model.hasMoreIcon())
    {
      mTitleText.setTextColor(getCustomColor());
      ColorPainter.paintColor(mMoreIcon, getCustomColor());
    }
    else
    {
      mTitleText.setTextColor(ViewHelper.getColor(R.color.grey_1));
      ColorPainter.paint(mMoreIcon, R.color.grey_5);
    }
  }

  @Override
  protected void onShowSpinner(Boolean show)
  {
    super.onShowSpinner(show);
    ViewHelper.toggleViews(show, mSpinner);
    // The spinner takes the more icon's place while loading; for models without a more icon, that
    // icon is left untouched.
    if (model.hasMoreIcon()) ViewHelper.toggleViews(!show, mMoreIcon);
  }

  @Override
  protected int getLayoutResource()
  {
    return R.layout.component_link;
  }
}
