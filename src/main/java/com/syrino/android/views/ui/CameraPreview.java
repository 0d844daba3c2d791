/*
 * Shows the live camera feed in a SurfaceView. initializeWithCamera takes a camera from the shared
 * CameraPresenter and registers this view for surface callbacks; when the surface is created,
 * startPreview points the camera at this surface and starts it. releaseCamera unregisters and
 * hands the camera back to the presenter. It needs initializeWithCamera to have run first, since
 * holder is set only there.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syrino.android.presenters.camera.CameraPresenter;

import java.io.IOException;

import timber.log.Timber;

/**
 * Custom subclass of SurfaceView to display live preview before picture or video is taken. 
 *
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback 
{
    private Camera camera;
    private SurfaceHolder holder;

    public CameraPreview (Context context)
    {
        super(context, null);
    }

    public CameraPreview (Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }

    public CameraPreview (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void initializeWithCamera() 
    {
        camera = CameraPresenter.getInstance().getCamera(this);
        holder = getHolder();
        holder.addCallback(this);
        // The push-buffer type is required by old Android versions for camera previews and is
        // ignored on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void startPreview()
    {
        if (camera != null) 
        {
            try
            {
                // A failure to attach the display is only printed, and the preview is still
                // started.
                camera.setPreviewDisplay(getHolder());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            camera.startPreview();
        }
    }

    public void releaseCamera() 
    {
        holder.removeCallback(this);
        camera = null;
        CameraPresenter.getInstance().releaseCamera();
    }

    @Override
    public void surfaceCreated (SurfaceHolder holder) 
    {
        Timber.d("enter surfaceCreated");
        startPreview();
    }

    @Override
    public void surfaceDestroyed (SurfaceHolder holder) 
    {
        Timber.d("enter surfaceDestroyed");
    }

    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) 
    {
        Timber.d("enter surfaceChanged");
    }
}
