/*
 * Static helpers that keep no state of their own, grouped under the section banners. They cover
 * resource lookups through MBApplication.getResource(), color parsing and mixing, visibility
 * changes over varargs of views, margin, padding and size edits on layout params, elevations in
 * dp, listener wiring that stops calling back once a fragment is no longer added, text spans, and
 * the orientation and system UI of the activity from MBApplication.getMainActivity(). The varargs
 * helpers skip null entries. Single-view readers such as getLeftMargin and getWidthWithMargin
 * expect a non-null view. Layout edits are written back with setLayoutParams, so the view lays
 * itself out again.
 */
package com.syrino.android.views.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syrino.android.contexts.MBApplication;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;

import timber.log.Timber;

/**
 * Static helpers for resources, visibility, margins, padding and listeners of views.
 */
public class ViewHelper
{
    //****************************************************************
    // Constants
    //****************************************************************
    /**
     * Elevations are in dp; setElevation and toggleElevation turn them into pixels.
     */
    public static final int LOW_ELEVATION = 2;
    public static final int HIGH_ELEVATION = 8;
    public static final int VERY_HIGH_ELEVATION = 16;
    public static final int TOP_BAR_ELEVATION = 4;

    //****************************************************************
    // Resources
    //****************************************************************
    public static int getDimen(int dimenResId)
    {
        // The size is rounded to whole pixels.
        return MBApplication.getResource().getDimensionPixelSize(dimenResId);
    }

    public static int getColor(int colorResId)
    {
        // No theme is passed, so the color comes from the application resources as they are.
        return ResourcesCompat.getColor(MBApplication.getResource(), colorResId, null);
    }

    public static Drawable getDrawable(int drawableResId)
    {
        return ResourcesCompat.getDrawable(MBApplication.getResource(), drawableResId, null);
    }

