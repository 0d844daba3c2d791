/*
 * Renders a price button from a PriceButtonModel: a title, an optional subtitle, a currency sign
 * and a price, over a background tinted in the current community's secondary color. onRenderLayout
 * paints the background and sets the bottom margin. onPopulateView copies the model's text into
 * the bound views, and onShowSpinner swaps those texts for a spinner. The model passed to the
 * constructor is kept and read on every populate and every spinner change.
 */
package com.syrino.android.views.component.generic;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.generic.PriceButtonModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;

public class PriceButtonComponent extends BaseComponent<PriceButtonComponent, PriceButtonModel>
{
  /**
   * The title and spinner ids come from com.syrino.techaviv.R, while the other ids use
   * com.syrino.android.R; the binding class resolves the same ids.
   */
  @BindView(com.syrino.techaviv.R.id.title_textview)
  CustomTextView mTitleTextView;

  @BindView(R.id.subtitle_textview)
  CustomTextView mSubTitleTextView;

  @BindView(R.id.currency_sign_textview)
  CustomTextView mCurrencySignTextView;

  @BindView(R.id.price_textview)
  CustomTextView mPriceTextView;

  @BindView(com.syrino.techaviv.R.id.spinner)
  SpinnerView mProgress;

  private final PriceButtonModel model;

  public PriceButtonComponent(PriceButtonModel model)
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
    return R.layout.component_price_button;
  }

  @Override
  protected void onRenderLayout()
  {
    ColorPainter.paintColor(getRootView().getBackground(), Community.current().getSecondaryColor());
    // The background is cast to GradientDrawable for the stroke call, so the layout's background
    // must be one, or this throws ClassCastException. Fill and stroke both use the secondary
    // color, and the stroke call receives the 1dp dimension resource id.
    ColorPainter.paintStrokeColor((GradientDrawable) getRootView().getBackground(), R.dimen.pixel_1dp, Community.current().getSecondaryColor());
    ViewHelper.alterMargins(getRootView(), null, null, null, ViewHelper.getDimen(R.dimen.pixel_10dp));
  }

  @Override
  protected void onPopulateView()
  {
    mTitleTextView.setText(this.model.getTitleText());
    // Visibility follows hasSubTitleText, and the text is set only when a subtitle exists, so an
    // absent subtitle leaves the view hidden with its old text.
    ViewHelper.toggleViews(this.model.hasSubTitleText(), mSubTitleTextView);

    if (this.model.hasSubTitleText())
    {
      mSubTitleTextView.setText(this.model.getSubTitleText());
    }

    mPriceTextView.setText(this.model.getPriceText());
    mCurrencySignTextView.setText(this.model.getCurrencySymbol());
  }

  @Override
  protected void onShowSpinner(Boolean show)
  {
    // show is a boxed Boolean and is unboxed below, so null would throw. Example: true makes the
    // spinner visible and hides the title, currency sign and price; false reverses that. The
    // subtitle is touched only when the model has one, so ending the spinner never reveals a
    // hidden subtitle.
    super.onShowSpinner(show);

    ViewHelper.toggleViews(show, mProgress);
    ViewHelper.toggleViews(!show, mTitleTextView, mCurrencySignTextView, mPriceTextView);

    if (this.model.hasSubTitleText())
      ViewHelper.toggleViews(!show, mSubTitleTextView);
  }
}
