/*
 * Lets the user take an avatar picture with the camera or pick one from the gallery, preview it in
 * a circular image, and then confirm or cancel it. A camera capture or a gallery result goes
 * through previewAvatarPic, which swaps the camera controls for the preview and keeps the bitmap
 * in avatarBitmap. useCurrentPic then hands that bitmap to the onboarding credentials or to the
 * current user, and may commit the user to the server behind a loading dialog. The saveInProgress
 * flag and the two save callbacks coordinate that commit. The camera is opened in onResume and
 * released in onPause, and without a camera the gallery picker opens instead.
 */
package com.syrino.android.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.extensions.BitmapUtil;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.camera.CameraPresenter;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.ProgressButtonViewPopulator;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CircularCameraPreview;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import timber.log.Timber;

@PopupNavigation
public class AvatarCameraFragment extends PromptFragment
{
    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    @BindView(R.id.preview_layout) FrameLayout mPreviewLayout;
    @BindView(R.id.take_pic_button_layout) RelativeLayout mTakePicLayout;

    @BindView(R.id.cancel_button_layout) RelativeLayout mCancelButtonLayout;
    @BindView(R.id.confirm_button_layout) RelativeLayout mConfirmButtonLayout;

    @BindView(R.id.pic_image_view) CircleImageView mPicPreview;
    @BindView(R.id.gallery_button) ImageView mGalleryButton;
    @BindView(R.id.cam_spin_button) ImageView mCamSpinButton;

    @BindView(R.id.take_pic_layout) RelativeLayout mTakePicGroup;
    @BindView(R.id.choose_layout) LinearLayout mChooseGroup;

    /**
     * Stops a second commit from starting while one is pending; useCurrentPic sets it and both
     * save callbacks clear it.
     */
    private boolean saveInProgress = false;

    /**
     * Last bitmap accepted by previewAvatarPic and the one confirm hands on; it is still null if
     * confirm is tapped before any picture was accepted.
     */
    private Bitmap avatarBitmap;

    /**
     * Kept so the overridden getView can return the inflated layout.
     */
    private View rootView;

    /**
     * Created in onCreateView, so onResume relies on that having run first; onPause checks it for
     * null before releasing.
     */
    CircularCameraPreview cameraPreview;

    private final FixedTitleHeaderModel headerModel
            = FixedTitleHeaderModel.newInstance(this);

    private final FixedTitleHeaderComponent headerComponent
            = new FixedTitleHeaderComponent(headerModel);

    /**
     * Capture callback for takePicture, so camera shots go through the same check and view swap as
     * gallery picks.
     */
    private void onPictureCaptured(Bitmap bitmap)
    {
        previewAvatarPic(bitmap);
    }

    @OnClick(R.id.take_pic_button_layout)
    protected void takePic()
    {
        CameraPresenter.getInstance().takePicture(this::onPictureCaptured);
    }

