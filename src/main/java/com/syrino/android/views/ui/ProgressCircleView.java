/*
 * Draws progress as a pie: a wedge in progressColor running clockwise from twelve o'clock, plus a
 * wedge in backgroundColor filling the rest. Nothing is inflated. Each setter stores its value,
 * updates the matching Paint and invalidates, and onDraw works out both angles from progress on
 * every draw.
 */
package com.syrino.android.views.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.syrino.android.R;
import com.syrino.android.models.data.Community;
import com.syrino.android.views.utils.ViewHelper;

public class ProgressCircleView extends View
{
    private static final int defaultBackgroundColor = ViewHelper.getColor(R.color.grey_1);
    /**
     * Read from Community.current() once, when the class is initialized, so a later community
     * change does not alter this default.
     */
    private static final int defaultProgressColor = Community.current().getSecondaryColor();

    private int progress;
    private int backgroundColor;
    private int progressColor;
    private Paint backgroundPaint = new Paint();
    private Paint progressPaint = new Paint();
    /**
     * Refilled by each onDraw. The oval is the padded view rectangle, so a view that is not square
     * draws an ellipse.
     */
    private RectF bounds = new RectF();

    public ProgressCircleView(Context context)
    {
        this(context, null);
    }

    public ProgressCircleView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProgressCircleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressCircleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);

        init(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Account for padding
        bounds.top = getPaddingTop();
        bounds.right = getWidth() - getPaddingRight();
        bounds.bottom = getHeight() - getPaddingBottom();
        bounds.left = getPaddingLeft();

        // At 0 the progress wedge is skipped, and at 100 the background wedge is skipped, since
        // its sweep would be zero.
        if (getProgress() != 0)
        canvas.drawArc(bounds, -90, getProgressArcAngle(), true, progressPaint);

        // The start angle makes this arc end at -90. Example: progress 25 gives a progress sweep
        // of 90, from -90 to 0, and a background sweep of 270 starting at -360, which covers 0
        // round to -90.
        if (getProgress() != 100)
        canvas.drawArc(bounds, -90 - getBackgroundArcAngle(), getBackgroundArcAngle(), true, backgroundPaint);
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        invalidate();
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgressColor(int progressColor)
    {
        this.progressColor = progressColor;
        progressPaint.setColor(this.progressColor);
        invalidate();
    }

    public int getProgressColor()
    {
        return progressColor;
    }

    /**
     * Overrides View.setBackgroundColor without calling super, so the view's own background is
     * left untouched and this colour only paints the pie.
     */
    @Override
    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(this.backgroundColor);
        invalidate();
    }

    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressCircleView, defStyle, defStyleRes);
        setProgress(typedArray.getInt(R.styleable.ProgressCircleView_circleProgress, 0));
        setBackgroundColor(typedArray.getColor(R.styleable.ProgressCircleView_circleBackgroundColor, defaultBackgroundColor));
        setProgressColor(typedArray.getColor(R.styleable.ProgressCircleView_circleProgressColor, defaultProgressColor));
        typedArray.recycle();
    }

    private float getProgressArcAngle() {
        // Expects progress in 0..100 and does no clamping: 25 maps to 90 degrees and 100 maps to
        // 360.
        return (float) progress / 100f * 360f;
    }

    private float getBackgroundArcAngle() {
        return 360f - (getProgressArcAngle());
    }
}
