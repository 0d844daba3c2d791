/*
 * Builds a badge from an optional circular avatar, a left icon, a title, a right icon and a
 * coloured right-hand bar that can hold its own text, inflated from a layout and bound with
 * ButterKnife. Size and style live in `sizeIndex` and `styleValue`. `setSize` indexes per-size
 * dimension arrays and ends by calling `setStyle`, which swaps in the background drawable for the
 * current size and style and repaints the background, icons and title from the colour overrides.
 * The colour-override setters call back into `setStyle` so repainting follows each change.
 * `setBadgeModel` applies a whole model at once, and `applyAttributes` does the same from XML
 * during construction.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;

public class BadgeView extends LinearLayout
{
    /**
     * Size values 0 to 3 are used directly as indexes into `heightSizes`, `paddingSizes`,
     * `iconSizes` and `borderWidths`, so a new size needs an entry in all four arrays.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Size.TINY, Size.SMALL, Size.MEDIUM, Size.LARGE})
    public @interface Size
    {
        int TINY   = 0;
        int SMALL  = 1;
        int MEDIUM = 2;
        int LARGE  = 3;
    }
    /**
     * Style values are only ever compared with `BORDER` for equality and are never used as
     * indexes, so any value other than `BORDER` is drawn as filled.
     */
    @Retention(RetentionPolicy.SOURCE)

    @IntDef({Style.FILLED, Style.BORDER})
    public @interface Style
    {
        int FILLED = 100;
        int BORDER = 200;
    }

    // Default Values
    public static final int DEFAULT_SIZE = Size.SMALL;
    public static final int DEFAULT_STYLE = Style.FILLED;

    /**
     * Exact measured height for each size, forced in `onMeasure`, and resolved once when the class
     * is initialised.
     */
    private static final int[] heightSizes = {
            ViewHelper.getDimen(R.dimen.pixel_15dp),
            ViewHelper.getDimen(R.dimen.pixel_24dp),
            ViewHelper.getDimen(R.dimen.pixel_38dp),
            ViewHelper.getDimen(R.dimen.pixel_44dp)
    };

    private static final int[] paddingSizes = {
            ViewHelper.getDimen(R.dimen.pixel_3dp),
            ViewHelper.getDimen(R.dimen.pixel_5dp),
            ViewHelper.getDimen(R.dimen.pixel_6dp),
            ViewHelper.getDimen(R.dimen.pixel_8dp)
    };

    /**
     * Passed to `IconView.setIconSize` as plain numbers rather than dimension resources; `TINY`
     * and `SMALL` share the same value.
     */
    private static final int[] iconSizes = {
            10,
            10,
            16,
            24
    };

    /**
     * Width of the right bar when it holds no text; at `TINY` the bar gets zero width.
     */
    private static final int[] borderWidths = {
            0,
            ViewHelper.getDimen(R.dimen.pixel_3dp),
            ViewHelper.getDimen(R.dimen.pixel_4dp),
            ViewHelper.getDimen(R.dimen.pixel_5dp)
    };

    /**
     * Used by `setStyle` when no override is set: filled badges get this background with a white
     * foreground, and bordered badges get a transparent background with a grey foreground.
     */
    private static final int defaultFillColor = ViewHelper.getColor(R.color.white_alpha15);
    private static final int transparentColor = ViewHelper.getColor(R.color.transparent);
    private static final int defaultForegroundColor = ViewHelper.getColor(R.color.white);
    private static final int borderForegroundColor = ViewHelper.getColor(R.color.grey_5);
    private static final int placeholderColor = ViewHelper.getColor(R.color.placeholder);

    private Unbinder unbinder;

    /**
     * Filled by `ButterKnife.bind` in `applyAttributes`, which every constructor calls, so these
     * are set before any setter runs.
     */
    @BindView(R.id.avatarImageView)
    AsyncCircularImageView mAvatarImageView;
    @BindView(R.id.content)
    LinearLayout  mContentLayout;
    @BindView(R.id.leftIconImageView)
    IconView      mLeftIconImageView;
    @BindView(R.id.titleTextView)
    CustomTextView mTitleTextView;
    @BindView(R.id.rightIconImageView)
    IconView      mRightIconImageView;
    @BindView(R.id.rightBorderLayout)
    FrameLayout   mRightBorderLayout;

    /**
     * Created on the first non-blank bar text and then kept, only hidden when the text is cleared;
     * `null` means bar text was never set.
     */
    private CustomTextView rightBorderText;

    /**
     * Starts at 0 (`TINY`). `applyAttributes` calls `setStyle` before `setSize`, so the first
     * background chosen is the `TINY` one and is then replaced.
     */
    int sizeIndex;
    int styleValue;
    /**
     * `null` means the icon follows the foreground colour that `setStyle` picks.
     */
    Integer leftIconColorOverride  = null;
    Integer rightIconColorOverride = null;

    /**
     * `null` lets `setStyle` pick the colour from the style. `setBgColor` and `setFgColor` take a
     * primitive `int`, so neither can set these back to `null`.
     */
    Integer bgColorOverride = null;
    Integer fgColorOverride = null;

    /**
     * Kept so `setSize` can repaint the bar after swapping in a new drawable; `null` whenever the
     * bar is hidden.
     */
    Integer rightBorderColorValue = null;


    public BadgeView(Context context)
    {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // `applyAttributes` inflates and binds first, so the setters it then calls have views to
        // work on.
        applyAttributes(context, attrs, defStyleAttr, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Width is measured normally, but the height is forced to the exact value for the current
        // size whatever the parent allows; for example `SMALL` always measures to `pixel_24dp`.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSizes[sizeIndex], MeasureSpec.EXACTLY));
        this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight());
    }

    /**
     * Avatar, icons, text and bar colour are cleared with a blank value or -1 when the model lacks
     * them. Missing background, foreground, size and style leave the current values as they are.
     * Size is applied after the avatar, so a model size replaces the `LARGE` that a non-blank
     * avatar URL sets.
     */
    public void setBadgeModel(BadgeModel badgeModel)
    {
        if (badgeModel == null) return;

        if (badgeModel.hasAvatarUrl())
            setAvatarUrl(badgeModel.getAvatarUrl());
        else
            setAvatarUrl("");

        if (badgeModel.hasLeftIcon())
        {
            setLeftIcon(badgeModel.getLeftIconResId());
            // Runs after `setLeftIcon` so the override paints the icon just shown; a `null` or -1
            // override falls back to the foreground colour.
            setLeftIconColorOverride(badgeModel.getLeftIconColorOverride());
        }
        else
        {
            // -1 fails `isValidColor`, which hides the icon.
            setLeftIcon(-1);
        }

        if (badgeModel.hasText())
            setTitle(badgeModel.getText());
        else
            setTitle("");

        if (badgeModel.hasRightIcon())
        {
            setRightIcon(badgeModel.getRightIconResId());
            setRightIconColorOverride(badgeModel.getRightIconColorOverride());
        }
        else
        {
            setRightIcon(-1);
        }

        // Bar colour goes before bar text. Hiding the bar with -1 hides its text as well, because
        // the text view is a child of the bar.
        if (badgeModel.hasBarColor())
            setRightBorderColor(badgeModel.getBarColor());
        else
            setRightBorderColor(-1);

        // Called whether or not the model has bar text; a blank or `null` value hides any existing
        // bar text.
        setRightBorderText(badgeModel.getBarText());

        if (badgeModel.hasBackgroundColor())
        {
            setBgColor(badgeModel.getBackgroundColor());
        }
        if (badgeModel.hasForegroundColor())
        {
            setFgColor(badgeModel.getForegroundColor());
        }
        if (badgeModel.hasSize())
        {
            setSize(badgeModel.getSize());
        }
        if (badgeModel.hasStyle())
        {
            setStyle(badgeModel.getStyle());
        }
    }

    /**
     * A blank or `null` title hides the text view instead of showing empty text.
     */
    public void setTitle(String title)
    {
        if (StringUtils.isBlank(title))
        {
            ViewHelper.removeViews(mTitleTextView);
        }
        else
        {
            ViewHelper.showViews(mTitleTextView);
            mTitleTextView.setText(title);
        }
    }

    /**
     * Order matters here. The bar's new drawable is unpainted, so its colour is reapplied after
     * the swap. setStyle runs last to pick the background and text style for the new size. The bar
     * wraps its content whenever it holds text.
     */
    public void setSize(@Size int sizeValue)
    {
        // Stored first because `getBgDrawable`, `getRightBorderDrawable` and `getTextStyle` all
        // switch on `sizeIndex`. A value outside 0 to 3 is stored and then throws
        // `ArrayIndexOutOfBoundsException` on the array read.
        sizeIndex = sizeValue;
        // The height comes from `heightSizes` in `onMeasure`, so a new size needs a new measure
        // pass.
        requestLayout();

        int padding = paddingSizes[sizeValue];
        mContentLayout.setPadding(padding, 0, padding, 0);
        mLeftIconImageView.setIconSize(iconSizes[sizeValue]);
        ViewHelper.alterPadding(mTitleTextView, padding, padding, null, null);
        mRightIconImageView.setIconSize(iconSizes[sizeValue]);

        mRightBorderLayout.setBackground(getRightBorderDrawable());
        ViewGroup.LayoutParams params = mRightBorderLayout.getLayoutParams();
        // For example, `SMALL` with no bar text gives a `pixel_3dp` bar, and `TINY` with no bar
        // text gives zero width.
        params.width = hasRightBorderText() ? ViewGroup.LayoutParams.WRAP_CONTENT : borderWidths[sizeValue];
        mRightBorderLayout.setLayoutParams(params);

        // When the bar was hidden this value is `null`, so the call keeps it hidden instead of
        // showing it again.
        setRightBorderColor(rightBorderColorValue);
        setStyle(styleValue);
    }

    public void setStyle(@Style int styleValue)
    {
        this.styleValue = styleValue;

        // For example, `BORDER` with no override gives grey, `FILLED` with no override gives
        // white, and a set override wins in both styles.
        int fgColor = fgColorOverride == null
                ? (this.styleValue == Style.BORDER ? borderForegroundColor : defaultForegroundColor)
                : fgColorOverride;

        int bgColor = bgColorOverride == null
                ? (this.styleValue == Style.BORDER ? transparentColor : defaultFillColor)
                : bgColorOverride;

        // The background is swapped before painting so the colours land on the drawable for the
        // current size and style.
        setBackground(getBgDrawable());
        if (this.styleValue != Style.BORDER)
        {
            ColorPainter.paintColor(getBackground(), bgColor);
        }
        else
        {
            // The cast requires each bordered background to be a `GradientDrawable`, otherwise it
            // throws `ClassCastException`. The outline uses the foreground colour, then the fill
            // uses the background colour, which is transparent by default.
            ColorPainter.paintStrokeColor((GradientDrawable) getBackground(), R.dimen.pixel_1dp, fgColor);
            ColorPainter.paintColor(getBackground(), bgColor);
        }

        ColorPainter.paintColor(mLeftIconImageView, leftIconColorOverride != null ? leftIconColorOverride : fgColor);
        // `setTextAppearance` can carry its own text colour, so `setTextColor` has to come after
        // it or the style's colour would win.
        mTitleTextView.setTextAppearance(getTextStyle());
        mTitleTextView.setTextColor(fgColor);
        ColorPainter.paintColor(mRightIconImageView, rightIconColorOverride != null ? rightIconColorOverride : fgColor);
    }

    public void setFgColor(int fgColor)
    {
        fgColorOverride = fgColor;
        setStyle(styleValue);
    }

    public void setBgColor(int bgColor)
    {
        bgColorOverride = bgColor;
        setStyle(styleValue);
    }

    /**
     * A non-blank URL forces `LARGE` size. A blank or `null` URL only hides the avatar and leaves
     * the size unchanged.
     */
    public void setAvatarUrl(String url)
    {
        if (StringUtils.isNotBlank(url))
        {
            setSize(Size.LARGE);
            ViewHelper.showViews(mAvatarImageView);

            mAvatarImageView.load(url);

        } else {
            ViewHelper.removeViews(mAvatarImageView);
        }
    }

    public void setLeftIcon(Integer iconId)
    {
        // `isValidColor` also screens resource ids here: `null` or -1 hides the icon. `setStyle`
        // runs only when the icon is shown, so the new drawable gets tinted.
        if (isValidColor(iconId))
        {
            ViewHelper.showViews(mLeftIconImageView);
            mLeftIconImageView.setImageDrawable(ViewHelper.getDrawable(iconId));
            setStyle(styleValue);
        }
        else
        {
            ViewHelper.removeViews(mLeftIconImageView);
        }
    }

    public void setLeftIconColorOverride(Integer colorOverride)
    {
        // `null` and -1 both clear the override, and `setStyle` then repaints the icon with the
        // foreground colour.
        if (isValidColor(colorOverride))
        {
            leftIconColorOverride = colorOverride;
        }
        else
        {
            leftIconColorOverride = null;
        }
        setStyle(styleValue);
    }

    public void setLeftIconClickListener(OnClickListener listener)
    {
        mLeftIconImageView.setOnClickListener(listener);
    }

    public void setRightIcon(Integer iconId)
    {
        if (isValidColor(iconId))
        {
            ViewHelper.showViews(mRightIconImageView);
            mRightIconImageView.setImageDrawable(ViewHelper.getDrawable(iconId));
            setStyle(styleValue);
        }
        else
        {
            ViewHelper.removeViews(mRightIconImageView);
        }
    }

    public void setRightIconColorOverride(Integer colorOverride)
    {
        if (isValidColor(colorOverride))
        {
            rightIconColorOverride = colorOverride;
        }
        else
        {
            rightIconColorOverride = null;
        }
        setStyle(styleValue);
    }

    public void setRightIconClickListener(OnClickListener listener)
    {
        mRightIconImageView.setOnClickListener(listener);
    }

    /**
     * Unlike the icon setters, this paints the bar's current background directly and does not call
     * `setStyle`. Clearing also forgets the colour, so a later `setSize` keeps the bar hidden.
     */
    public void setRightBorderColor(Integer colorValue)
    {
        if (isValidColor(colorValue))
        {
            rightBorderColorValue = colorValue;
            ColorPainter.paintColor(mRightBorderLayout.getBackground(), colorValue);
            ViewHelper.showViews(mRightBorderLayout);
        }
        else
        {
            rightBorderColorValue = null;
            ViewHelper.removeViews(mRightBorderLayout);
        }
    }

    /**
     * The bar width is recomputed from the current `sizeIndex`: it wraps its content when there is
     * text and otherwise uses the `borderWidths` entry.
     */
    public void setRightBorderText(String text)
    {
        if (StringUtils.isNotBlank(text))
        {
            if (rightBorderText == null) createRightBorderText();

            ViewHelper.showViews(rightBorderText);
            rightBorderText.setText(text);
        }
        else if (rightBorderText != null)
        {
            ViewHelper.removeViews(rightBorderText);
        }

        ViewGroup.LayoutParams params = mRightBorderLayout.getLayoutParams();
        params.width = hasRightBorderText() ? ViewGroup.LayoutParams.WRAP_CONTENT : borderWidths[sizeIndex];
        mRightBorderLayout.setLayoutParams(params);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAr, int defStyleRes)
    {
        // Inflating with this view as the root attaches the layout to the badge. Binding has to
        // follow right away, before any bound field is used.
        View v = inflate(context, R.layout.badge_view_layout, this);
        unbinder = ButterKnife.bind(this, v);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BadgeView, defStyleAr, defStyleRes);

        // Styleable indices: 0 avatar url, 1 background color, 2 style, 3 size,
        // 4 left icon, 5 right border color, 6 right icon, 7 title
        bgColorOverride = typedArray.hasValue(R.styleable.BadgeView_badgeBackgroundColor) ? typedArray.getColor(R.styleable.BadgeView_badgeBackgroundColor, placeholderColor) : null;
        // The background override is read before this first `setStyle`, so the first paint already
        // uses it. `setSize` runs last and repaints again through `setStyle`, so the final
        // background matches the size.
        setStyle(typedArray.getInt(R.styleable.BadgeView_badgeBorderStyle, Style.FILLED));
        setAvatarUrl(typedArray.getString(R.styleable.BadgeView_badgeAvatarUrl));
        setLeftIcon(typedArray.getResourceId(R.styleable.BadgeView_badgeLeftIcon, -1));
        setTitle(typedArray.getString(R.styleable.BadgeView_badgeTitle));
        setRightIcon(typedArray.getResourceId(R.styleable.BadgeView_badgeRightIcon, -1));
        // A default of -1 leaves the bar hidden when the attribute is absent.
        setRightBorderColor(typedArray.getColor(R.styleable.BadgeView_badgeRightBorderColor, -1));
        // Runs after `setAvatarUrl`, so the size attribute, `SMALL` by default, replaces the
        // `LARGE` that a non-blank avatar URL sets.
        setSize(typedArray.getInt(R.styleable.BadgeView_badgeDisplaySize, Size.SMALL));

        typedArray.recycle();
    }

    /**
     * `TINY` and `SMALL` share the 2dp drawables, `MEDIUM` uses 3dp and `LARGE` uses 4dp. Any
     * other value gets the 2dp ones.
     */
    private Drawable getBgDrawable()
    {
        switch (sizeIndex)
        {
            case Size.TINY:
            case Size.SMALL:
            default:
                return styleValue == Style.BORDER
                        ? ViewHelper.getDrawable(R.drawable.rounded_rectangle_2dp_fill_border)
                        : ViewHelper.getDrawable(R.drawable.rounded_rectangle_2dp_fill_no_padding);
            case Size.MEDIUM:
                return styleValue == Style.BORDER
                        ? ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp_no_padding)
                        : ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp_fill_no_padding);
            case Size.LARGE:
                return styleValue == Style.BORDER
                        ? ViewHelper.getDrawable(R.drawable.rounded_rectangle_4dp_no_padding)
                        : ViewHelper.getDrawable(R.drawable.rounded_rectangle_4dp_fill);
        }
    }

    private Drawable getRightBorderDrawable()
    {
        switch (sizeIndex)
        {
            case Size.MEDIUM:
                return ViewHelper.getDrawable(R.drawable.rounded_right_rectangle_3dp_fill);
            case Size.LARGE:
                return ViewHelper.getDrawable(R.drawable.rounded_right_rectangle_4dp_fill);
            case Size.TINY:
            case Size.SMALL:
            default:
                return ViewHelper.getDrawable(R.drawable.rounded_right_rectangle_2dp_fill);
        }
    }

    /**
     * `LARGE` and `MEDIUM` share `TextStyle3`, `TINY` uses `TextStyle5` and anything else uses
     * `TextStyle4`. Bordered badges take the grey variants and filled ones the white variants.
     */
    private int getTextStyle()
    {
        switch (sizeIndex)
        {
            case Size.LARGE:
            case Size.MEDIUM:
                return styleValue == Style.BORDER
                        ? R.style.TextStyle3_Grey5_Regular
                        : R.style.TextStyle3_White_Regular;
            case Size.TINY:
                return styleValue == Style.BORDER
                        ? R.style.TextStyle5_Grey5_Regular
                        : R.style.TextStyle5_White_Regular;
            case Size.SMALL:
            default:
                return styleValue == Style.BORDER
                        ? R.style.TextStyle4_Grey5_Regular
                        : R.style.TextStyle4_White_Regular;
        }
    }

    /**
     * Used for both colours and drawable resource ids, with -1 as the marker for "none"; `null`
     * and -1 are both treated as absent.
     */
    private boolean isValidColor(Integer color)
    {
        return color != null && color != -1;
    }

    private void createRightBorderText()
    {
        rightBorderText = new CustomTextView(getContext());
        rightBorderText.setTextAppearance(R.style.TextStyle3_White_Medium_Center);
        int padding = ViewHelper.getDimen(R.dimen.pixel_10dp);
        ViewHelper.alterPadding(rightBorderText, padding, padding, null, null);
        // Added as a child of the bar, so hiding the bar also hides this text.
        mRightBorderLayout.addView(rightBorderText);

        // The cast holds because `FrameLayout.addView` gives the child `FrameLayout.LayoutParams`
        // when it has none; centring puts the text in the middle of the bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rightBorderText.getLayoutParams();
        params.gravity = Gravity.CENTER;
        rightBorderText.setLayoutParams(params);
    }

    private boolean hasRightBorderText()
    {
        // True only once the text view exists and its current text is non-blank.
        return (rightBorderText != null) && StringUtils.isNotBlank(rightBorderText.getText());
    }
}
