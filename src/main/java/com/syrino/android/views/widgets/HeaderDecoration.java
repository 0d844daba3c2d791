/*
 * Reserves room above adapter position 0 and paints the inflated view into that room from onDraw,
 * so it looks like a row of the list. Both getItemOffsets and onDraw call measure first, which
 * sizes the view to the list's inner width and redoes this only when that width changes. onDraw
 * places the view by how far the first row has moved from rest, and clips it between the top
 * padding and that row. The Builder collects the layout and settings and hands them to the private
 * constructor.
 */
package com.syrino.android.views.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a view above the first item of a vertical list, as if it were a row, and moves it up more
 * slowly than the list (parallax) while the list scrolls. Built with
 * HeaderDecoration.with(recyclerView).inflate(layout)...build().
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Laid out at (0,0) by measure and painted by translating the canvas; this code does not add
     * it to the list as a child.
     */
    private final View view;
    private final int topMargin;
    private final int bottomMargin;
    /**
     * Share of the scroll that the header follows: 1 moves it with the list, 0.5 half as far, and
     * 0 keeps it at its resting place.
     */
    private final float parallax;

    private HeaderDecoration(View view, int topMargin, int bottomMargin, float parallax)
    {
        this.view = view;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.parallax = parallax;
    }

    public static Builder with(RecyclerView recyclerView)
    {
        return new Builder(recyclerView);
    }

    public View getView()
    {
        return view;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View child, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state)
    {
        // Only the view at adapter position 0 gets the gap, and the header is measured first so
        // its height is known even on the first layout pass.
        if (parent.getChildAdapterPosition(child) == 0)
        {
            measure(parent);
            // Example: a top margin of 8, a 120px view and a bottom margin of 16 give a 144px gap
            // above the first row.
            outRect.top = topMargin + view.getMeasuredHeight() + bottomMargin;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        View firstChild = parent.getChildAt(0);
        // If position 0 is not the first child, it has scrolled off and the header above it has
        // gone too, so nothing is drawn.
        if (firstChild == null || parent.getChildAdapterPosition(firstChild) != 0) return;

        measure(parent);
        // Where the header would sit as a row, then pulled back down by the parallax share of the
        // distance the list has scrolled.
        float rowTop = firstChild.getTop() - bottomMargin - view.getHeight();
        float scrolled = parent.getPaddingTop() + topMargin - rowTop;
        // Worked example: at rest rowTop equals paddingTop + topMargin, so scrolled is 0. After
        // the list moves up 100px with parallax 0.5, scrolled is 100 and the header sits only 50px
        // above its resting place.
        float top = rowTop + scrolled * (1f - parallax);

        canvas.save();
        // The clip runs from the top padding to the first row's top, so the lagging header never
        // paints over the first row or into the padding.
        canvas.clipRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getWidth() - parent.getPaddingRight(), firstChild.getTop());
        canvas.translate(parent.getPaddingLeft(), top);
        view.draw(canvas);
        canvas.restore();
    }

    private void measure(RecyclerView parent)
    {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Skips the work when the width is unchanged. A zero width is measured again on every
        // call, and a negative width (padding wider than the list) is clamped to 0 below.
        if (view.getWidth() == width && width > 0) return;

        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout is needed as well as measure, so that getHeight, which onDraw uses, matches the
        // measured height.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    //****************************************************************
    // Builder
    //****************************************************************
    public static class Builder
    {
        private final RecyclerView recyclerView;
        private View view;
        private int topMargin = 0;
        private int bottomMargin = 0;
        /**
         * Defaults to 1, so a header built without parallax scrolls exactly with the list.
         */
        private float parallax = 1f;

        private Builder(RecyclerView recyclerView)
        {
            this.recyclerView = recyclerView;
        }

        public Builder inflate(int layoutResId)
        {
            // The list supplies only the layout params; false keeps the inflated view out of the
            // list's children.
            this.view = LayoutInflater.from(recyclerView.getContext()).inflate(layoutResId, recyclerView, false);
            return this;
        }

        public Builder setTopMargin(int topMargin)
        {
            this.topMargin = topMargin;
            return this;
        }

        public Builder setBottomMargin(int bottomMargin)
        {
            this.bottomMargin = bottomMargin;
            return this;
        }

        /**
         * 1 moves the header with the list; smaller values move it more slowly.
         */
        public Builder parallax(float parallax)
        {
            this.parallax = parallax;
            return this;
        }

        public HeaderDecoration build()
        {
            // The view comes from inflate, which has to run before build because the decoration
            // measures and draws it.
            return new HeaderDecoration(view, topMargin, bottomMargin, parallax);
        }
    }
}
