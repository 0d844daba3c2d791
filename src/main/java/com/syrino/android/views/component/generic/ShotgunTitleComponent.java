/*
 * Shows a title and a circular avatar from a ShotgunTitleModel, each only when the model has it.
 * onPopulateView shows or hides each view from the model's flags and sets the title text. For an
 * avatar it builds a sized image path, loads it, and raises the image's elevation. The layout and
 * dimensions are looked up in com.syrino.android.R.
 */
package com.syrino.android.views.component.generic;

import android.view.View;

import butterknife.BindView;

import com.facebook.R;
import com.syrino.android.models.component.generic.ShotgunTitleModel;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

public class ShotgunTitleComponent extends BaseComponent<ShotgunTitleComponent, ShotgunTitleModel>
{
  @BindView(com.syrino.techaviv.R.id.title_textview)
  CustomTextView mTitleTextView;

  /**
   * R here is com.facebook.R, so this binding and the binding class's lookup both use its image
   * id. The layout and dimens are written out as com.syrino.android.R.
   */
  @BindView(R.id.image)
  AsyncCircularImageView mImageView;

  /**
   * Set once in the constructor and read on each populate.
   */
  private ShotgunTitleModel model;

  public ShotgunTitleComponent(ShotgunTitleModel model)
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
    return com.syrino.android.R.layout.component_shotgun_title;
  }

  @Override
  protected void onRenderLayout()
  {
  }

  @Override
  protected void onPopulateView()
  {
    ViewHelper.toggleViews(this.model.hasTitleText(), mTitleTextView);

    if (this.model.hasTitleText())
    {
      mTitleTextView.setText(this.model.getTitleText());
    }

    ViewHelper.toggleViews(this.model.hasAvatar(), mImageView);

    if (this.model.hasAvatar())
    {
      // Width and height both come from the 45dp dimension, so the requested image matches the
      // avatar's size; the final 3 is passed to ImgUtil as it is.
      String url = ImgUtil.generateImagePath(this.model.getAvatarUrl(), ViewHelper.getDimen(com.syrino.android.R.dimen.pixel_45dp), ViewHelper.getDimen(com.syrino.android.R.dimen.pixel_45dp), 3);
      mImageView.load(url);
      // Elevation is set only when an avatar is loaded; hiding the avatar later leaves whatever
      // elevation it already had.
      ViewHelper.setElevation(mImageView, ViewHelper.LOW_ELEVATION);
    }
  }
}
