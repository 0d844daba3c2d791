/*
 * Indeterminate progress spinner whose size and color come from attributes or setters. The size is
 * an icon-size value that ViewHelper turns into pixels, and onMeasure forces both width and height
 * to exactly that value whatever the parent asks for. The color is an index into a two-entry color
 * table, applied as a filter on a mutated copy of the spinner drawable.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.syrino.android.R;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SpinnerView extends ProgressBar
{
  /**
   * Indexed by the Color values: LIGHT (0) gives white and DARK (1) gives grey_3. Any other index
   * makes setColor throw ArrayIndexOutOfBoundsException.
   */
  private static final int[] colorResIds = new int[] {R.color.white, R.color.grey_3};
  private int size;
  private int color;

  /**
   * SOURCE retention: only the constants matter, and the annotation is dropped from compiled code.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Color
  {
    int LIGHT = 0;
    int DARK = 1;
  }

  public SpinnerView(Context context)
  {
    this(context, null);
  }

  public SpinnerView(Context context, AttributeSet attrs)
  {
    // Defaults to the platform's progressBarStyle.
    this(context, attrs, android.R.attr.progressBarStyle);
  }

  public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr, 0);
  }

  public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Parent specs are ignored: both sides are EXACTLY the converted size, so the spinner is
    // always square.
    super.onMeasure(
      getMeasureSpec(ViewHelper.getDimenFromIconSize(this.size)),
      getMeasureSpec(ViewHelper.getDimenFromIconSize(this.size)));
    setMeasuredDimension(
      getMeasuredWidth(),
      getMeasuredHeight());
  }

  public void setSize(int size)
  {
    this.size = size;
    // requestLayout makes onMeasure run again with the new size.
    requestLayout();
  }

  public void setColor(int color)
  {
    this.color = color;
    getIndeterminateDrawable().setColorFilter(ViewHelper.getColor(colorResIds[this.color]), PorterDuff.Mode.SRC_IN);
  }

  private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    setIndeterminate(true);
    Drawable drawable = ViewHelper.getDrawable(R.drawable.loading_circle_dark);
    // mutate gives this spinner its own drawable state, so the color filter does not tint other
    // users of the same resource.
    drawable = drawable.mutate();
    setIndeterminateDrawable(drawable);

    // With null attrs, the lookups below fall back to size 16 and DARK.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinnerView, defStyleAttr, defStyleRes);
    setSize(a.getInt(R.styleable.SpinnerView_spinnerSize, 16));
    setColor(a.getInt(R.styleable.SpinnerView_spinnerColor, Color.DARK));
    a.recycle();
  }

  private int getMeasureSpec(int size)
  {
    return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
  }
}
