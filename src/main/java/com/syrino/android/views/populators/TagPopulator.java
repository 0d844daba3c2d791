/*
 * Fills one tag view with its label, selected or unselected styling, an optional color strip and
 * optional icons. All overloads run the seven-argument populate, which sets the text and does the
 * styling from the selection state. The other overloads change text size, show an extra image or
 * icon, or rebuild the text margins, either before or after that shared call. Order matters:
 * anything set after the shared call overrides it, as the text color at 37 and the background fill
 * at 150 do.
 */
package com.syrino.android.views.populators;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

/**
 * TagPopulator
 * Contains logic for populating a tag view (both the root view and the children) with tag data
 */

@SuppressWarnings("unused")
public class TagPopulator
{
    public static void populate(View v, Resources resources, String text, boolean isSelected, boolean hasColor,
                                int color)
    {
        // Passes drawIcon as false, so the tag_icon view is removed.
        populate(v, resources, text, isSelected, hasColor, color, false);
    }

    public static void populate(View v, Resources resources, String text, int colorResource, boolean isSelected, boolean hasColor,
                                int color)
    {
        // The text color is set after the shared call so it replaces the color that call picked
        // from isSelected. colorResource is a resource id resolved through ViewHelper.getColor,
        // while color is already a color value.
        populate(v, resources, text, isSelected, hasColor, color, false);
        CustomTextView textView = v.findViewById(R.id.tag_textview);
        textView.setTextColor(ViewHelper.getColor(colorResource));
    }

    public static void populate(View v, Resources resources, String text, boolean isSelected, boolean hasColor,
                                int color, boolean drawIcon)
    {
        CustomTextView textView = v.findViewById(R.id.tag_textview);
        // mutate() gives this view its own drawable state, so stroke and fill changes don't reach
        // other views that use the same background resource. The cast throws if the background is
        // not a GradientDrawable.
        GradientDrawable background = (GradientDrawable) (v.getBackground()).mutate();
        View colorView = v.findViewById(R.id.tag_color_view);
        ImageView icon = v.findViewById(R.id.tag_icon);

        textView.setText(text);

        if(isSelected)
        {
            textView.setTextColor(ViewHelper.getColor(R.color.white_alpha80));

            int backgroundColor = ViewHelper.getColor(R.color.semi_transparent);

            // Selected: a zero-width stroke and a semi_transparent fill, so the tag looks like a
            // filled pill with no visible outline.
            background.setStroke(0, backgroundColor);
            background.setColor(backgroundColor);
        } else
        {
            int mainColor = ViewHelper.getColor(R.color.grey_5);
            textView.setTextColor(mainColor);
            // Unselected: a 1dp grey_5 outline around a transparent fill. getDimension returns
            // float pixels, which are truncated to an int stroke width.
            background.setStroke((int) resources.getDimension(R.dimen.pixel_1dp), mainColor);
            background.setColor(ViewHelper.getColor(android.R.color.transparent));
        }

        if(hasColor)
        {
            ViewHelper.showViews(colorView);
            // A fresh drawable is set on each call and mutated before tinting, so each tag's strip
            // keeps its own color.
            colorView.setBackground(ViewHelper.getDrawable(R.drawable.rounded_right_rectangle_2dp_fill));

            GradientDrawable colorBackground = (GradientDrawable) (colorView.getBackground()).mutate();
            colorBackground.setColor(color);
        } else ViewHelper.removeViews(colorView);

        if(drawIcon)
        {
            ViewHelper.showViews(icon);
            // The icon is tinted darker (grey_7) when selected and lighter (grey_3) when not.
            ColorPainter.paint(icon, isSelected ? R.color.grey_7 : R.color.grey_3);
        } else ViewHelper.removeViews(icon);
    }

    public static void populate(View v, Resources resources, String text, boolean isSelected, boolean hasColor,
                                int color, int sizeRes)
    {
        CustomTextView textView = v.findViewById(R.id.tag_textview);
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; the default sp unit
        // would scale the size a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes));

        populate(v, resources, text, isSelected, hasColor, color);
    }

    public static void populate(View v, Resources resources, String text, boolean isSelected, boolean hasColor,
                                int color, int sizeRes, String imageUrl)
    {
        CustomTextView textView = v.findViewById(R.id.tag_textview);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes));

        AsyncCircularImageView iconImageView = v.findViewById(R.id.icon_imageview);
        ViewHelper.showViews(iconImageView);
        // No overload in this class hides icon_imageview, so once shown it stays visible on later
        // calls for the same view.
        iconImageView.load(imageUrl);

        populate(v, resources, text, isSelected, hasColor, color);
    }

    public static void populate(View v, Resources resources, String text, boolean isSelected, boolean hasColor,
                                int color, int sizeRes, int smallIconRes)
    {
        CustomTextView textView = v.findViewById(R.id.tag_textview);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes));

        ImageView smallIconImageView = v.findViewById(R.id.small_icon_imageview);
        ViewHelper.showViews(smallIconImageView);
        smallIconImageView.setImageResource(smallIconRes);
        // The small icon is always tinted white_alpha80, whatever the selection state.
        ColorPainter.paint(smallIconImageView, R.color.white_alpha80);

        populate(v, resources, text, isSelected, hasColor, color);
    }

    public static void populate(View v, Resources resources, String text, boolean isSelected, boolean hasColor,
                                int color, int sizeRes, boolean hasSelectedIcon)
    {
        CustomTextView textView = v.findViewById(R.id.tag_textview);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes));

        ImageView selectedIconImageView = v.findViewById(R.id.selected_icon);
        // New params are built on every call and replace the text view's current ones, so margins
        // from an earlier call do not carry over.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(hasSelectedIcon)
        {
            ViewHelper.showViews(selectedIconImageView);
            ColorPainter.paint(selectedIconImageView, R.color.white);

            // With the selected icon, the text gets 5dp side margins and 10dp top and bottom
            // margins. Without it, the text gets 10dp on all four sides.
            int margin = (int) resources.getDimension(R.dimen.pixel_5dp);
            textParams.setMargins(margin,
                    ViewHelper.getDimen(R.dimen.pixel_10dp),
                    margin,
                    ViewHelper.getDimen(R.dimen.pixel_10dp));
        }
        else
        {
            ViewHelper.removeViews(selectedIconImageView);
            int margin = (int) resources.getDimension(R.dimen.pixel_10dp);
            textParams.setMargins(margin, margin, margin, margin);
        }
        textView.setLayoutParams(textParams);

        populate(v, resources, text, isSelected, hasColor, color);

        // This runs after the shared call because that call sets its own fill and may show the
        // color strip. Here the whole tag is filled with color and the strip is removed, so the
        // color appears only once.
        if(hasSelectedIcon)
        {
            GradientDrawable tagBackground = (GradientDrawable) (v.getBackground()).mutate();
            tagBackground.setColor(color);

            View colorView = v.findViewById(R.id.tag_color_view);
            ViewHelper.removeViews(colorView);
        }
    }
}
