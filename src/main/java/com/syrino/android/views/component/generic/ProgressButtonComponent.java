/*
 * Renders a button with a title plus an optional subtitle, right icon and progress bar, all taken
 * from a ProgressButtonModel. onPopulateView sets each optional view's visibility from the model's
 * has-flags, fills the visible views, and moves the text block's margin to make room for the icon.
 * onShowSpinner shows the spinner and hides the icon, while the text stays visible.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.ProgressButtonModel;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;

public class ProgressButtonComponent extends BaseComponent<ProgressButtonComponent, ProgressButtonModel>
{
  @BindView(R.id.text_layout)
  LinearLayout mTextLayout;

  @BindView(com.syrino.techaviv.R.id.title_textview)
  CustomTextView mTitleView;

  @BindView(R.id.subtitle_textview)
  CustomTextView mSubTitleView;

  @BindView(R.id.right_icon_imageview)
  ImageView mRightIconImageView;

  @BindView(com.syrino.techaviv.R.id.spinner)
  SpinnerView mSpinner;

  @BindView(R.id.progress_bar)
  ProgressBar mProgressView;

  /**
   * Kept from the constructor and read in onPopulateView and onShowSpinner; nothing here replaces
   * it.
   */
  private ProgressButtonModel model;

  public ProgressButtonComponent(ProgressButtonModel model)
  {
    super(model);
    this.model = model;
  }

  @Override
  protected void onInitializeLayout(View view) {
  }

  @Override
  protected int getLayoutResource()
  {
    return R.layout.component_progress_button;
  }

  @Override
  protected void onRenderLayout()
  {
  }

  @Override
  protected void onPopulateView()
  {
    // Visibility is decided first, so views the model lacks are hidden, even though their old
    // content is not cleared.
    ViewHelper.toggleViews(this.model.hasSubTitle(), mSubTitleView);
    ViewHelper.toggleViews(this.model.hasRightIcon(), mRightIconImageView);
    ViewHelper.toggleViews(this.model.hasProgress(), mProgressView);

    mTitleView.setText(this.model.getTitle());
    if (this.model.hasSubTitle())
    {
      mSubTitleView.setText(this.model.getSubTitle());
    }
    if (this.model.hasProgress())
    {
      mProgressView.setProgress(this.model.getProgress());
    }
    // The text layout's second margin argument is 60dp when the icon shows and 20dp otherwise.
    // Each populate sets one of the two values, so a model that loses its icon gets the smaller
    // value back.
    if (this.model.hasRightIcon())
    {
      mRightIconImageView.setImageResource(this.model.getRightIconResId());
      ViewHelper.alterMargins(mTextLayout, null, ViewHelper.getDimen(R.dimen.pixel_60dp), null, null);
    }
    else
    {
      ViewHelper.alterMargins(mTextLayout, null, ViewHelper.getDimen(R.dimen.pixel_20dp), null, null);
    }
  }

  @Override
  protected void onShowSpinner(Boolean show)
  {
    super.onShowSpinner(show);

    ViewHelper.toggleViews(show, mSpinner);
    // Example: with show false and hasRightIcon false, the icon stays hidden. The icon comes back
    // only when the spinner is off and the model has an icon.
    ViewHelper.toggleViews(!show && this.model.hasRightIcon(), mRightIconImageView);
  }
}