    @OnClick(R.id.gallery_button)
    protected void goToGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK,
                                   MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is the only one onActivityResult accepts.
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.cam_spin_button)
    protected void pickDifferentCam()
    {
        CameraPresenter.getInstance().switchCams();
    }

    @OnClick(R.id.cancel_button_layout)
    protected void cancelCurrentPic()
    {
        // Without a camera there is no live preview to return to, so cancel reopens the gallery
        // picker instead.
        if (!CameraPresenter.getInstance().isCamAvailable())
        {
            goToGallery();
            return;
        }

        // Reverses the swap done in previewAvatarPic and restarts the preview on the camera
        // obtained for cameraPreview.
        ViewHelper.removeViews(mPicPreview, mChooseGroup);
        ViewHelper.showViews(mTakePicGroup, cameraPreview);
        CameraPresenter.getInstance().getCamera(cameraPreview).startPreview();
    }

    @OnClick(R.id.confirm_button_layout)
    protected void useCurrentPic()
    {
        Timber.d("Confirm Button Tapped");

        // During onboarding the bitmap is only stored on the credentials and the screen closes;
        // nothing is saved here.
        if (OnboardingManager.isActive())
        {
            OnboardingManager.getInstance().getUserCredentials().setAvatarBitmap(this.avatarBitmap);
            Timber.d("Set new avatar in Onboarding. Returning...");
            FragmentNavigator.handleBackPressed();
        }
        else
        {
            // The avatar is set on the user in both branches; the inherited mSaveOnServer flag
            // decides whether the commit happens now or is left for later.
            User.current().setNewAvatar(avatarBitmap);

            if (!this.mSaveOnServer)
            {
                Timber.d("Set new avatar. Deferring save...");
                FragmentNavigator.handleBackPressed();
            }
            else
            {
                //Don't run multiple consecutive save commands in case the user double tapped
                //the confirm buttons
                if (saveInProgress)
                {
                    Timber.d("Save already in progress...");
                    return;
                }

                this.saveInProgress = true;
                LoadingDialog.showDark();
                // commitChanges reports through exactly one of the two callbacks passed here, and
                // each of them resets saveInProgress and closes the dialog.
                User.current().commitChanges(this, this::onSaveSucceeded, this::onSaveFailed);
            }
        }
    }

    private void onSaveSucceeded()
    {
        Timber.d("User Change Saved");
        this.saveInProgress = false;
        LoadingDialog.close();
        // The screen closes only on success; on failure it stays open with the chosen picture, so
        // confirm can be tapped again.
        FragmentNavigator.handleBackPressed();
    }

    private void onSaveFailed(CommandError commandError)
    {
        Timber.d("User Change Save Failed: %s", commandError.getMessage());
        this.saveInProgress = false;
        LoadingDialog.close();
        DialogHelper.showErrorDialog(commandError);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.avatar_camera_fragment, container, false);
        // Binding must come before any bound field below is used; the returned unbinder is stored
        // in the inherited mUnbinder.
        mUnbinder = ButterKnife.bind(this, rootView);
        AppUtil.hideKeyboard();

        // The preview view is built in code and placed inside the layout's mPreviewLayout
        // container.
        cameraPreview = new CircularCameraPreview(this.getActivity());
        mPreviewLayout.addView(cameraPreview);

        ProgressButtonViewPopulator takePicPopulator = new ProgressButtonViewPopulator(mTakePicLayout)
                .setColorId(R.color.grey_6)
                .setTextColorId(R.color.white)
                .showProgressBar(false);
        takePicPopulator.populate();

        ProgressButtonViewPopulator cancelButtonPopulator = new ProgressButtonViewPopulator(mCancelButtonLayout)
                .setColorId(R.color.color_17)
                .setImageDrawable(R.drawable.close_32)
                .setImageColorId(R.color.black)
                .setImageSize(R.dimen.pixel_32dp)
                .showProgressBar(false);
        cancelButtonPopulator.populate();

        ProgressButtonViewPopulator confirmButtonPopulator = new ProgressButtonViewPopulator(mConfirmButtonLayout)
                .setColorId(R.color.color_6)
                .setImageDrawable(R.drawable.check_32)
                .setImageColorId(R.color.black)
                .setImageSize(R.dimen.pixel_32dp)
                .showProgressBar(false);
        confirmButtonPopulator.populate();

        ColorPainter.paint(mGalleryButton, R.color.grey_6);
        ColorPainter.paint(mCamSpinButton, R.color.grey_6);

        // The switch button is removed when canSwitchCams reports false, so it is never offered
        // with one camera.
        if (!CameraPresenter.getInstance().canSwitchCams())
        {
            ViewHelper.removeViews(mCamSpinButton);
        }

        // With no camera the gallery picker opens at once, before the top bar is set up.
        if (!CameraPresenter.getInstance().isCamAvailable())
        {
            goToGallery();
        }

        setupTopBar();

        return rootView;
    }

    @Override
    public void onResume()
    {
        // The camera is acquired on every resume and released in onPause, so it is held only while
        // the screen is in front.
        cameraPreview.initializeWithCamera(R.color.grey_1);
        cameraPreview.startPreview();
        super.onResume();
    }

    @Override
    public void onPause()
    {
        if (cameraPreview != null)
        {
            cameraPreview.releaseCamera();
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, cancelled picks and a null intent are ignored, leaving
        // the screen unchanged.
        if (requestCode != 1
            || resultCode != Activity.RESULT_OK
            || data == null)
        {
            return;
        }

        // The loaded image is checked in previewAvatarPic, not here.
        Bitmap avatarBitmap = AppUtil.loadDeviceImage(data);

        previewAvatarPic(avatarBitmap);
    }

    @Override
    public View getView()
    {
        return this.rootView;
    }

    public void previewAvatarPic(Bitmap avatarBitmap)
    {
        // The picture is taken only when BitmapUtil accepts the bitmap; otherwise the screen and the
        // bitmap kept for confirming stay as they were.
        if (BitmapUtil.isSafeToUse(avatarBitmap))
        {
            // Hides the camera controls and live preview and shows the picture with the cancel and
            // confirm group.
            ViewHelper.removeViews(mTakePicGroup, cameraPreview);
            ViewHelper.showViews(mPicPreview, mChooseGroup);
            mPicPreview.setImageBitmap(avatarBitmap);
            this.avatarBitmap = avatarBitmap;
        }
    }

    private void setupTopBar()
    {
        // The style is set before TopBarPopulator fills mTopBarLayout from the component.
        this.headerComponent.setStyle(403);
        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);
    }
}
