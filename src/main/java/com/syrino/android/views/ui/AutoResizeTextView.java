package com.syrino.android.views.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.syrino.android.R;

/**
 * Shrinks its text until it fits the view's width, height or line limit. The size stays between
 * minTextSize and maxTextSize.
 */
public class AutoResizeTextView extends CustomTextView
{
    public interface OnTextResizeListener
    {
        public void onTextResize(TextView textView, float oldSize, float newSize);
    }

    private boolean   addEllipsis         = true;

    // Minimum text size for this text view
    private float     minTextSize;
    // Max width/height
    private int       maxWidthValue;
    private int       maxHeightValue;
    // Property fields
    private float     lineSpacingMultiplier = 1.0f;
    private float     lineSpacingAdd        = 0.0f;

    // Various flags
    private boolean   isResizing            = false;

    /**
     * setLines and setMaxLines switch this to 1, and setMaxHeight switches it to 2. The last call
     * wins, so the other getter then returns -1.
     */
    private int       limitMode; // = 0 for not set, 1 for lines, 2 for height
    private int       maxLinesValue;

    // Text size that is calculated as maximum for current configuration
    private float     maxTextSize;

    // Resize steps
    private final float  precision;

    // Caching
    private float     currentTextSize;

    // Listener
    private OnTextResizeListener resizeListener;

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // The binary search stops once its range is narrower than half a pixel.
        precision = 0.5f;
        lineSpacingAdd = 0.0f;
        lineSpacingMultiplier = 1.0f;

        // Set minimum text size
        minTextSize = context.getResources().getDimensionPixelSize(R.dimen.pixel_5dp);

        // Get attributes
        if (attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeTextView, defStyleAttr, 0);

            // Index 0: minimum text size attribute
            minTextSize = typedArray.getDimensionPixelSize(R.styleable.AutoResizeTextView_minTextSize, (int) minTextSize);

