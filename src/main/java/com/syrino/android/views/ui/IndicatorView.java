/*
 * Draws a small badge: either a circle holding a tinted icon or a rounded square holding a count,
 * inside a frame. init passes the XML values through setStyle, setSize and setCount, and the same
 * setters can be called later. The colour lives in useCustomColor and color. setSpaceColor and
 * setCustomColor store them and then re-run setStyle, which reads them through getBackgroundColor.
 * setStyle puts a new background drawable on the frame, so it repaints the frame itself, using the
 * same white-or-transparent choice that setSize makes from size.
 */
package com.syrino.android.views.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntDef;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IndicatorView extends FrameLayout
{
    public static final int DEFAULT_DIMEN = ViewHelper.getDimen(R.dimen.pixel_12dp);
    /**
     * Width and height given to the icon for Size.TINY_CIRCLE, resolved once when the class is
     * initialized.
     */
    public static final int TINY_CIRCLE_DIMEN = ViewHelper.getDimen(R.dimen.pixel_10dp);

    /**
     * These annotations have source retention only, so they guide lint and the compiler while the
     * values stay plain ints at runtime. An int outside the listed values reaches the switches
     * below and matches no case.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ Style.CIRCLE, Style.SQUARE })
    public @interface Style
    {
        int CIRCLE = 0;
        int SQUARE = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ Size.SMALL_TEXT, Size.LARGE_TEXT, Size.TINY_CIRCLE })
    public @interface Size
    {
        int SMALL_TEXT = 0;
        int LARGE_TEXT = 1;
        int TINY_CIRCLE = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ Color.COMMUNITY, Color.SPACE })
    public @interface Color
    {
        int COMMUNITY = 0;
        int SPACE = 1;
    }

    private Unbinder unbinder;

    @BindView(R.id.indicator_layout)
    FrameLayout mLayout;
    @BindView(R.id.indicator_text)
    CustomTextView mIndicatorText;
    @BindView(R.id.indicator_icon)
    ImageView mIndicatorIcon;
    private int style;
    private int count;
    private int size = 0;

    /**
     * Holds a Color value, not a flag. With COMMUNITY, getBackgroundColor asks Community.current()
     * on every call, so a later community change shows up; with SPACE it returns the stored color.
     */
    private int useCustomColor = Color.COMMUNITY;
    /**
     * Only a starting value; while useCustomColor is COMMUNITY, getBackgroundColor never reads
     * this field.
     */
    private int color = Community.current().getSecondaryColor();

    public IndicatorView(Context context)
    {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IndicatorView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);

        init(context, attrs, defStyle, defStyleRes);
    }

    public void setStyle(@Style int style)
    {
        this.style = style;

        // CIRCLE shows the icon and tints it, while SQUARE shows the text and tints the text
        // view's own background rather than the frame. Both give mLayout a new background, which
        // the last statement then paints.
        switch (this.style)
        {
            case Style.CIRCLE:
                ViewHelper.showViews(mIndicatorIcon);
                ViewHelper.removeViews(mIndicatorText);
                mLayout.setBackground(ViewHelper.getDrawable(R.drawable.light_circle));
                ColorPainter.paintColor(mIndicatorIcon, getBackgroundColor());
                break;
            case Style.SQUARE:
                ViewHelper.showViews(mIndicatorText);
                ViewHelper.removeViews(mIndicatorIcon);
                mLayout.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp_fill_no_padding));
                ColorPainter.paintColor(mIndicatorText.getBackground(), getBackgroundColor());
                break;
        }

        // This runs for every style and tints the frame white, except that a TINY_CIRCLE frame
        // stays transparent as setSize left it, including through setSpaceColor or setCustomColor.
        ColorPainter.paint(mLayout.getBackground(), size == Size.TINY_CIRCLE ? R.color.transparent : R.color.white);
    }

    public void setSize(@Size int size)
    {
        this.size = size;

        switch (this.size)
        {
            // The two text sizes differ only in text appearance and in the two padding values
            // passed to alterPadding. The text view is styled even while a CIRCLE style has
            // removed it, so a later switch to SQUARE shows it already sized.
            case Size.SMALL_TEXT:
                mIndicatorText.setTextAppearance(R.style.TextStyle5_White_Regular);
                ViewHelper.alterPadding(mIndicatorText, ViewHelper.getDimen(R.dimen.pixel_2dp), ViewHelper.getDimen(R.dimen.pixel_2dp), null, null);
                ColorPainter.paint(mLayout.getBackground(), R.color.white);
                break;
            case Size.LARGE_TEXT:
                mIndicatorText.setTextAppearance(R.style.TextStyle4_White_Regular);
                ViewHelper.alterPadding(mIndicatorText, ViewHelper.getDimen(R.dimen.pixel_5dp), ViewHelper.getDimen(R.dimen.pixel_5dp), null, null);
                ColorPainter.paint(mLayout.getBackground(), R.color.white);
                break;
            // The cast requires the icon's layout params to be FrameLayout.LayoutParams, otherwise
            // it throws ClassCastException. Width and height both become TINY_CIRCLE_DIMEN, and no
            // other case resets them, so a later setSize to a text size keeps the small icon.
            case Size.TINY_CIRCLE:
                LayoutParams layoutParams = (LayoutParams) mIndicatorIcon.getLayoutParams();
                layoutParams.width = layoutParams.height = TINY_CIRCLE_DIMEN;
                mIndicatorIcon.setLayoutParams(layoutParams);
                ColorPainter.paint(mLayout.getBackground(), R.color.transparent);
        }
    }

    public void setSpaceColor(SpaceInfo space)
    {
        // A null space and a network space both fall back to COMMUNITY mode, so later community
        // changes still apply; any other space pins its own background colour.
        if (space == null || space.isNetwork())
        {
            this.color = Community.current().getSecondaryColor();
            this.useCustomColor = Color.COMMUNITY;
        }
        else
        {
            this.color = space.getBgColor();
            this.useCustomColor = Color.SPACE;
        }
        // Re-running setStyle with the current style is what repaints the icon or text background
        // with the new colour; setCustomColor relies on the same call.
        setStyle(style);
    }

    public void setCustomColor(int color)
    {
        this.color = color;
        // SPACE here only means "use the stored color", so getBackgroundColor returns the given
        // int unchanged.
        this.useCustomColor = Color.SPACE;
        setStyle(style);
    }

    public void setCount(int count)
    {
        this.count = count;

        // Text is written only in SQUARE style. In CIRCLE the count is just stored, and setStyle
        // does not call setCount, so a later switch to SQUARE shows stale text until setCount runs
        // again. Example: 1000 shows the upper-cased symbol_star string, 999 shows "999", and -3
        // shows "-3".
        if (this.style == Style.SQUARE)
        {
            if (this.count > 999)
            {
                mIndicatorText.setText(StringUtil.getString(R.string.symbol_star).toUpperCase());
            }
            else
            {
                mIndicatorText.setText(String.valueOf(count));
            }
        }
    }

    public int getCount()
    {
        return count;
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        // Binding has to come first because every setter below touches the bound views. setStyle
        // runs while size is still its field default SMALL_TEXT, and setSize then applies the XML
        // size and repaints the frame. setCount follows setStyle so that an XML SQUARE style gets
        // its text. Missing attributes default to CIRCLE, SMALL_TEXT and 0.
        View root = inflate(context, R.layout.indicator_view, this);
        unbinder = ButterKnife.bind(this, root);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView, defStyle, defStyleRes);
        setStyle(typedArray.getInt(R.styleable.IndicatorView_indicatorStyle, Style.CIRCLE));
        setSize(typedArray.getInt(R.styleable.IndicatorView_indicatorSize, Size.SMALL_TEXT));
        setCount(typedArray.getInt(R.styleable.IndicatorView_indicatorCount, 0));
        typedArray.recycle();
    }

    /**
     * Example: after setSpaceColor(null) this returns the community's secondary colour as it is at
     * the moment of the call; after setCustomColor(c) it returns c.
     */
    private int getBackgroundColor()
    {
        return useCustomColor != Color.COMMUNITY ? color : Community.current().getSecondaryColor();
    }
}
