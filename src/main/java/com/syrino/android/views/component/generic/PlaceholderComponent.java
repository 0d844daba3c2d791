/*
 * Shows a placeholder that is either empty or holds a spinner, with its look chosen by an int
 * style. A static factory or setStyle stores the style and asks for a render. onRenderLayout then
 * reads the style to set the root view's margin and to hide the bound spinner, or to show it and
 * set its color. A new instance starts as BLANK and carries an empty base model, so there is
 * nothing to populate.
 */
package com.syrino.android.views.component.generic;

import android.view.View;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PlaceholderComponent extends BaseComponent<PlaceholderComponent, BaseComponentModel>
{
  /**
   * SOURCE retention means the annotation only guides lint and editors. At runtime style is a
   * plain int, and any value is accepted.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Style
  {
    int BLANK = 0;
    int BLANK_TALL = 1;
    int SPINNER_WHITE = 2;
    int SPINNER_WHITE_TALL = 3;
    int SPINNER_GREY_1 = 4;
    int SPINNER_GREY_1_TALL = 5;
    int SPINNER_GREY_1_250DP = 6;
  }

  /**
   * Each factory builds a fresh instance and chains setStyle, so the style goes through the same
   * render path as any later change.
   */
  public static PlaceholderComponent whiteSpinnerPlaceholder()
  {
    return new PlaceholderComponent().setStyle(Style.SPINNER_WHITE);
  }

  public static PlaceholderComponent whiteSpinnerTallPlaceholder()
  {
    return new PlaceholderComponent().setStyle(Style.SPINNER_WHITE_TALL);
  }

  public static PlaceholderComponent darkSpinnerPlaceholder()
  {
    return new PlaceholderComponent().setStyle(Style.SPINNER_GREY_1);
  }

  public static PlaceholderComponent darkSpinnerTallPlaceholder()
  {
    return new PlaceholderComponent().setStyle(Style.SPINNER_GREY_1_TALL);
  }

  public static PlaceholderComponent darkSpinner250DpPlaceholder()
  {
    return new PlaceholderComponent().setStyle(Style.SPINNER_GREY_1_250DP);
  }

  /**
   * Read only by onRenderLayout; a value outside Style reaches the default branch and changes
   * nothing.
   */
  @Style private int style;

  @BindView(R.id.progress_bar)
  SpinnerView mSpinner;

  public PlaceholderComponent()
  {
    super(new BaseComponentModel<>());
    style = Style.BLANK;
  }

  /**
   * The field is set before renderLayout is called because the render reads this.style. Returning
   * this lets the factories chain the call.
   */
  public PlaceholderComponent setStyle(@Style int style)
  {
    this.style = style;
    renderLayout();
    return this;
  }

  @Override
  protected int getLayoutResource()
  {
    return R.layout.component_placeholder;
  }

  @Override
  protected void onInitializeLayout(View view)
  {
  }

  @Override
  protected void onRenderLayout()
  {
    // Tall spinner styles set the 900dp margin and then fall through to the matching short case
    // for the spinner setup. Example: SPINNER_GREY_1_TALL sets the last margin argument to the
    // 900dp dimension, then shows mSpinner and calls setColor(1), just as SPINNER_GREY_1 does.
    switch(style)
    {
      case Style.BLANK:
        // BLANK passes 0 as the last margin argument and removes the spinner instead of only
        // hiding it.
        ViewHelper.alterMargins(getRootView(), null, null, null, 0);
        ViewHelper.removeViews(mSpinner);
        break;
      case Style.BLANK_TALL:
        ViewHelper.alterMargins(getRootView(), null, null, null, ViewHelper.getDimen(R.dimen.pixel_900dp));
        ViewHelper.removeViews(mSpinner);
        break;
      case Style.SPINNER_WHITE_TALL:
        ViewHelper.alterMargins(getRootView(), null, null, null, ViewHelper.getDimen(R.dimen.pixel_900dp));
        // fall through
      case Style.SPINNER_WHITE:
        ViewHelper.showViews(mSpinner);
        mSpinner.setColor(0);
        break;
      case Style.SPINNER_GREY_1_TALL:
        ViewHelper.alterMargins(getRootView(), null, null, null, ViewHelper.getDimen(R.dimen.pixel_900dp));
        // fall through
      case Style.SPINNER_GREY_1:
        ViewHelper.showViews(mSpinner);
        mSpinner.setColor(1);
        break;
      // This style repeats the grey spinner setup instead of falling through, because it uses the
      // 250dp dimension.
      case Style.SPINNER_GREY_1_250DP:
        ViewHelper.alterMargins(getRootView(), null, null, null, ViewHelper.getDimen(R.dimen.pixel_250dp));
        ViewHelper.showViews(mSpinner);
        mSpinner.setColor(1);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onPopulateView()
  {
  }
}