            typedArray.recycle();
        }

        // Cache original text size
        currentTextSize = super.getTextSize();

        // Resizing only shrinks, so the size from XML is the ceiling until setMaxTextSize changes
        // it.
        maxTextSize = currentTextSize;

        // onTextChanged resets the size only while this is true. resizeText clears it, so its own
        // setText for the ellipsis does not trigger a reset.
        isResizing = true;
    }

    public AutoResizeTextView(Context context)
    {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public boolean getAddEllipsis()
    {
        return addEllipsis;
    }

    @Override
    public int getMaxHeight()
    {
        return limitMode == 2 ? maxHeightValue : -1;
    }

    @Override
    public int getMaxLines()
    {
        return limitMode == 1 ? maxLinesValue : -1;
    }

    public float getMaxTextSize()
    {
        return maxTextSize;
    }

    @Override
    public int getMaxWidth()
    {
        return maxWidthValue;
    }

    /**
     * Returns lower text size limit
     */
    public float getMinTextSize()
    {
        return minTextSize;
    }

    /**
     * Reset the text to the original size
     */
    public void resetTextSize()
    {
        currentTextSize = maxTextSize;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
    }

    /**
     * Resize the text size with default width and height
     */
    public void resizeText()
    {
        int heightLimit = getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        // getMaxHeight is -1 unless height mode is active, so the content height normally wins.
        // The larger of the two is used.
        heightLimit = getMaxHeight() > heightLimit ? getMaxHeight() : heightLimit;

        int widthLimit = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // maxWidthValue is 0 until setMaxWidth runs, so the content width is used by default.
        widthLimit = getMaxWidth() > widthLimit ? getMaxWidth() : widthLimit;

        resizeText(widthLimit, heightLimit);
    }

    /**
     * Resize the text size with specified width and height
     */
    public void resizeText(int width, int height)
    {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no
        // text or if currentTextSize has not been initialized
        if (text == null || text.length() == 0 || height <= 0 || width <= 0
                || currentTextSize == 0)
        {
            return;
        }

        isResizing = false;

        float oldSize = super.getTextSize();

        // Get the desired text size
        float textSize = maxTextSize > 0 ? Math.min(currentTextSize, maxTextSize)
                : currentTextSize;

        // Get the text view's paint object
        // Update the text paint object
        Context context = getContext();
        Resources r = context == null ? Resources.getSystem() : context
                .getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        TextPaint p = new TextPaint(getPaint());
        p.setTextSize(textSize);

        // The search runs only when the current size overflows. Its range runs from 0 up to that
        // size, so text never grows here.
        if (textExceedsBounds(text, p, textSize, width, height, displayMetrics))
        {
            textSize = findFittingTextSize(text, p, width, height, getMaxLines(), 0.0f,
                    textSize, precision, displayMetrics);
        }

        // Fall back to the minimum text size
        if (textSize <= minTextSize)
        {
            // Text that fits at no size above the minimum is drawn at minTextSize. With
            // addEllipsis on, it is also cut to fit.
            textSize = minTextSize;
            p.setTextSize(textSize);
            if (addEllipsis && textExceedsBounds(text, p, textSize, width, height, displayMetrics))
                ellipsizeText(text, width, height, p);
        }

        // This calls super, not the override, so currentTextSize keeps the requested size and the
        // next pass can start from it again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setLineSpacing(lineSpacingAdd, lineSpacingMultiplier);

        isResizing = true;

        if (resizeListener != null)
            resizeListener.onTextResize(this, oldSize, textSize);
    }

    /**
     * Replaces the view's text with the lines visible at this size, with the last line cut so
     * "..." fits. The full text is gone from the view afterwards.
     */
    private void ellipsizeText(CharSequence text, int width, int height, TextPaint p)
    {
        StaticLayout layout = new StaticLayout(text, p, width,
                Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier,
                lineSpacingAdd, false);

        // Check if there's any lines
        int lineCount = layout.getLineCount();
        if (lineCount <= 0)
            return;

        // getLineForVertical returns the line containing y = height, and subtracting 1 keeps only
        // lines above it. If height falls in line 2, lines 0 and 1 are kept.
        int lineIdx = layout.getLineForVertical(height) - 1;

        // No lines...
        if (lineIdx < 0)
        {
            // If the height is too small for even the first line, the text is cleared.
            setText("");
        }
        else
        {
            int start = layout.getLineStart(lineIdx);
            int end = layout.getLineEnd(lineIdx);
            float lineWidth = layout.getLineWidth(lineIdx);
            float ellipseWidth = p.measureText("...");

            // Trim characters off until we have enough room to draw the
            // ellipsis
            while (width < lineWidth + ellipseWidth && (end > start))
            {
                // Drops one character per pass and remeasures. It stops when the line plus the
                // ellipsis fits the width, or when the line is empty.
                lineWidth = p.measureText(text.subSequence(start, --end + 1)
                        .toString());
            }
            setText(text.subSequence(0, end) + "...");
        }
    }

    /**
     * applyDimension with COMPLEX_UNIT_PX returns textSize unchanged, so sizes here are pixels. It
     * also sets the size on p, which the callers reuse for measureText.
     */
    private Layout createLayout(CharSequence text, TextPaint p, float textSize,
                                float width, DisplayMetrics displayMetrics)
    {
        // Update the text paint object
        p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize,
                displayMetrics));
        return new StaticLayout(text, p, (int) width, Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingAdd, true);
    }

    /**
     * Recursive bisection between the minTextSize and maxTextSize parameters, which shadow the
     * fields. A range of 0 to 20 with precision 0.5 narrows to 0.3125 after six halvings.
     */
    private float findFittingTextSize(CharSequence text, TextPaint p, float width,
                                      float height, int maxLines, float minTextSize, float maxTextSize,
                                      float precision, DisplayMetrics displayMetrics)
    {
        // Capture the min and max suggested text size
        float minSize = minTextSize;
        float maxSize = maxTextSize;

        // Stop once the search range leaves the configured text size limits
        if (maxTextSize <= this.minTextSize)
        {
            return this.minTextSize;
        }
        if (minTextSize >= this.maxTextSize)
        {
            return this.maxTextSize;
        }

        // Get new text size
        float textSize = (minSize + maxSize) / 2.0f;

        // Get the layout object
        Layout layout = createLayout(text, p, textSize, width, displayMetrics);

        // Get information about the resized layout object
        int lineCount = layout.getLineCount();
        int actualHeight = layout.getHeight();

        // Text now covers more than the specified number of lines
        if (maxLines > 0 && lineCount > maxLines)
        {
            return findFittingTextSize(text, p, width, height, maxLines, minSize,
                    textSize, precision, displayMetrics);
        }

        // With a line limit, too few lines pushes the size up while the height still fits, so
        // matching the line count takes priority over width.
        if (maxLines > 0 && lineCount < maxLines && (height <= 0 || actualHeight <= height)
                && (maxSize - minSize) >= precision)
        {
            return findFittingTextSize(text, p, width, height, maxLines, textSize,
                    maxSize, precision, displayMetrics);
        }

        // Text now covers more than the specified height
        if (height > 0 && actualHeight > height)
        {
            return findFittingTextSize(text, p, width, height, maxLines, minSize,
                    textSize, precision, displayMetrics);
        }

        // Text now covers more than the specified width
        float currentWidth = 0.0f;
        // We need to handle text with line break instead of wrap
        if (maxLines == 1)
        {
            // One-line text is measured unwrapped, since the layout may have wrapped it into
            // several lines.
            currentWidth = p.measureText(text, 0, text.length());
        }
        else
        {
            for (int line = 0; line < lineCount; line++)
            {
                if (layout.getLineWidth(line) > currentWidth)
                {
                    currentWidth = layout.getLineWidth(line);
                }
            }
        }
        // we want the difference in size with the target to be smaller
        // than the precision
        if ((maxSize - minSize) < precision)
        {
            // Once the range is under precision, this returns the lower bound rather than the
            // midpoint.
            return minSize;
        }
        // reduce search interval
        if (currentWidth > width)
        {
            return findFittingTextSize(text, p, width, height, maxLines, minSize,
                    textSize, precision, displayMetrics);
        }
        else if (currentWidth < width)
        {
            return findFittingTextSize(text, p, width, height, maxLines, textSize,
                    maxSize, precision, displayMetrics);
        }

        return textSize;
    }

    /**
     * Height and line count are always checked. Width is checked only when getMaxLines() is 1 or
     * more.
     */
    private boolean textExceedsBounds(CharSequence text, TextPaint p, float textSize,
                                      float width, float height, DisplayMetrics displayMetrics)
    {
        Layout layout = createLayout(text, p, textSize, width, displayMetrics);
        int lineCount = layout.getLineCount();

        // Text now covers more than the specified height
        if (height > 0 && layout.getHeight() > height)
        {
            return true;
        }

        // Text covers more than the specified number of lines
        if (getMaxLines() > 0 && lineCount > getMaxLines())
        {
            return true;
        }

        // No bounds to worry about so far
        if (width <= 0)
        {
            return false;
        }

        // Text now covers more than the specified width
        // We need to handle text with line break instead of wrap
        if (getMaxLines() == 1)
        {
            return (p.measureText(text, 0, text.length()) > width);
        }
        else if (getMaxLines() > 1)
        {
            // Text covers more than the specified width
            for (int i = 0; i < lineCount; i++)
            {
                if (layout.getLineWidth(i) > width)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Setter to add ellipsis at the end of text or not if words are not fit in
     * the view with minimum text size.
     */
    public void setAddEllipsis(boolean addEllipsis)
    {
        this.addEllipsis = addEllipsis;
    }

    /**
     * Override the set lines
     */
    @Override
    public void setLines(int lines)
    {
        // Only a changed value resets the size to maxTextSize, and the next layout pass shrinks
        // again from there.
        limitMode = 1;

        if (lines != maxLinesValue)
        {
            maxLinesValue = lines;
            resetTextSize();
        }
        super.setLines(lines);
    }

    @Override
    public void setLineSpacing(float add, float mult)
    {
        super.setLineSpacing(add, mult);
        this.lineSpacingMultiplier = mult;
        this.lineSpacingAdd = add;
    }

    @Override
    public void setMaxHeight(int height)
    {
        limitMode = 2;

        if (height != maxHeightValue)
        {
            maxHeightValue = height;
            resetTextSize();
        }
        super.setMaxHeight(height);
    }

    /**
     * Override the set max lines
     */
    @Override
    public void setMaxLines(int lines)
    {
        limitMode = 1;

        if (lines != maxLinesValue)
        {
            maxLinesValue = lines;
            resetTextSize();
        }
        super.setMaxLines(lines);
    }

    /**
     * Set the upper text size limit and invalidate the view
     */
    public void setMaxTextSize(float maxTextSize)
    {
        if (maxTextSize != this.maxTextSize)
        {
            this.maxTextSize = maxTextSize;
            resetTextSize();
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setMaxWidth(int width)
    {
        if (width != maxWidthValue)
        {
            maxWidthValue = width;
            resetTextSize();
        }
        super.setMaxWidth(width);
    }

    /**
     * Set the lower text size limit and invalidate the view
     */
    public void setMinTextSize(float minTextSize)
    {
        if (minTextSize != this.minTextSize)
        {
            this.minTextSize = minTextSize;
            resetTextSize();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Set the listener for the resize
     */
    public void setOnResizeListener(OnTextResizeListener listener)
    {
        resizeListener = listener;
    }

    /**
     * Override the set text size to update our internal reference values
     */
    @Override
    public void setTextSize(float size)
    {
        // Unlike the unit overload, this one also makes the new size the maxTextSize ceiling and
        // ends with resetTextSize, which applies it as both the displayed and cached size.
        super.setTextSize(size);
        currentTextSize = getTextSize();
        maxTextSize = currentTextSize;
        resetTextSize();
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        super.setTextSize(unit, size);
        currentTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        resizeText();
    }

    /**
     * On size changed
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Only a real size change while the window is visible resets the size. The following
        // layout pass then resizes again.
        if (getWindowVisibility() == VISIBLE && (w != oldw || h != oldh))
        {
            resetTextSize();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * On text change
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after)
    {
        // Text has changed. We do not know if it fits
        if (isResizing)
            resetTextSize();
    }
}
