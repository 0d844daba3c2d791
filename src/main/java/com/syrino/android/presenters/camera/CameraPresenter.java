/*
 * Lazily created singleton that owns the open Camera, its preview view and the picture-taking
 * flow. getCamera opens and configures the camera on first use, preferring the first front-facing
 * camera and falling back to the default one. switchCams releases the camera through the preview,
 * picks the other facing, reopens the camera and restarts the preview. takePicture stores a
 * callback, which onPictureTaken calls with a scaled, rotated and square-cropped bitmap.
 */
package com.syrino.android.presenters.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

import com.syrino.android.contexts.MBApplication;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.views.ui.CameraPreview;

import java.util.Arrays;

import timber.log.Timber;

public class CameraPresenter
{
    private static CameraPresenter instance;

    private CameraConfiguration configuration;
    private MNConsumer<Bitmap> bitmapCallback;
    private Camera camera;
    private CameraPreview preview;
    /**
     * -1 until a camera is chosen; after that, the index passed to Camera.open.
     */
    private int currentCamId;

    private Camera.PictureCallback pictureCallback;

    private CameraPresenter()
    {
        configuration = new CameraConfiguration(MBApplication.getContext());
        currentCamId = -1;
        // Built once, so every takePicture call hands the camera the same callback object.
        pictureCallback = this::onPictureTaken;
    }

    public static CameraPresenter getInstance()
    {
        if (instance == null)
            instance = new CameraPresenter();

        return instance;
    }

    public Camera getCamera(CameraPreview preview)
    {
        // The preview is stored even when a camera is already open, so configureCamera and
        // switchCams use the latest view.
        this.preview = preview;

        if (camera == null)
        {
            // Configuration runs only when openCamera reports a successful fresh open.
            if (openCamera())
                configureCamera();
        }

        return camera;
    }

