/*
 * Maps the drawable into the view through one Matrix, imageMatrix, and tracks zoom, the scale
 * relative to the fitted image, where 1 means fitted. fitImage resets both whenever the drawable
 * or the view size changes. Pinches and double taps go through zoomBy, which clamps zoom to the
 * range 1 to MAX_ZOOM, while drags pan the matrix only when zoomed in. After every zoom or pan,
 * keepImageInView shifts the matrix so that the image is centered on any axis where it is smaller
 * than the view and covers the view on the others. onTouchEvent passes every event to both gesture
 * detectors and claims the whole touch stream.
 */
package com.syrino.android.views.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its image in the view and lets the user zoom it with two fingers or a
 * double tap, and pan it while zoomed.
 */
public class TouchImageView extends AppCompatImageView
{
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * 1 means fitted to the view; zoomBy keeps it between 1 and MAX_ZOOM.
     */
    private float zoom = 1f;

    public TouchImageView(Context context)
    {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // MATRIX makes the view draw with the matrix given to setImageMatrix, which all the zoom
        // code relies on.
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // The scale factor is the change since the previous scale event, so a pinch
                // multiplies zoom step by step.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDoubleTap(MotionEvent event)
            {
                // A double tap zooms in to twice the fitted size, or back out when zoomed.
                if (zoom > 1f) fitImage();
                else zoomBy(DOUBLE_TAP_ZOOM, event.getX(), event.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY)
            {
                // At the fitted size there is nothing to pan.
                if (zoom <= 1f) return false;
                // The scroll distances are the previous position minus the current one, so they
                // are negated to make the image follow the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                keepImageInView();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event)
            {
                // Confirmed single taps come only after the double-tap window has passed, so click
                // listeners still fire while double taps zoom.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // The super constructor sets a layout's image before the fields here exist.
        if (imageMatrix != null) fitImage();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new size refits the image and drops any zoom.
        fitImage();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the parent (e.g. a pager) must not take the pan.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        // Always returning true keeps the move and up events coming, so both detectors see whole
        // gestures.
        return true;
    }

    private void fitImage()
    {
        // zoom is reset even when no image can be fitted.
        zoom = 1f;
        Drawable drawable = getDrawable();
        // A drawable with no intrinsic size, such as a plain color, reports -1, so it is drawn
        // with the identity matrix like a missing one.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
        {
            imageMatrix.reset();
            setImageMatrix(imageMatrix);
            return;
        }
        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
        // CENTER scales evenly to fit inside the view and centers the result. Example: a 2000x1000
        // image in a 1000x1000 view scales by 0.5 to 1000x500 and is placed 250 px down.
        imageMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY)
    {
        // Example: at zoom 3 a factor of 2 is capped to 4, so the factor becomes 4/3 and the
        // matrix scale stays in step with zoom.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepImageInView();
    }

    /**
     * Centers the image on an axis where it is smaller than the view, else keeps its edges at or
     * beyond the view's edges.
     */
    private void keepImageInView()
    {
        Drawable drawable = getDrawable();
        if (drawable == null) return;

        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // This gives the image's current bounds in view coordinates.
        imageMatrix.mapRect(rect);
        imageMatrix.postTranslate(correction(rect.left, rect.right, getWidth()),
                                  correction(rect.top, rect.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    private static float correction(float start, float end, float viewSize)
    {
        // Examples for a 1000 px view: an image at 100..600, which is smaller than the view, moves
        // by 150 to sit centered at 250..750; an image at 50..2050 moves by -50, and one at
        // -1100..900 moves by 100, so the view has no gap at either edge.
        if (end - start <= viewSize) return (viewSize - (end - start)) / 2f - start;
        if (start > 0) return -start;
        if (end < viewSize) return viewSize - end;
        return 0;
    }
}
