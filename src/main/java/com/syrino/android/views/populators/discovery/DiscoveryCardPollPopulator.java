/*
 * Fills a discovery card for a poll post. Shared bottom and click wiring come from the base
 * populator. This class then picks an icon from the poll type, shows the post title and the
 * creator's name and avatar, and tints the card's background. A topic tag's colour is used for the
 * tint when one is set, and the community's secondary colour otherwise.
 */
package com.syrino.android.views.populators.discovery;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

public class DiscoveryCardPollPopulator extends DiscoveryCardBasePopulator<DiscoveryCardAdapter.PollViewHolder>
{
    public DiscoveryCardPollPopulator(DiscoveryCardAdapter adapter, MBFragment fragment, DiscoveryCardAdapter.PollViewHolder holder)
    {
        super(adapter, fragment, holder);
    }

    public void populate(Post post)
    {
        populateBottom(post);

        setClickHandler(post, mHolder.pollLayout, mHolder.pollTextView);

        // Only these three poll type strings set an image here. Any other value sets no icon in
        // this call.
        switch (post.getPollType()) {
            case "swipe":
                mHolder.pollIconImageView.setImageResource(R.drawable.poll_multichoice_circle_24);
                break;
            case "continuous":
                mHolder.pollIconImageView.setImageResource(R.drawable.poll_hotcold_circle_24);
                break;
            case "percentage":
                mHolder.pollIconImageView.setImageResource(R.drawable.poll_percent_circle_24);
                break;
        }
        // The grey tint is applied after the switch, so it covers whichever icon was set.
        ColorPainter.paint(mHolder.pollIconImageView, R.color.grey_7);

        // The title goes through the HTML text setter rather than plain setText.
        mHolder.pollTextView.setTextAsHtml(post.postData.title, true);
        mHolder.pollNameTextView.setText(MemberUtil.getFullName(post.postData.creator));

        mHolder.pollAvatarImageView.load(post.postData.creator.avatarUrl);
        mHolder.pollAvatarImageView.setBorderOverlay(true);

        // The 2dp border marks creators the current user follows. Width 0 hides the border for
        // everyone else, which also resets a recycled holder.
        if(User.current().hasFollowedMember(post.postData.creator))
        {
            mHolder.pollAvatarImageView.setBorderWidth(ViewHelper.getDimen(R.dimen.pixel_2dp));
        }
        else
        {
            mHolder.pollAvatarImageView.setBorderWidth(0);
        }

        // Only the tag named "Topic" can supply the card colour. A missing tag or a blank colour
        // string falls through to the community colour.
        Tag tag = post.getTag("Topic");
        if (tag != null && !StringUtils.isBlank(tag.tagData.color))
        {
            // paint gets the tag's colour string here, while the else branch hands paintColor the
            // community's colour value. The avatar border colour is the same white in both
            // branches.
            ColorPainter.paint(mHolder.pollLayout.getBackground(), tag.tagData.color);
            mHolder.pollAvatarImageView.setBorderColor(ViewHelper.getColor(R.color.white_alpha60));
        }
        else
        {
            ColorPainter.paintColor(mHolder.pollLayout.getBackground(), Community.current().getSecondaryColor());
            mHolder.pollAvatarImageView.setBorderColor(ViewHelper.getColor(R.color.white_alpha60));
        }
    }
}
