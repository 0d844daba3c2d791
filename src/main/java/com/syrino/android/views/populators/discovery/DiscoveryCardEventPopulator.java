/*
 * Fills an event card from a post. It wires the click targets, the date tile, the HTML title and
 * the date/time label, colouring the label by the user's RSVP response. The RSVP button is shown
 * only when RSVP is enabled and the event has not started; its text and background then follow the
 * response.
 */
package com.syrino.android.views.populators.discovery;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.adapters.DiscoveryCardAdapter.EventViewHolder;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

public class DiscoveryCardEventPopulator extends DiscoveryCardBasePopulator<EventViewHolder>
{
    public DiscoveryCardEventPopulator(DiscoveryCardAdapter adapter, MBFragment fragment, EventViewHolder holder)
    {
        super(adapter, fragment, holder);
    }

    public void populate(Post post)
    {
        // The card, the title, the button and the button text all open the post. The RSVP button
        // therefore opens the post rather than responding directly.
        setClickHandler(post, mHolder.eventLayout, mHolder.eventText, mHolder.eventButton, mHolder.eventButtonText);

        mHolder.eventDateTile.populateFromModel(post.getEvent().getDateTileModel(false));

        mHolder.eventText.setTextAsHtml(post.postData.title);
        mHolder.eventDateTimeLabel.setText(post.getEvent().getEventDateAndTime());

        // StringUtils.equals accepts null. Only "no" greys the label; any other response,
        // including null, uses the community's secondary colour.
        if (StringUtils.equals(post.getEvent().getResponse(), "no"))
        {
            mHolder.eventDateTimeLabel.setTextColor(ViewHelper.getColor(R.color.grey_5));
        }
        else
        {
            mHolder.eventDateTimeLabel.setTextColor(Community.current().getSecondaryColor());
        }

        // Remove button if RSVP is not enabled or event has already started
        if (!post.getEvent().isRsvpEnabled() || post.getEvent().hasStarted())
        {
            ViewHelper.removeViews(mHolder.eventButton);
        }
        else
        {
            ViewHelper.showViews(mHolder.eventButton);
            // A default text colour is set first because the yes, maybe and no cases keep it. Only
            // the fallback case overrides it.
            mHolder.eventButtonText.setTextColor(ViewHelper.getColor(R.color.grey_7));

            // A switch on a String throws a NullPointerException for null, so this branch needs a
            // non-null response.
            switch(post.getEvent().getResponse())
            {
                case "yes":
                    mHolder.eventButtonText.setText(StringUtil.getString(R.string.going));
                    // "yes" and "maybe" differ only in label. Both paint the background with the
                    // community's secondary colour value, through paintColor instead of a resource
                    // id.
                    ColorPainter.paintColor(mHolder.eventButton.getBackground(), Community.current().getSecondaryColor());
                    break;
                case "maybe":
                    mHolder.eventButtonText.setText(StringUtil.getString(R.string.maybe));
                    ColorPainter.paintColor(mHolder.eventButton.getBackground(), Community.current().getSecondaryColor());
                    break;
                case "no":
                    mHolder.eventButtonText.setText(StringUtil.getString(R.string.not_going));
                    ColorPainter.paint(mHolder.eventButton.getBackground(), R.color.grey_5);
                    break;
                // Any other value, for example an empty string, shows the RSVP label with inverted
                // greys: grey_5 text on a grey_7 background.
                default:
                    mHolder.eventButtonText.setText(StringUtil.getString(R.string.rsvp));
                    mHolder.eventButtonText.setTextColor(ViewHelper.getColor(R.color.grey_5));
                    ColorPainter.paint(mHolder.eventButton.getBackground(), R.color.grey_7);
            }
        }
    }
}
