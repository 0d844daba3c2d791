package com.syrino.android.views.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Section headers for a horizontal list: each section's header is drawn above its first item and
 * sticks to the left edge while the section scrolls by, until the next section's header pushes it
 * out. The adapter gives the section (header id) of each position and builds the header views.
 */
public class HorizontalStickyHeaderDecoration extends RecyclerView.ItemDecoration
{
    private final StickyHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public HorizontalStickyHeaderDecoration(StickyHeaderAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * Every item leaves room for the header row above it.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state)
    {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;

        outRect.top = getHeader(parent, position).itemView.getMeasuredHeight();
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        long previousHeaderId = RecyclerView.NO_ID;
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;

            long headerId = adapter.getHeaderId(position);
            if (headerId == previousHeaderId) continue;
            previousHeaderId = headerId;

            View header = getHeader(parent, position).itemView;
            // The first visible section's header sticks at the left edge; any header is pushed
            // left by the first item of the next section.
            int left = i == 0 ? Math.max(child.getLeft(), parent.getPaddingLeft()) : child.getLeft();
            int nextSectionLeft = findNextSectionLeft(parent, i, headerId);
            if (nextSectionLeft != Integer.MAX_VALUE)
            {
                left = Math.min(left, nextSectionLeft - header.getWidth());
            }

            canvas.save();
            canvas.translate(left, child.getTop() - header.getHeight());
            header.draw(canvas);
            canvas.restore();
        }
    }

    private int findNextSectionLeft(RecyclerView parent, int fromChild, long headerId)
    {
        for (int i = fromChild + 1; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.getHeaderId(position) != headerId)
            {
                return child.getLeft();
            }
        }
        return Integer.MAX_VALUE;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position)
    {
        long headerId = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(headerId);
        if (holder == null)
        {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headers.put(headerId, holder);
        }
        // Bound each time, so the header follows the adapter's current data.
        adapter.onBindHeaderViewHolder(holder, position);

        View header = holder.itemView;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int widthSpec = params != null && params.width > 0
                        ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return holder;
    }
}
