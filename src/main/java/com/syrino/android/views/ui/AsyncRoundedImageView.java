/*
 * Keeps one rounded-rectangle Path that matches the view's size and corner radii, and clips
 * drawing to it. The path is rebuilt whenever setCornerRadius changes the radii and whenever
 * onSizeChanged reports a new size. onDraw always clips the image to the path; draw clips the
 * whole view, background included, only when mutateBackground is set. Until a radius is set, all
 * radii are zero and the clip is the plain rectangle.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrino.android.R;
import com.syrino.android.presenters.asset.RemoteAsset;
import com.syrino.android.views.utils.ViewHelper;

/**
 * Image view with rounded corners, filled from a remote URL through RemoteAsset. The image is
 * clipped to the rounded shape; with mutateBackground(true) the background is clipped too.
 */
public class AsyncRoundedImageView extends AppCompatImageView
{
    private final float[] cornerRadii = new float[8];
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private boolean mutateBackground = false;

    public AsyncRoundedImageView(Context context)
    {
        this(context, null);
    }

    public AsyncRoundedImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AsyncRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void load(String imageUrl)
    {
        RemoteAsset.asyncLoadImage(imageUrl, this, R.drawable.white_rectangle);
    }

    public void load(String imageUrl, int fallbackImage)
    {
        RemoteAsset.asyncLoadImage(imageUrl, this, fallbackImage);
    }

    public void setCornerRadius(float radius)
    {
        setCornerRadius(radius, radius, radius, radius);
    }

    /**
     * The parameters come in top-left, top-right, bottom-left, bottom-right order but are stored
     * clockwise, so bottomRight goes to slot 2 and bottomLeft to slot 3. Each corner gets the same
     * x and y radius, which makes its corner a quarter circle.
     */
    public void setCornerRadius(float topLeft, float topRight, float bottomLeft, float bottomRight)
    {
        setCorner(0, topLeft);
        setCorner(1, topRight);
        setCorner(2, bottomRight);
        setCorner(3, bottomLeft);
        // The path is rebuilt at once from the current width and height. Before layout these are
        // zero, and onSizeChanged rebuilds it later with the real size.
        updateClipPath();
        invalidate();
    }

    public void setCornerRadiusDimen(int dimenResId)
    {
        setCornerRadius(ViewHelper.getDimen(dimenResId));
    }

    public void mutateBackground(boolean mutateBackground)
    {
        this.mutateBackground = mutateBackground;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateClipPath();
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Clipping here covers the background as well as the image.
        if (!mutateBackground)
        {
            super.draw(canvas);
            return;
        }
        // restoreToCount with this save count removes just this clip, however many saves
        // super.draw makes in between.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // When mutateBackground is set, draw has already clipped the canvas to the same path, so
        // this second clip changes nothing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    // Path.addRoundRect takes the radii clockwise from the top left, two values per corner.
    private void setCorner(int corner, float radius)
    {
        cornerRadii[corner * 2] = radius;
        cornerRadii[corner * 2 + 1] = radius;
    }

    private void updateClipPath()
    {
        // Example: a 100 by 60 view with radius 8 on all corners gives a path from (0,0) to
        // (100,60) with 8-pixel rounded corners.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
    }
}
