/*
 * Sizes the camera preview and sets camera parameters for the presenter in this package.
 * adjustPreviewLayout must run first: it picks a size from the device's supported picture sizes,
 * stores it in cameraResolution and resizes the preview's parent layout to that aspect ratio.
 * applyCameraParameters later uses the stored size for both preview and picture size. It also sets
 * portrait orientation and display rotation, turns flash off where supported and, outside safe
 * mode, prefers macro and then edof focus.
 */
package com.syrino.android.presenters.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.syrino.android.models.configs.Config;
import com.syrino.android.views.ui.CameraPreview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class CameraConfiguration
{
    private final Context context;
    private Point viewResolution;
    private Point cameraResolution;

    CameraConfiguration(Context context)
    {
        this.context = context;
    }

    void adjustPreviewLayout(Camera camera, CameraPreview preview)
    {
        Camera.Parameters parameters = camera.getParameters();
        FrameLayout layout = (FrameLayout) preview.getParent();
        int width = layout.getLayoutParams().width;
        int height = layout.getLayoutParams().height;

        // x holds the layout height and y the width, matching the landscape-style sizes that
        // chooseBestPreviewSize compares against, where the longer side is x.
        viewResolution = new Point(height, width);

        Timber.i("view resolution: " + viewResolution);

        cameraResolution = chooseBestPreviewSize(parameters, viewResolution);

        Timber.i("Camera resolution: " + cameraResolution);
        // Keeps the camera's aspect ratio at the current width; e.g. camera 1280x720 and layout
        // width 720 gives round(1280/720*720) = 1280.
        int newHeight = Math.round(((float) cameraResolution.x / (float) cameraResolution.y) * width);

        Timber.i("final view resolution: " + width + "  " + newHeight);

        // Writes the new height into the parent's existing layout params object; the width is left
        // as it was.
        layout.getLayoutParams().height = newHeight;
    }

    void applyCameraParameters(Camera camera, boolean useSafeCamera, int rotation)
    {
        Camera.Parameters parameters = camera.getParameters();

        if (parameters == null)
        {
            Timber.w("Device error: no camera parameters are available. Proceeding without configuration.");
            return;
        }

        // Raw key-value settings like this only reach the device when setParameters is called at
        // the end.
        parameters.set("orientation", "portrait");
        camera.setDisplayOrientation(rotation);

        Timber.i("Initial camera parameters: " + parameters.flatten());

        if (useSafeCamera) Timber.w("In camera config safe mode -- most settings will not be honored");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // This step only handles flash, turning it off when the device lists an off mode.
        applySavedSettings(parameters, prefs, useSafeCamera);

        String focusMode = null;
        if (!useSafeCamera)
        {
            // The argument order sets the preference: macro if listed, otherwise edof, otherwise
            // the focus mode is left unchanged.
            focusMode = chooseSupportedValue(parameters.getSupportedFocusModes(),
                    "macro",
                    "edof"
            );
        }

        if (focusMode != null) parameters.setFocusMode(focusMode);

        // cameraResolution must already have been set by adjustPreviewLayout.
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        parameters.setPictureSize(cameraResolution.x, cameraResolution.y);

        // If the device rejects any value, this throws a RuntimeException, which CameraPresenter
        // catches so it can retry in safe mode.
        camera.setParameters(parameters);
    }

    private void applySavedSettings(Camera.Parameters parameters, SharedPreferences prefs, boolean useSafeCamera)
    {
        applyFlashMode(parameters, false, useSafeCamera);
    }

    /**
     * With useMode set, torch is preferred over on; otherwise only off is tried. A null choice,
     * because nothing matched or the device gave no list, leaves the flash mode untouched.
     */
    private void applyFlashMode(Camera.Parameters parameters, boolean useMode, boolean useSafeCamera)
    {
        String flashMode = null;
        if (useMode)
        {
            flashMode = chooseSupportedValue(parameters.getSupportedFlashModes(),
                    Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_ON);
        }
        else
        {
            flashMode = chooseSupportedValue(parameters.getSupportedFlashModes(),
                    Camera.Parameters.FLASH_MODE_OFF);
        }

        if (flashMode != null)
        {
            parameters.setFlashMode(flashMode);
        }
    }

    /**
     * Scans the supported picture sizes from largest area to smallest. It skips sizes outside
     * 150,400 to 1,024,000 pixels and sizes missing from the preview size list. An exact match to
     * the screen, after turning portrait sizes landscape, is returned at once. Otherwise the
     * closest aspect ratio wins. If every size was skipped, the current preview size is used.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private Point chooseBestPreviewSize(Camera.Parameters parameters, Point screenResolution)
    {
        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPictureSizes();
        // With no size list there is nothing to choose from, so the camera's current preview size
        // is kept.
        if (rawSupportedSizes == null)
        {
            Timber.w("Device returned no supported preview sizes; using default");
            Camera.Size defaultSize = parameters.getPreviewSize();
            return new Point(defaultSize.width, defaultSize.height);
        }

        List<Camera.Size> supportedPreviewSizes = new ArrayList<>(rawSupportedSizes);
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>()
        {
            @Override
            public int compare(Camera.Size a, Camera.Size b)
            {
                return compareAreas(a, b);
            }

            public int compareAreas(Camera.Size a, Camera.Size b)
            {
                final int aArea = a.height * a.width;
                final int bArea = b.height * b.width;
                // Returns -1 when a has the larger area, so the list sorts in descending order of
                // area.
                if (bArea < aArea) return -1;
                else if (bArea > aArea) return 1;
                else return 0;
            }
        });

        // Listing every size is only worth the cost in debug builds.
        if (Config.isDebug())
        {
            StringBuilder previewSizesString = new StringBuilder();
            for (Camera.Size size : supportedPreviewSizes)
            {
                previewSizesString.append(size.width).append('x').append(size.height).append(' ');
            }
            Timber.i("Supported preview sizes: " + previewSizesString);
        }

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        Point bestSize = null;
        // e.g. a screen point of (1920, 1080) gives a ratio of about 1.778.
        float screenAspectRatio = (float) screenResolution.x / (float) screenResolution.y;
        float diff = Float.POSITIVE_INFINITY;
        for (Camera.Size supportedPreviewSize : supportedPreviewSizes)
        {
            int realWidth = supportedPreviewSize.width;
            int realHeight = supportedPreviewSize.height;
            int pixels = realWidth * realHeight;

            // Skip sizes outside the accepted pixel count range
            if (pixels < 150400 || pixels > 1024* 1000){
                continue;
            }

            // Skip sizes that cannot also be used as the preview size
            if (previewSizes != null && !previewSizes.contains(supportedPreviewSize))
            {
                continue;
            }

            boolean isCandidatePortrait = realWidth < realHeight;
            int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
            int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
            // e.g. a 1080x1920 candidate is flipped to 1920x1080 and matches the screen point
            // (1920, 1080) exactly.
            if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y)
            {
                // The returned point keeps the camera's own width and height, not the flipped
                // values.
                Point exactPoint = new Point(realWidth, realHeight);
                Timber.i("Found preview size exactly matching screen size: " + exactPoint);
                return exactPoint;
            }
            float scaledRatio = (float) maybeFlippedWidth / (float) maybeFlippedHeight;
            float ratioDiff = Math.abs(scaledRatio - screenAspectRatio);
            // The strict comparison keeps the earlier, larger size when two ratios tie.
            if (ratioDiff < diff )
            {
                bestSize = new Point(realWidth, realHeight);
                diff = ratioDiff;
            }
        }

        if (bestSize == null)
        {
            Camera.Size defaultSize = parameters.getPreviewSize();
            bestSize = new Point(defaultSize.width, defaultSize.height);
            Timber.i("No suitable preview sizes, using default: " + bestSize);
        }

        Timber.i("Found best approximate preview size: " + bestSize);
        return bestSize;
    }

    /**
     * Returns the first desired value found in values, in argument order, or null when none is
     * found or values is null.
     */
    private static String chooseSupportedValue(Collection<String> values,
                                               String... desiredValues)
    {
        Timber.i("Supported values: " + values);
        String result = null;
        if (values != null)
        {
            for (String desiredValue : desiredValues)
            {
                if (values.contains(desiredValue))
                {
                    result = desiredValue;
                    break;
                }
            }
        }
        Timber.i("Settable value: " + result);
        return result;
    }
}
