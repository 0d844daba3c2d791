package com.syrino.android.views.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a gap of the given size above each item of a vertical list.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration
{
    private final int space;
    private final boolean spaceAboveFirstItem;

    public SpaceDecoration(int space)
    {
        this(space, true);
    }

    /**
     * With spaceAboveFirstItem false the first item (e.g. a header row) sits flush at the top.
     */
    public SpaceDecoration(int space, boolean spaceAboveFirstItem)
    {
        this.space = space;
        this.spaceAboveFirstItem = spaceAboveFirstItem;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state)
    {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = position == 0 && !spaceAboveFirstItem ? 0 : space;
    }
}
