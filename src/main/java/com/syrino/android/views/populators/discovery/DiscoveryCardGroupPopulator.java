/*
 * Fills a group (circle) card. It sets up the bottom bar and click targets through the base class,
 * shows or removes the privacy badge, then sets the logo, title and subtitle. The background is
 * painted with the circle's own colour when it has one, and grey otherwise.
 */
package com.syrino.android.views.populators.discovery;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.adapters.DiscoveryCardAdapter.GroupViewHolder;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

public class DiscoveryCardGroupPopulator extends DiscoveryCardBasePopulator<GroupViewHolder>
{
    public DiscoveryCardGroupPopulator(DiscoveryCardAdapter adapter, MBFragment fragment, GroupViewHolder holder)
    {
        super(adapter, fragment, holder);
    }

    public void populate(CircleData circle)
    {
        populateBottom(circle);
        // The card area, the title and the subtitle all share one listener, which requests access
        // to the circle.
        setClickHandler(circle, mHolder.circleLayout, mHolder.groupTitleTextView, mHolder.groupSubtitleTextView);

        // createPrivacyBadge can return null. In that case the badge view is removed, so a
        // recycled holder does not show a stale badge.
        BadgeModel badgeModel = BadgeModel.createPrivacyBadge(new SpaceInfo(circle), true);
        if (badgeModel != null)
        {
            mHolder.groupPrivacyBadge.setBadgeModel(badgeModel);
            ViewHelper.showViews(mHolder.groupPrivacyBadge);
        }
        else
        {
            ViewHelper.removeViews(mHolder.groupPrivacyBadge);
        }

        mHolder.groupLogo.load(circle.avatarImageUrl);
        mHolder.groupTitleTextView.setText(circle.name);
        mHolder.groupSubtitleTextView.setText(circle.subtitle);

        // A blank colour (null, empty or only whitespace) falls back to a grey_2 background.
        // Otherwise the circle's colour string is painted directly. The text colours are the same
        // in both branches.
        if (StringUtils.isBlank(circle.color))
        {
            ColorPainter.paint(mHolder.circleLayout.getBackground(), R.color.grey_2);
            mHolder.groupTitleTextView.setTextColor(ViewHelper.getColor(R.color.white));
            mHolder.groupSubtitleTextView.setTextColor(ViewHelper.getColor(R.color.white_alpha80));
        }
        else
        {
            ColorPainter.paint(mHolder.circleLayout.getBackground(), circle.color);
            mHolder.groupTitleTextView.setTextColor(ViewHelper.getColor(R.color.white));
            mHolder.groupSubtitleTextView.setTextColor(ViewHelper.getColor(R.color.white_alpha80));
        }
    }
}