    private void configureCamera()
    {
        // The camera field is already set at this point, so getCamera just returns it without
        // opening the camera again.
        configuration.adjustPreviewLayout(getCamera(preview), preview);
        Camera.Parameters providedParams = camera.getParameters();
        // A flattened copy of the starting parameters lets a partly applied configuration be
        // undone before the safe-mode retry.
        String baseParams = (providedParams == null) ? null : providedParams.flatten();
        int displayOrientation = getDisplayOrientation();

        try
        {
            configuration.applyCameraParameters(camera, false, displayOrientation);
        }
        catch (RuntimeException re)
        {
            Timber.w("Camera rejected parameters. Setting only minimal safe-mode parameters");
            Timber.i("Resetting to saved camera params: " + baseParams);
            // Reset:
            if (baseParams != null)
            {
                Camera.Parameters parameters = camera.getParameters();
                // Overwrites the current values with the saved originals before the minimal
                // configuration is tried.
                parameters.unflatten(baseParams);
                try
                {
                    camera.setParameters(parameters);
                    configuration.applyCameraParameters(camera, true, displayOrientation);
                }
                catch (RuntimeException re2)
                {
                    // Well, darn. Give up
                    Timber.w("Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }
    }

    public void releaseCamera()
    {
        if (camera != null)
        {
            camera.stopPreview();
            camera.release();
            // Clearing the field makes the next getCamera open and configure the camera again.
            camera = null;
        }
    }

    public int getCurrentCamId()
    {
        return currentCamId;
    }

    private boolean openCamera()
    {
        boolean status = false;

        try
        {
            if (currentCamId < 0)
            {
                // Select a camera if this is the first time we're opening up
                Camera.CameraInfo info = new Camera.CameraInfo();
                int numCams = Camera.getNumberOfCameras();

                for (int i = 0; i < numCams; ++i)
                {
                    Camera.getCameraInfo(i, info);

                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    {
                        // currentCamId stores index i. Later opens pass that value as the camera
                        // id.
                        currentCamId = i;
                        camera = Camera.open(i);
                        if (camera != null) status = true;
                        break;
                    }
                }
            }
            else
            {
                // or load the old camera
                camera = Camera.open(currentCamId);
                if (camera != null) status = true;
            }

            // Also covers devices with no front camera. Camera.open() with no id opens the first
            // back-facing camera, and currentCamId stays -1, so the next open scans again.
            if (!status)
            {
                camera = Camera.open();
                status = (camera != null);
            }
        }
        catch (Exception e)
        {
            // A failure to open is logged and reported as false rather than thrown.
            Timber.e("failed to open Camera");
            e.printStackTrace();
        }

        return status;
    }

    public boolean canSwitchCams()
    {
        return Camera.getNumberOfCameras() > 1;
    }

    public boolean isCamAvailable()
    {
        return Camera.getNumberOfCameras() > 0;
    }

    public void switchCams()
    {
        // The preview releases the current camera before another one is opened.
        preview.releaseCamera();

        // Any camera other than back, including -1, switches to back. currentCamId becomes the
        // index of the first camera facing that way.
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (currentCamId >= 0)
        {
            Camera.getCameraInfo(currentCamId, info);
        }
        // e.g. with camera 0 facing back and camera 1 facing front, id 1 leads the loop to 0 and
        // id 0 leads it to 1.
        int facing = (currentCamId >= 0 && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                     ? Camera.CameraInfo.CAMERA_FACING_FRONT
                     : Camera.CameraInfo.CAMERA_FACING_BACK;
        // If no camera has the wanted facing, currentCamId keeps its value and the same camera is
        // reopened.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
            {
                currentCamId = i;
                break;
            }
        }

        // Opens the camera directly, without openCamera's fallback, then configures it before the
        // preview reattaches.
        camera = Camera.open(currentCamId);

        configureCamera();

        preview.initializeWithCamera();
        preview.startPreview();
    }

    public void takePicture(MNConsumer<Bitmap> callback)
    {
        // With no open camera the request is dropped and the callback is not stored.
        if (camera == null) return;

        bitmapCallback = callback;

        try
        {
            // The shutter and raw callbacks are null, so only the JPEG data reaches
            // pictureCallback.
            camera.takePicture(null, null, pictureCallback);
        }
        catch (RuntimeException ex)
        {
            // On failure the event is only reported to the server, and the bitmap callback is
            // never called.
            Analytics.sendServerLog("camera_runtime_exception", "camera takePicture runtime exception");
        }
    }

    private void onPictureTaken(byte[] data, Camera camera)
    {
        Bitmap bitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the image dimensions without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        BitmapFactory.Options realOptions = new BitmapFactory.Options();
        realOptions.inScaled = true;

        int minSide = Math.min(options.outWidth, options.outHeight);
        // Scaling by 500/minSide brings the shorter side to about 500 px; e.g. 1280x720 decodes to
        // about 889x500.
        realOptions.inDensity = minSide;
        realOptions.inTargetDensity = 500;

        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, realOptions);

        int rotation = getDisplayOrientation();

        int rotDegrees;
        if (currentCamId != Camera.CameraInfo.CAMERA_FACING_BACK)
        {
            rotDegrees = rotation + 180;
        }
        else
        {
            rotDegrees = rotation;
        }

        // A rotation of 90 or 270 degrees swaps the bitmap's width and height.
        bitmap = rotateBitmap(bitmap, rotDegrees);

        minSide = Math.min(bitmap.getWidth(), bitmap.getHeight());

        // Keeps the top-left square of the shorter side; e.g. 500x889 becomes 500x500.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, minSide, minSide);

        if (bitmapCallback != null)
        {
            // The consumer runs inside MNConsumer.accept, so any exception it throws is caught and
            // logged there.
            bitmapCallback.accept(bitmap);
        }
    }

    private Bitmap rotateBitmap(Bitmap original, int degrees)
    {
        Bitmap bitmap = original;

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Passing true applies filtering, which smooths the resampled pixels.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return bitmap;
    }

    /**
     * Works out how far to rotate the camera image so it looks upright on the main activity's
     * display, from the sensor orientation, the display rotation and the camera's facing. Returns
     * 0 if the camera info or display lookup throws.
     */
    private int getDisplayOrientation()
    {
        int rotation = 0;
        try
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(currentCamId, info);

            int degrees = 0;
            switch (MBApplication.getMainActivity().getWindowManager().getDefaultDisplay().getRotation())
            {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                // e.g. a front sensor at 270 with the display at 0 gives 270, then (360 - 270) %
                // 360 = 90.
                rotation = (info.orientation + degrees) % 360;
                rotation = (360 - rotation) % 360;  // compensate the mirror
            }
            else
            {  // back-facing
                // e.g. a back sensor at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0.
                rotation = (info.orientation - degrees + 360) % 360;
            }
        }
        catch (RuntimeException re)
        {
            Timber.w(re);
            Analytics.sendServerLog("camera_info_error", "unable to get rotation info" +
                    Arrays.toString(Thread.currentThread().getStackTrace()));
        }

        return rotation;
    }
}
