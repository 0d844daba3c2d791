/*
 * Clips a RelativeLayout's drawing to a rounded rectangle whose corner radius comes from a layout
 * attribute, and lets an outside listener take over touch interception. onSizeChanged rebuilds the
 * clip path from the current width and height, and draw applies that path around the superclass
 * drawing. If drawing fails because of a recycled bitmap, the failure is logged to Crashlytics
 * with the current fragment tag and the view hierarchy instead of being rethrown; any other
 * runtime exception propagates.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.syrino.android.R;
import com.syrino.android.views.callbacks.OnInterceptTouchListener;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.ViewHelper;

public class RoundedRelativeLayout extends RelativeLayout
{
  /**
   * Rounded rectangle covering the view's full bounds, rebuilt on every size change and used as
   * the clip in draw.
   */
  private Path clipPath;
  /**
   * Corner radius in pixels; it stays 0, giving square corners, when the view is built from code
   * without attributes.
   */
  private float cornerRadius;
  private OnInterceptTouchListener interceptTouchListener;

  public RoundedRelativeLayout(Context context)
  {
    this(context, null);
  }

  public RoundedRelativeLayout(Context context, AttributeSet attributeSet)
  {
    this(context, attributeSet, 0);
  }

  public RoundedRelativeLayout(Context context, AttributeSet attributeSet, int defStyle)
  {
    super(context, attributeSet, defStyle);

    if (attributeSet != null)
    {
      TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.RoundedRelativeLayout, defStyle, 0);
      this.cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedRelativeLayout_roundedCornerRadius, 0);
      a.recycle();
    }
  }

  @Override
  public void draw(Canvas canvas)
  {
    // The save/restore pair keeps the rounded clip from affecting anything drawn on the shared
    // canvas after this view.
    canvas.save();
    canvas.clipPath(this.clipPath);
    try
    {
      super.draw(canvas);
    }
    catch (RuntimeException e)
    {
      // Only the recycled-bitmap failure is swallowed, and it is detected by its message text.
      if (e.getMessage().contains("trying to use a recycled bitmap"))
      {
        String errorString = String.format("Tried to used recycled bitmap in Fragment %s", FragmentNavigator.getCurrentFragmentTag());
        Crashlytics.log(errorString);
        Crashlytics.log(ViewHelper.getViewHierarchyDetailedString(this));
      }
      else
      {
        throw e;
      }
    }
    canvas.restore();
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldw, int oldh)
  {
    super.onSizeChanged(width, height, oldw, oldh);

    // Example: a 200x100 view with radius 8 gets a path from (0,0) to (200,100) with 8 px rounded
    // corners.
    RectF rect = new RectF(0, 0, width, height);
    clipPath = new Path();
    clipPath.addRoundRect(rect, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    clipPath.close();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    // When a listener is set, its answer fully replaces the superclass decision.
    if (this.interceptTouchListener != null)
    {
      return this.interceptTouchListener.onInterceptTouchEvent(ev);
    }
    return super.onInterceptTouchEvent(ev);
  }

  public void setOnInterceptTouchListener(OnInterceptTouchListener interceptTouchListener)
  {
    this.interceptTouchListener = interceptTouchListener;
  }
}