    /**
     * An icon size is a plain number of dp (10, 16, 24, ...), not a dimension resource.
     */
    public static int getDimenFromIconSize(int iconSize)
    {
        // Example: 24 dp at a density of 2.625 is 63 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize,
                MBApplication.getResource().getDisplayMetrics()));
    }

    public static String viewIdToString(int viewId)
    {
        // View.NO_ID has no resource entry to look up.
        if (viewId == View.NO_ID) return "no-id";
        try
        {
            return MBApplication.getResource().getResourceEntryName(viewId);
        }
        catch (Resources.NotFoundException e)
        {
            // An id with no resource entry, such as one made in code, is shown as hex instead.
            return "0x" + Integer.toHexString(viewId);
        }
    }

    //****************************************************************
    // Colors
    //****************************************************************
    /**
     * Reads #rgb, #rgba, #rrggbb and #aarrggbb (the # may be left out). A null, blank or
     * unreadable string gives transparent.
     */
    public static int parseColor(String colorString)
    {
        return parseColor(colorString, Color.TRANSPARENT);
    }

    public static int parseColor(String colorString, int defaultColor)
    {
        // Only null is caught here; a blank string becomes empty after trim and fails the length
        // check below.
        if (colorString == null) return defaultColor;

        String hex = colorString.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() == 3 || hex.length() == 4)
        {
            // Short forms double each digit; the alpha of #rgba moves to the front.
            StringBuilder expanded = new StringBuilder();
            // Example: "f80c" puts "cc" in front, then "ff8800", giving "ccff8800".
            if (hex.length() == 4) expanded.append(hex.charAt(3)).append(hex.charAt(3));
            for (int i = 0; i < 3; i++)
            {
                expanded.append(hex.charAt(i)).append(hex.charAt(i));
            }
            hex = expanded.toString();
        }
        // Only six or eight digits remain valid after expansion, so "12345" gives the default.
        if (hex.length() != 6 && hex.length() != 8) return defaultColor;

        try
        {
            // Parsed as a long because eight digits such as "ff000000" are above the int range.
            // Non-hex characters throw and give the default.
            long value = Long.parseLong(hex, 16);
            // Six digits get full alpha in front; the cast keeps the low 32 bits as ARGB.
            return hex.length() == 6 ? (int) (0xFF000000L | value) : (int) value;
        }
        catch (NumberFormatException e)
        {
            Timber.d("Unreadable color: %s", colorString);
            return defaultColor;
        }
    }

    public static int adjustColorAlpha(int color, float alphaFactor)
    {
        // Example: alpha 200 times 0.5 is 100. The clamp keeps a factor above 1 from going past
        // 255.
        int alpha = Math.round(Color.alpha(color) * alphaFactor);
        return ColorUtils.setAlphaComponent(color, Math.max(0, Math.min(255, alpha)));
    }

    public static int darkerColor(int color, float factor)
    {
        // Alpha is kept and each color channel is scaled. Example: red 200 times 0.8 is 160.
        return Color.argb(Color.alpha(color),
                          Math.round(Color.red(color) * factor),
                          Math.round(Color.green(color) * factor),
                          Math.round(Color.blue(color) * factor));
    }

    /**
     * Ratio 0 gives fromColor and 1 gives toColor.
     */
    public static int blendColors(int fromColor, int toColor, float ratio)
    {
        // Each channel, alpha included, is mixed separately; a ratio of 0.5 gives the midpoint.
        return ColorUtils.blendARGB(fromColor, toColor, ratio);
    }

    //****************************************************************
    // Visibility
    //****************************************************************
    public static void showViews(View... views)
    {
        setVisibility(View.VISIBLE, views);
    }

    public static void hideViews(View... views)
    {
        // INVISIBLE keeps the views' space in the layout, while removeViews frees it.
        setVisibility(View.INVISIBLE, views);
    }

    public static void removeViews(View... views)
    {
        setVisibility(View.GONE, views);
    }

    /**
     * Shows the views when show is true and removes them (GONE) otherwise.
     */
    public static void toggleViews(boolean show, View... views)
    {
        setVisibility(show ? View.VISIBLE : View.GONE, views);
    }

    public static boolean isViewVisible(View view)
    {
        // Only the view's own flag is read; a visible view inside a hidden parent still counts as
        // visible. A null view counts as not visible.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * True when any of the views is visible.
     */
    public static boolean areViewsVisible(View... views)
    {
        for (View view : views)
        {
            if (isViewVisible(view)) return true;
        }
        return false;
    }

    public static void setAlpha(float alpha, View... views)
    {
        for (View view : views)
        {
            if (view != null) view.setAlpha(alpha);
        }
    }

    /**
     * How much of the view is on screen, as fractions of its width and height.
     */
    public static Visibility calculateVisibility(View view)
    {
        Rect visibleRect = new Rect();
        // getLocalVisibleRect returns false when nothing of the view is shown. The zero-size check
        // keeps the division below from dividing by zero.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0
                || !view.getLocalVisibleRect(visibleRect))
        {
            return new Visibility(0f, 0f);
        }
        // Example: a 200 px tall view with 50 px on screen gives a height of 0.25.
        return new Visibility(visibleRect.width() / (float) view.getWidth(),
                              visibleRect.height() / (float) view.getHeight());
    }

    private static void setVisibility(int visibility, View... views)
    {
        if (views == null) return;
        for (View view : views)
        {
            if (view != null) view.setVisibility(visibility);
        }
    }

    //****************************************************************
    // Layout
    //****************************************************************
    /**
     * A null value keeps that margin as it is. The order is left, right, top, bottom.
     */
    public static void alterMargins(View view, Integer left, Integer right, Integer top, Integer bottom)
    {
        // Params without margins, such as plain ViewGroup.LayoutParams, leave the view unchanged.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (left != null) params.leftMargin = left;
        if (right != null) params.rightMargin = right;
        if (top != null) params.topMargin = top;
        if (bottom != null) params.bottomMargin = bottom;
        // Writing the params back makes the view lay out again with the new margins.
        view.setLayoutParams(params);
    }

    /**
     * Adds to the current margins; a null value leaves that margin alone.
     */
    public static void incrementMargins(View view, Integer left, Integer right, Integer top, Integer bottom)
    {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: leftMargin 8 and left 4 set 12. A null stays null, so alterMargins keeps that
        // margin.
        alterMargins(view,
                     left == null ? null : params.leftMargin + left,
                     right == null ? null : params.rightMargin + right,
                     top == null ? null : params.topMargin + top,
                     bottom == null ? null : params.bottomMargin + bottom);
    }

    /**
     * A null value keeps that padding as it is. The order is left, right, top, bottom.
     */
    public static void alterPadding(View view, Integer left, Integer right, Integer top, Integer bottom)
    {
        if (view == null) return;

        // setPadding takes left, top, right, bottom, while this method takes left, right, top,
        // bottom, so the arguments are reordered here.
        view.setPadding(left != null ? left : view.getPaddingLeft(),
                        top != null ? top : view.getPaddingTop(),
                        right != null ? right : view.getPaddingRight(),
                        bottom != null ? bottom : view.getPaddingBottom());
    }

    public static void alterPaddingAll(View view, int padding)
    {
        alterPadding(view, padding, padding, padding, padding);
    }

    /**
     * A null width or height keeps that dimension as it is.
     */
    public static void alterViewDimensions(View view, Integer width, Integer height)
    {
        if (view == null) return;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no parent yet has no params; WRAP_CONTENT fills any dimension not given.
        if (params == null)
        {
            params = new ViewGroup.LayoutParams(width != null ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                                                height != null ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (width != null) params.width = width;
        if (height != null) params.height = height;
        view.setLayoutParams(params);
    }

    public static void alterViewDimensions(int width, int height, View... views)
    {
        for (View view : views)
        {
            // The ints are boxed, so both dimensions are always set on every view.
            alterViewDimensions(view, width, height);
        }
    }

    /**
     * Only views inside a LinearLayout have a weight; others are left alone.
     */
    public static void alterWeight(View view, float weight)
    {
        if (view == null || !(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) return;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }

    public static ViewGroup.LayoutParams getViewLayoutParams(View view)
    {
        // The params made here are returned but not set on the view.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
        {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    /**
     * The view's own params (type and margins kept) with the new width and height.
     */
    public static ViewGroup.LayoutParams getViewLayoutParams(View view, int width, int height)
    {
        // When the view has params, this changes that same object in place; the caller still has
        // to apply it with setLayoutParams to get a new layout.
        ViewGroup.LayoutParams params = getViewLayoutParams(view);
        params.width = width;
        params.height = height;
        return params;
    }

    public static int getLeftMargin(View view)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params without margins count as a zero margin.
        return params instanceof ViewGroup.MarginLayoutParams
               ? ((ViewGroup.MarginLayoutParams) params).leftMargin : 0;
    }

    public static float getTopMargin(View view)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams
               ? ((ViewGroup.MarginLayoutParams) params).topMargin : 0;
    }

    private static int getRightMargin(View view)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams
               ? ((ViewGroup.MarginLayoutParams) params).rightMargin : 0;
    }

    public static int getWidthWithMargin(View view)
    {
        // The horizontal space the view takes in its parent, margins included.
        return view.getWidth() + getLeftMargin(view) + getRightMargin(view);
    }

    public static int getLeftWithMargin(View view)
    {
        // getLeft and getRight are relative to the parent, so these give the margin box edges in
        // parent coordinates.
        return view.getLeft() - getLeftMargin(view);
    }

    public static int getRightWithMargin(View view)
    {
        return view.getRight() + getRightMargin(view);
    }

    public static int getViewXOnScreen(View view)
    {
        int[] location = new int[2];
        // location[0] is x and location[1] is y, both in screen coordinates.
        view.getLocationOnScreen(location);
        return location[0];
    }

    public static int getViewXCenterOnScreen(View view)
    {
        // Integer division, so an odd width rounds the center down.
        return getViewXOnScreen(view) + view.getWidth() / 2;
    }

    public static void scrollToView(ScrollView scrollView, View view)
    {
        if (scrollView == null || view == null) return;

        // The view's top relative to the scroll view's content, summed up through its parents.
        int top = 0;
        View current = view;
        // getTop is relative to each parent, so adding the tops up to the scroll view gives the
        // offset inside its content.
        while (current != null && current != scrollView)
        {
            top += current.getTop();
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        final int scrollTarget = top;
        // The scroll is posted to run later on the view's thread instead of inside the caller's
        // work.
        scrollView.post(() -> scrollView.smoothScrollTo(0, scrollTarget));
    }

    //****************************************************************
    // Elevation
    //****************************************************************
    public static void setElevation(View view, int elevationDp)
    {
        if (view == null) return;
        // Example: 8 dp at a density of 3 is 24 px.
        view.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, elevationDp,
                MBApplication.getResource().getDisplayMetrics()));
    }

    public static void toggleElevation(boolean enabled, int elevationDp, View view)
    {
        // When disabled, the elevation is 0 and no shadow is drawn.
        setElevation(view, enabled ? elevationDp : 0);
    }

    public static void setTopBarDefaultElevation(View topBar)
    {
        setElevation(topBar, TOP_BAR_ELEVATION);
    }

    //****************************************************************
    // Listeners
    //****************************************************************
    public static void setOnClickToViews(View.OnClickListener listener, View... views)
    {
        for (View view : views)
        {
            if (view != null) view.setOnClickListener(listener);
        }
    }

    public static void setOnTouchToViews(View.OnTouchListener listener, View... views)
    {
        for (View view : views)
        {
            if (view != null) view.setOnTouchListener(listener);
        }
    }

    public static void setOnCreateContextMenuToViews(View.OnCreateContextMenuListener listener, View... views)
    {
        for (View view : views)
        {
            if (view != null) view.setOnCreateContextMenuListener(listener);
        }
    }

    public static void viewPost(View view, MNAction action)
    {
        // The method reference adapts MNAction to the Runnable that post takes.
        if (view != null) view.post(action::run);
    }

    /**
     * Every touch on rootView reports whether it landed inside target (true) or outside (false).
     */
    public static void setTouchHitTest(View rootView, View target, MNConsumer<Boolean> onHitTest)
    {
        if (rootView == null || target == null) return;

        rootView.setOnTouchListener((view, event) ->
        {
            // Each gesture is tested once, at its first touch. Returning false leaves every event
            // to the view's own handling.
            if (event.getAction() != MotionEvent.ACTION_DOWN) return false;

            Rect targetRect = new Rect();
            target.getGlobalVisibleRect(targetRect);
            // Only the visible part of target counts, and the raw touch point is cut to whole
            // pixels before the test.
            onHitTest.accept(targetRect.contains((int) event.getRawX(), (int) event.getRawY()));
            return false;
        });
    }

    /**
     * The action runs on every scroll while the fragment is added.
     */
    public static void setOnScrollChangedListener(MNAction action, View scrollView, Fragment fragment)
    {
        // The check keeps the action from running after the fragment is no longer added, because
        // the view can outlive that state.
        ViewTreeObserver.OnScrollChangedListener listener = () ->
        {
            if (fragment.isAdded()) action.run();
        };
        // The attach callback only fires on later attaches, so a view that is already attached
        // gets the listener now. It is removed on each detach and added again on each reattach, so
        // it always sits on the current window's observer.
        if (scrollView.isAttachedToWindow()) scrollView.getViewTreeObserver().addOnScrollChangedListener(listener);
        scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                v.getViewTreeObserver().addOnScrollChangedListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                v.getViewTreeObserver().removeOnScrollChangedListener(listener);
            }
        });
    }

    /**
     * The action runs once the text has stopped changing for delayMillis, while the fragment is
     * added.
     */
    public static void setDebouncedTextChangeListener(MNAction action, int delayMillis, TextView textView,
                                                      Fragment fragment)
    {
        // The handler uses the main looper, so the action runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable debounced = () ->
        {
            if (fragment.isAdded()) action.run();
        };
        textView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Each change cancels the pending run and restarts the wait. Example: with a 300
                // ms delay and three keys typed 100 ms apart, the action runs once, 300 ms after
                // the last key.
                handler.removeCallbacks(debounced);
                handler.postDelayed(debounced, delayMillis);
            }
        });
    }

    /**
     * Any of the three listeners may be null.
     */
    public static void setViewPagerChangeListener(ViewPager viewPager, MNConsumer<Integer> onPageScrolled,
                                                  MNConsumer<Integer> onPageSelected,
                                                  MNConsumer<Integer> onPageScrollStateChanged)
    {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Only the position is passed on; the offsets are dropped.
                if (onPageScrolled != null) onPageScrolled.accept(position);
            }

            @Override
            public void onPageSelected(int position)
            {
                if (onPageSelected != null) onPageSelected.accept(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // The state is one of the ViewPager.SCROLL_STATE_ values.
                if (onPageScrollStateChanged != null) onPageScrollStateChanged.accept(state);
            }
        });
    }

    //****************************************************************
    // Text
    //****************************************************************
    public static String getTextAndTrim(TextView textView)
    {
        return textView.getText() == null ? "" : textView.getText().toString().trim();
    }

    /**
     * Sets text and gives styledPart, where it occurs in it, the style span and the color.
     */
    public static void setTextAndStyle(TextView textView, String text, String styledPart, StyleSpan styleSpan,
                                       int color)
    {
        SpannableString spannable = new SpannableString(text);
        // Only the first occurrence is styled. An empty part is skipped because indexOf would
        // match it at 0. Example: "Hi Bob and Bob" with "Bob" styles characters 3 to 6.
        int start = styledPart == null || styledPart.isEmpty() ? -1 : text.indexOf(styledPart);
        if (start >= 0)
        {
            int end = start + styledPart.length();
            // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the part does not take the
            // style.
            spannable.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    //****************************************************************
    // Screen
    //****************************************************************
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewOnScreen(int viewId)
    {
        Activity activity = MBApplication.getMainActivity();
        // The result is null when there is no main activity or no view with that id. A wrong T
        // fails with ClassCastException where the caller assigns the result.
        return activity == null ? null : (T) activity.findViewById(viewId);
    }

    public static void enterLandscapeMode()
    {
        // SENSOR_LANDSCAPE allows either landscape direction, chosen by the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static void exitLandscapeMode()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void hideSystemUi(View view)
    {
        // The LAYOUT flags lay the content out as if the bars were gone, so it does not jump when
        // they show. IMMERSIVE_STICKY lets a swipe show the bars for a moment before they hide
        // again.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                   | View.SYSTEM_UI_FLAG_FULLSCREEN
                                   | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showSystemUi(View view)
    {
        // Only LAYOUT_STABLE is kept; every other flag set by hideSystemUi is cleared, so the bars
        // come back.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private static void setRequestedOrientation(int orientation)
    {
        Activity activity = MBApplication.getMainActivity();
        if (activity != null) activity.setRequestedOrientation(orientation);
    }

    //****************************************************************
    // Debugging
    //****************************************************************
    public static String getViewMessage(View view)
    {
        if (view == null) return "null";
        return view.getClass().getSimpleName() + "(" + viewIdToString(view.getId()) + ")";
    }

    /**
     * The view and its parents up to the root, one per line.
     */
    public static String getViewHierarchyDetailedString(View view)
    {
        StringBuilder builder = new StringBuilder();
        String indent = "";
        // The walk follows getParent and stops at the first parent that is not a View, or at null.
        for (Object current = view; current instanceof View; current = ((View) current).getParent())
        {
            View currentView = (View) current;
            builder.append(indent)
                   .append(getViewMessage(currentView))
                   .append(" ").append(currentView.getWidth()).append("x").append(currentView.getHeight())
                   .append(" visibility=").append(currentView.getVisibility())
                   .append("\n");
            // Each parent is indented two more spaces than its child.
            indent += "  ";
        }
        return builder.toString();
    }

    //****************************************************************
    // Nested Types
    //****************************************************************
    public static class Visibility
    {
        /**
         * A fraction from 0 to 1 rather than a percentage, as calculateVisibility computes it.
         */
        private final float widthPercent;
        private final float heightPercent;

        public Visibility(float widthPercent, float heightPercent)
        {
            this.widthPercent = widthPercent;
            this.heightPercent = heightPercent;
        }

        public float getWidthPercent()
        {
            return widthPercent;
        }

        public float getHeightPercent()
        {
            return heightPercent;
        }
    }
}
