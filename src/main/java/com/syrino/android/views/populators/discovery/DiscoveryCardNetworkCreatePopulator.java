/*
 * Fills a discovery card that invites the user to create a network. The populator shows the card's
 * "more" layout, labels it with the create-network string, and makes a tap on it start the
 * create-network flow through the shared OnboardingManager instance.
 */
package com.syrino.android.views.populators.discovery;

import android.view.View;

import com.syrino.android.R;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.utils.ViewHelper;

public class DiscoveryCardNetworkCreatePopulator extends DiscoveryCardBasePopulator<DiscoveryCardAdapter.NetworkCreateViewHolder>
{
    public DiscoveryCardNetworkCreatePopulator(DiscoveryCardAdapter adapter, MBFragment fragment, DiscoveryCardAdapter.NetworkCreateViewHolder holder)
    {
        super(adapter, fragment, holder);
    }

    public void populate()
    {
        ViewHelper.showViews(mHolder.discoveryMoreLayout);

        mHolder.discoveryMoreTextView.setText(StringUtil.getString(R.string.create_network));
        // The listener is set again on each populate, so a recycled holder always ends up with
        // this create-network action.
        mHolder.discoveryMoreLayout.setOnClickListener(v -> openCreateNetwork(v));
    }

    private static void openCreateNetwork(View v)
    {
        OnboardingManager.getInstance().beginCreateNewNetwork();
    }
}
