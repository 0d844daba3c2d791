package ca.barrenechea.widget.recyclerview.decoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for header-decor's StickyHeaderAdapter, which no registry here serves: what an adapter
 * gives a sticky header decoration, the header of each position and the header's view holder.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder>
{
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
