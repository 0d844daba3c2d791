/*
 * Holds the views of one event row in a paginated list: date tile, time, title, a content layout
 * and a progress bar. Through getLoadingView and getContentView it tells
 * PaginatedRecyclerViewAdapter which view stands for the loading state and which for the loaded
 * content.
 */
package com.syrino.android.views.holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.views.adapters.PaginatedRecyclerViewAdapter;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.DateTileView;

public class EventViewHolder extends PaginatedRecyclerViewAdapter.ViewHolder
{
    public DateTileView eventDateTileView;
    public CustomTextView eventTimeTextView;
    public CustomTextView eventTitleTextView;
    public RelativeLayout contentLayout;
    public ProgressBar spinner;

    public EventViewHolder(View itemView)
    {
        super(itemView);
        eventDateTileView = itemView.findViewById(R.id.event_date_tile);
        eventTimeTextView = itemView.findViewById(R.id.date_time_textview);
        eventTitleTextView = itemView.findViewById(R.id.event_title_textview);
        contentLayout = itemView.findViewById(R.id.content_layout);
        spinner = itemView.findViewById(R.id.progress_bar);

        // Tinted grey_7 once per holder rather than on every bind.
        ColorPainter.paintLoadingProgressBar(spinner, R.color.grey_7);
    }

    @Override
    public View getLoadingView()
    {
        return spinner;
    }

    @Override
    public View getContentView()
    {
        return contentLayout;
    }
}
