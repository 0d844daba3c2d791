package com.syrino.android.views.utils;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.models.data.BaseDiscovery;
import com.syrino.android.presenters.link.DeepLinkManager;

import timber.log.Timber;

/**
 * The "see more" label above a horizontal discovery strip.
 */
public class DiscoveryViewHelper
{
    /**
     * The label fades out while the strip nears its end, where the trailing card offers the same
     * link, and fades back in when it is scrolled back.
     */
    public static void addOnScrollListener(View textLayout, RecyclerView recyclerView, TextView seeMoreTextView)
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy)
            {
                int remaining = view.computeHorizontalScrollRange()
                        - view.computeHorizontalScrollOffset()
                        - view.computeHorizontalScrollExtent();
                float alpha = view.getWidth() == 0 ? 1f
                        : Math.max(0f, Math.min(1f, remaining / (float) view.getWidth()));
                seeMoreTextView.setAlpha(alpha);
                textLayout.setClickable(alpha > 0f);
            }
        });
    }

    /**
     * A tap on the label row opens the discovery's "more" link.
     */
    public static void addSeeMoreOnClickListener(View textLayout, BaseDiscovery discovery)
    {
        textLayout.setOnClickListener(view ->
        {
            Timber.d("See More Clicked");
            DeepLinkManager.handleLink(discovery.getMoreLink(), false);
        });
    }
}
