/*
 * Lays a colored overlay with a transparent circular hole over the camera preview, so that only a
 * round part of the camera image shows. initializeWithCamera runs the parent setup first. It then
 * builds the overlay bitmap from the parent frame's layout size and adds it to that frame as a new
 * child.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.syrino.android.views.utils.ViewHelper;

public class CircularCameraPreview extends CameraPreview
{
    /**
     * Fallback size, in the same units as the layout params, used when the frame reports no
     * positive width or height; it gives a radius of 25.
     */
    private static float defaultSize = 50f;

    public CircularCameraPreview(Context context)
    {
        super(context);
    }

    public CircularCameraPreview(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CircularCameraPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parent must be a FrameLayout, or the cast fails. The overlay view is added after the
     * preview, so the frame draws it above the camera image.
     */
    public void initializeWithCamera(int fillColor){
        super.initializeWithCamera();
        FrameLayout previewFrame = (FrameLayout)getParent();
        View mBackGround = new View(getContext());

        Bitmap mediaImage = generateAvatarCameraOverlay(previewFrame, fillColor);

        mBackGround.setBackground(new BitmapDrawable(getResources(), mediaImage));
        previewFrame.addView(mBackGround);
    }

    public Bitmap generateAvatarCameraOverlay(FrameLayout previewFrame, int fillColor)
    {
        float radius = previewFrame.getLayoutParams().width / 2.0f;
        // If the parent view hasn't laid itself out, then the above will return 0
        // So we resort to this:
        int pictureWidth = previewFrame.getLayoutParams().width;
        int pictureHeight = previewFrame.getLayoutParams().height;

        // Layout params also hold the negative MATCH_PARENT and WRAP_CONTENT values, and these
        // checks replace those as well. The circle is centered at (radius, radius), so it touches
        // the left and top edges: a 200 by 300 frame gets a hole of diameter 200 at the top.
        if ((int) radius <= 0) { radius = defaultSize / 2.0f; }
        if (pictureWidth <= 0) { pictureWidth = (int)defaultSize; }
        if (pictureHeight <= 0) { pictureHeight = (int)defaultSize; }

        // Solid background filled with the requested color
        Bitmap mediaImage = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
        int color = ViewHelper.getColor(fillColor);
        Canvas canvasImage = new Canvas(mediaImage);
        canvasImage.drawColor(color);

        // The bitmap is the overlay: color, with a hole in the middle
        Bitmap bmOverlay = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasOverLay = new Canvas(bmOverlay);

        Paint paintImage = new Paint();
        canvasOverLay.drawBitmap(mediaImage, 0, 0, paintImage);

        paintImage.setAntiAlias(true);
        // CLEAR makes every pixel under the circle fully transparent, cutting the hole through the
        // copied color.
        paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvasOverLay.drawCircle(radius, radius, radius, paintImage);

        return bmOverlay;
    }
}
