package com.syrino.android.views.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.syrino.android.views.component.content.feed.PollHotColdComponent;

import java.util.List;

/**
 * Fills the area under a smooth curve through the points with the hot-cold gradient, then reports
 * the marker color on every draw.
 */
public class ChartView extends View
{
    private Path             path              = new Path();
    private Paint            paint             = new Paint();
    private int[]            xValues           = new int[0];
    private int[]            yValues           = new int[0];
    private int              maxValue          = 0;
    private int              xRange            = 0;
    private int              markerPosition;
    private boolean          needsLayout       = true;
    private OnMarkerRenderEventListener markerListener;

    public interface OnMarkerRenderEventListener
    {
        void onRenderMarker (int gradientPosition, int gradientPositionMax);
    }

    public ChartView (Context context)
    {
        super(context);
    }

    public ChartView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChartView (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldW, int oldH)
    {
        // The gradient depends on the width, so it is rebuilt whenever the size changes.
        paint.setShader(PollHotColdComponent.getHotColdGradient(w));
        paint.setStyle(Paint.Style.FILL);
        
        // layoutPoints rescales xValues and yValues in place, so the unscaled values are restored
        // once the path is built. initialize must also run before the first size change, since
        // empty arrays have no index 0.
        int[] rawX = xValues.clone();
        int[] rawY = yValues.clone();
        layoutPoints(w, h);

        path.reset();
        path.moveTo(xValues[0], yValues[0]);
        for(int i=1; i<xValues.length; i++)
        {
            // Both control points sit at the horizontal midpoint, each at its own end's y, which
            // gives a flat tangent at every point.
            int controlX1 = xValues[i - 1] + (xValues[i] - xValues[i - 1]) / 2;
            int controlY1 = yValues[i - 1];
            int controlX2 = xValues[i] - (xValues[i] - xValues[i - 1]) / 2;
            int controlY2 = yValues[i];

            path.cubicTo(controlX1, controlY1, controlX2, controlY2, xValues[i], yValues[i]);
        }
        // Runs down to the bottom corners and back so the fill covers everything under the curve.
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.lineTo(xValues[0], yValues[0]);
        xValues = rawX;
        yValues = rawY;
        
        needsLayout = false;
    }
    
    @Override
    protected void onDraw (Canvas canvas)
    {
        // initialize sets needsLayout, so a draw with an unchanged size still rebuilds the path.
        if(needsLayout)
        {
            onSizeChanged(getMeasuredWidth(), getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
            needsLayout = false;
        }

        canvas.drawPath(path, paint);

        notifyMarkerRender(PollHotColdComponent.getColorFromGradient(markerPosition), markerPosition);
    }
    
    /**
     * range must be nonzero, because resample divides by it.
     */
    public void initialize (List<Point> constellation, int distance, int range)
    {
        path.rewind();
        paint.reset();
        paint.setAntiAlias(true);
        xRange = range;
        markerPosition = distance;
        resample(constellation);
        setDrawingCacheEnabled(true);
        needsLayout = true;
    }

    public void setMarkerRenderEventListener (OnMarkerRenderEventListener listener)
    {
        markerListener = listener;
    }

    private void resample (List<Point> constellation)
    {
        // There are ten fixed slots, and each point.x in 0..xRange is scaled to slot 0–9. Where
        // several x values share a slot the last point wins. maxValue is reset here, so it holds
        // the largest y of this initialize call.
        xValues = new int[10];
        yValues = new int[10];
        maxValue = 0;
        for(int i=0; i<10; i++)
        {
            xValues[i] = i;
            yValues[i] = 0;
        }
        
        for(Point point : constellation)
            if(point.y > maxValue)
                maxValue = point.y;

        for(Point point : constellation)
            yValues[point.x * 9 / xRange] = point.y;
        
        markerPosition = markerPosition * 9 / xRange;
    }
    
    private void layoutPoints (int width, int height)
    {
        // With maxValue 0, every y value is placed on the bottom edge.

        // With height 300: maxValue ≥3 gives yBuffer 260; maxValue 1 gives round(300×⅓×0.8667) =
        // 87, so small peaks stay low.
        float maxRatio = maxValue >= 3 ? 1f : ((float) maxValue / 3);
        int yBuffer = Math.round(height * maxRatio * 0.8666667f);
        
        for(int i=0; i<xValues.length; i++)
        {
            // Integer scaling of the slots: width 900 gives x = 100·i.
            xValues[i] = xValues[i] * width / 9;
            yValues[i] = maxValue == 0 ? height : height - yValues[i] * yBuffer / maxValue;
            // Zero values are lifted slightly off the bottom edge, for example 300 − 260/60 = 296.
            if(yValues[i] == height)
                yValues[i] = height - yBuffer / 60;
        }        
    }

    private void notifyMarkerRender (int gradientPosition, int gradientPositionMax)
    {
        if(markerListener != null)
            markerListener.onRenderMarker(gradientPosition, gradientPositionMax);
    }

}
