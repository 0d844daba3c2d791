/*
 * Connects AvatarCameraFragment's bound fields to the views of its inflated layout and wires five
 * of those views to its click handlers. The constructor looks up each view by id, casts it to the
 * field's type and stores it on the fragment. It also gives the five clickable views debouncing
 * listeners that call takePic, cancelCurrentPic, useCurrentPic, goToGallery or pickDifferentCam.
 * unbind reverses all of this once, nulling the fragment's fields and detaching every listener.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AvatarCameraFragment_ViewBinding implements Unbinder
{
  /**
   * Fragment being bound; unbind sets it to null, which marks the binding as cleared.
   */
  private AvatarCameraFragment target;

  /**
   * Views that received a click listener are remembered so unbind can detach the listeners after
   * the fragment's own fields are nulled.
   */
  private View takePicView;

  private View cancelView;

  private View confirmView;

  private View galleryView;

  private View camSpinView;

  /**
   * A required id missing from source, or a view of the wrong type, makes the lookup throw, naming
   * the field in the message.
   */
  public AvatarCameraFragment_ViewBinding(AvatarCameraFragment target, View source) {
    this.target = target;

    View view;
    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    target.mPreviewLayout = Utils.findRequiredViewAsType(source, R.id.preview_layout, "field 'mPreviewLayout'", FrameLayout.class);
    // For a view with both a field and a handler, the view is found once, cast for the field,
    // remembered for unbinding, and then given its listener; the message string names both.
    view = Utils.findRequiredView(source, R.id.take_pic_button_layout, "field 'mTakePicLayout' and method 'takePic'");
    target.mTakePicLayout = Utils.castView(view, R.id.take_pic_button_layout, "field 'mTakePicLayout'", RelativeLayout.class);
    takePicView = view;
    // DebouncingOnClickListener drops clicks that follow too closely on one already handled, so a
    // fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.takePic();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button_layout, "field 'mCancelButtonLayout' and method 'cancelCurrentPic'");
    target.mCancelButtonLayout = Utils.castView(view, R.id.cancel_button_layout, "field 'mCancelButtonLayout'", RelativeLayout.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancelCurrentPic();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_button_layout, "field 'mConfirmButtonLayout' and method 'useCurrentPic'");
    target.mConfirmButtonLayout = Utils.castView(view, R.id.confirm_button_layout, "field 'mConfirmButtonLayout'", RelativeLayout.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.useCurrentPic();
      }
    });
    // Views with no click handler are found and cast in a single call and are not remembered here.
    target.mPicPreview = Utils.findRequiredViewAsType(source, R.id.pic_image_view, "field 'mPicPreview'", CircleImageView.class);
    view = Utils.findRequiredView(source, R.id.gallery_button, "field 'mGalleryButton' and method 'goToGallery'");
    target.mGalleryButton = Utils.castView(view, R.id.gallery_button, "field 'mGalleryButton'", ImageView.class);
    galleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToGallery();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_spin_button, "field 'mCamSpinButton' and method 'pickDifferentCam'");
    target.mCamSpinButton = Utils.castView(view, R.id.cam_spin_button, "field 'mCamSpinButton'", ImageView.class);
    camSpinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.pickDifferentCam();
      }
    });
    target.mTakePicGroup = Utils.findRequiredViewAsType(source, R.id.take_pic_layout, "field 'mTakePicGroup'", RelativeLayout.class);
    target.mChooseGroup = Utils.findRequiredViewAsType(source, R.id.choose_layout, "field 'mChooseGroup'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AvatarCameraFragment target = this.target;
    // A second call to unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarLayout = null;
    target.mPreviewLayout = null;
    target.mTakePicLayout = null;
    target.mCancelButtonLayout = null;
    target.mConfirmButtonLayout = null;
    target.mPicPreview = null;
    target.mGalleryButton = null;
    target.mCamSpinButton = null;
    target.mTakePicGroup = null;
    target.mChooseGroup = null;

    // Detaching the listeners stops the views from calling back into the fragment after unbinding.
    takePicView.setOnClickListener(null);
    takePicView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    galleryView.setOnClickListener(null);
    galleryView = null;
    camSpinView.setOnClickListener(null);
    camSpinView = null;
  }
}
