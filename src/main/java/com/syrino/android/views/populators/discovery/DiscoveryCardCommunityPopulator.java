/*
 * Binds a CommunityData to the network view holder given at construction. It wraps the community
 * in one SpaceInfo for the privacy badge, logo, title and background colour, hands the bottom part
 * and the tap handling to the base populator, then sets the texts and colours. Each view it sets
 * directly is set or removed on every call, so a recycled holder keeps nothing from the community
 * it showed before.
 */
package com.syrino.android.views.populators.discovery;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.adapters.DiscoveryCardAdapter.NetworkViewHolder;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.utils.ViewHelper;

/**
 * Fills a community (network) card with privacy badge, logo, title, subtitle and the community's
 * colour; a tap joins the community.
 */
public class DiscoveryCardCommunityPopulator extends DiscoveryCardBasePopulator<NetworkViewHolder>
{
    public DiscoveryCardCommunityPopulator(DiscoveryCardAdapter adapter, MBFragment fragment, NetworkViewHolder holder)
    {
        super(adapter, fragment, holder);
    }

    public void populate(CommunityData community)
    {
        // One SpaceInfo serves the badge, logo, title and colour below, so they all read the same
        // community.
        SpaceInfo spaceInfo = new SpaceInfo(community);

        populateBottom(community);
        // The layout and both text views are passed to setClickHandler with the community, so the
        // same handler is attached to each of them.
        setClickHandler(community, mHolder.communityLayout, mHolder.communityTitleTextView, mHolder.communitySubtitleTextView);

        // A community without a privacy badge has it removed, so a reused holder shows no stale
        // badge.
        BadgeModel badgeModel = BadgeModel.createPrivacyBadge(spaceInfo, true);
        if (badgeModel != null)
        {
            mHolder.communityPrivacyBadge.setBadgeModel(badgeModel);
            ViewHelper.showViews(mHolder.communityPrivacyBadge);
        }
        else
        {
            ViewHelper.removeViews(mHolder.communityPrivacyBadge);
        }

        mHolder.communityLogo.load(spaceInfo.getAvatarUrl());
        mHolder.communityTitleTextView.setText(spaceInfo.getSpaceTitle());
        mHolder.communitySubtitleTextView.setText(community.subtitle);

        // The layout's background drawable is painted with the space's colour, and the texts are
        // set to white and translucent white to stand on it, whatever colours the holder had
        // before.
        ColorPainter.paintColor(mHolder.communityLayout.getBackground(), spaceInfo.getBgColor());
        mHolder.communityTitleTextView.setTextColor(ViewHelper.getColor(R.color.white));
        mHolder.communitySubtitleTextView.setTextColor(ViewHelper.getColor(R.color.white_alpha80));
    }
}
