/*
 * Shows the "see more" layout and makes tapping it pass the given link to DeepLinkManager.
 */
package com.syrino.android.views.populators.discovery;

import android.view.View;

import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.adapters.DiscoveryCardAdapter.GenericSeeMoreViewHolder;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class DiscoveryCardGenericSeeMorePopulator extends DiscoveryCardBasePopulator<GenericSeeMoreViewHolder>
{
    public DiscoveryCardGenericSeeMorePopulator(DiscoveryCardAdapter adapter, MBFragment fragment, GenericSeeMoreViewHolder holder)
    {
        super(adapter, fragment, holder);
    }

    public void populate(String link)
    {
        ViewHelper.showViews(mHolder.moreLayout);
        // The listener is replaced on every bind, so a recycled holder always opens the link from
        // the latest populate call.
        mHolder.moreLayout.setOnClickListener((view) -> {
            openMoreLink(link, view);
        });
    }

    /**
     * The view argument is received from the click but not used here.
     */
    private static void openMoreLink(String link, View view)
    {
        Timber.d("More Clicked");
        DeepLinkManager.handleLink(link, false);
    }
}
