/*
 * Fluent helper that styles one rounded button: a CustomTextView with id text_view inside the
 * given FrameLayout. Its background must be a GradientDrawable, because the color and stroke
 * setters paint a cached reference to that drawable. Every setter changes either the text view or
 * that drawable and returns this, so calls can be chained.
 */
package com.syrino.android.views.dialogs;

import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

public class RoundedButtonPopulator
{
    private CustomTextView textView;
    /**
     * The drawable that the color and stroke setters paint. setBackgroundDrawable replaces it.
     */
    private GradientDrawable background;

    public RoundedButtonPopulator(FrameLayout buttonUnit)
    {
        this.textView = buttonUnit.findViewById(R.id.text_view);
        // Throws ClassCastException if the layout's background is not a GradientDrawable.
        this.background = (GradientDrawable) textView.getBackground();
    }

    public RoundedButtonPopulator setBackgroundDrawable(@DrawableRes int backgroundRes)
    {
        textView.setBackground(ViewHelper.getDrawable(backgroundRes));
        // Read back from the view because the old cached drawable is no longer shown. Later paint
        // calls then reach the new one.
        this.background = (GradientDrawable) textView.getBackground();

        return this;
    }

    public RoundedButtonPopulator setBackground(@ColorRes int color)
    {
        ColorPainter.paint(background, color);
        return this;
    }

    public RoundedButtonPopulator setBackgroundColor(@ColorInt int color)
    {
        ColorPainter.paintColor(background, color);
        return this;
    }

    public RoundedButtonPopulator setBackgroundColor(String color)
    {
        ColorPainter.paint(background, color);
        return this;
    }

    public RoundedButtonPopulator setStroke(int widthDp, @ColorRes int color)
    {
        // The fill is made transparent first, so only the stroke outline shows.
        setBackground(android.R.color.transparent);
        ColorPainter.paintStroke(background, widthDp, color);
        return this;
    }

    public RoundedButtonPopulator setWidthAndHeight(@DimenRes int widthRes, @DimenRes int heightRes)
    {
        // Both sizes come from dimen resources and replace any previous layout width and height.
        textView.setLayoutParams(ViewHelper.getViewLayoutParams(textView,
                ViewHelper.getDimen(widthRes), ViewHelper.getDimen(heightRes)));

        return this;
    }

    public RoundedButtonPopulator setWidthWrapContent()
    {
        ViewGroup.LayoutParams lp = textView.getLayoutParams();

        // The current height is kept; only the width becomes WRAP_CONTENT.
        textView.setLayoutParams(ViewHelper.getViewLayoutParams(textView,
                ViewGroup.LayoutParams.WRAP_CONTENT, lp.height));

        return this;
    }

    public RoundedButtonPopulator setMinimumWidth(@DimenRes int widthRes)
    {
        textView.setMinimumWidth(ViewHelper.getDimen(widthRes));
        return this;
    }

    public RoundedButtonPopulator setMarginTop(@DimenRes int marginRes)
    {
        // Only the top margin is given a value. The other three sides are passed as null.
        ViewHelper.alterMargins(textView, null, null,
                ViewHelper.getDimen(marginRes), null);

        return this;
    }

    public RoundedButtonPopulator setPaddingLeft(@DimenRes int dimenRes)
    {
        // Keeps the top, right and bottom padding and changes only the left.
        textView.setPadding(ViewHelper.getDimen(dimenRes), textView.getPaddingTop(),
                textView.getPaddingRight(), textView.getPaddingBottom());
        return this;
    }

    public RoundedButtonPopulator setPaddingRight(@DimenRes int dimenRes)
    {
        // Keeps the left, top and bottom padding and changes only the right.
        textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(),
                ViewHelper.getDimen(dimenRes), textView.getPaddingBottom());
        return this;
    }

    public RoundedButtonPopulator setText(String text)
    {
        this.textView.setText(text);
        return this;
    }

    public RoundedButtonPopulator setText(@StringRes int stringRes)
    {
        this.textView.setText(StringUtil.getString(stringRes));
        return this;
    }

    public RoundedButtonPopulator setTextColor(@ColorRes int colorRes)
    {
        this.textView.setTextColor(ViewHelper.getColor(colorRes));
        return this;
    }

    public RoundedButtonPopulator setTextSizeDp(@DimenRes int sizeDimen)
    {
        // The resolved dimen is applied as a pixel size (COMPLEX_UNIT_PX), not as sp.
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(sizeDimen));
        return this;
    }

    public RoundedButtonPopulator setTag(Object tag)
    {
        this.textView.setTag(tag);
        return this;
    }

    /**
     * The listener goes on the inner text view, not on the FrameLayout passed to the constructor.
     */
    public RoundedButtonPopulator setOnCLickListener(View.OnClickListener listener)
    {
        this.textView.setOnClickListener(listener);
        return this;
    }
}
