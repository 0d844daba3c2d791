/*
 * Besides the font setup done at construction, this button offers helpers for trimmed-text checks
 * and for tinting or replacing its compound drawables. The font name comes from the CustomTextView
 * styleable and is resolved through FontLoader.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.presenters.asset.FontLoader;

import timber.log.Timber;

/**
 * LEGACY: Button that applies a custom typeface named in its layout attributes.
 */
@Deprecated
public class CustomButton extends AppCompatButton
{
    public CustomButton(Context context)
    {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // In edit mode, as used by the layout preview, no font is loaded.
        if(isInEditMode()) return;

        applyCustomFont(context, attrs);
    }

    public String getTrimmedText()
    {
        return getText().toString().trim();
    }

    public boolean isBlank()
    {
        return getTrimmedText().isEmpty();
    }

    public CustomButton setImageColor(int color)
    {
        // Works on the right-hand compound drawable, index 2 in left, top, right, bottom order,
        // which must exist and be a BitmapDrawable. mutate keeps the tint from reaching other
        // users of the same drawable state. Bounds are set because setCompoundDrawables uses them
        // as given, and the call clears the other three sides.
        BitmapDrawable drawable = (BitmapDrawable) getCompoundDrawables()[2].mutate();
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ColorPainter.paint(drawable, color);
        setCompoundDrawables(null, null, drawable, null);
        return this;
    }

    public CustomButton setLeftDrawable(int resId)
    {
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Replaces every compound drawable, so a right drawable set earlier is removed.
        setCompoundDrawables(drawable, null, null, null);
        return this;
    }

    private void applyCustomFont(Context context, AttributeSet attrs)
    {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String fontName = styledAttributes.getString(R.styleable.CustomTextView_customFont);
        if(fontName != null)
        {
            Typeface customFont = FontLoader.getInstance().getFontByName(fontName.toString());
            if(customFont != null)
            {
                setTypeface(customFont);
            }
            else
            {
                Timber.i("Requested typeface '" + fontName + "' not found");
            }
        }
        // The TypedArray is recycled on every path, including when no font name is given.
        styledAttributes.recycle();
    }
}
