/*
 * Fills a discovery card for a topic. It shows the topic's name, colour bar, host-only badge and
 * image, plus a follow button in one of three states: hidden, following or follow. The state is
 * read from User.current() on each call. Tapping the button sends a follow or unfollow request
 * through NetworkPresenter. On success the card is populated again, but only if the holder still
 * carries the same TopicData object in the button's tag, so a holder that has since been rebound
 * to another topic is left alone. Errors are only logged.
 */
package com.syrino.android.views.populators.discovery;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class DiscoveryCardTopicPopulator extends DiscoveryCardBasePopulator<DiscoveryCardAdapter.TopicViewHolder>
{
    public DiscoveryCardTopicPopulator(DiscoveryCardAdapter adapter, MBFragment fragment, DiscoveryCardAdapter.TopicViewHolder holder)
    {
        super(adapter, fragment, holder);
    }

    public void populate(TopicData topicData)
    {
        populateBottom(topicData);

        setClickHandler(topicData, mHolder.topicLayout);

        //Set follow button
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ViewHelper.getDimen(R.dimen.pixel_3dp));
        // Blacklisting is checked before following, so a topic in both states shows "hidden". In
        // that state the listener is cleared, which leaves the button with no action.
        if(User.current().hasBlacklistedTopic(topicData.id))
        {
            mHolder.topicFollowButton.setText(StringUtil.getString(R.string.hidden));
            mHolder.topicFollowButton.setTextColor(ViewHelper.getColor(R.color.white));
            background.setColor(ViewHelper.getColor(R.color.grey_5));
            mHolder.topicFollowButton.setOnClickListener(null);
        }
        else if(User.current().hasFollowedTopic(topicData.id))
        {
            mHolder.topicFollowButton.setText(StringUtil.getString(R.string.following));
            mHolder.topicFollowButton.setTextColor(ViewHelper.getColor(R.color.grey_4));
            background.setColor(ViewHelper.getColor(R.color.grey_7));
            mHolder.topicFollowButton.setOnClickListener(v -> unfollowTopic(topicData, v));
        }
        else
        {
            mHolder.topicFollowButton.setText(StringUtil.getString(R.string.follow));
            mHolder.topicFollowButton.setTextColor(ViewHelper.getColor(R.color.grey_7));
            // A topic that is not followed gets an outline button: a 4-pixel stroke with no fill
            // colour, and a tap follows.
            background.setStroke(4, ViewHelper.getColor(R.color.grey_7));
            mHolder.topicFollowButton.setOnClickListener(v -> followTopic(topicData, v));
        }
        mHolder.topicFollowButton.setBackground(background);
        // The tag records which TopicData this holder was last populated with. refresh and
        // onFollowSuccess compare against it to drop results for a rebound holder.
        mHolder.topicFollowButton.setTag(topicData);

        mHolder.topicNameTextView.setText(topicData.name);

        // A null topic colour gives a black bar. A non-null string is parsed by
        // ViewHelper.parseColor.
        if (topicData.color != null)
        {
            ColorPainter.paintColor(mHolder.topicColorBar.getBackground(), ViewHelper.parseColor(topicData.color));
        }
        else
        {
            ColorPainter.paint(mHolder.topicColorBar.getBackground(), R.color.black);
        }

        //Set Host Only tag
        ViewHelper.toggleViews(topicData.isHostOnly(), mHolder.topicHostOnlyTag);
        if (topicData.isHostOnly())
        {
            mHolder.topicHostOnlyTag.setBadgeModel(BadgeModel.createHostOnlyBadge(new SpaceInfo(topicData), true));
        }

        // The same 194dp dimension is passed as both width and height, so the image path asks for
        // a square image.
        int swipeTopicDimensions = ViewHelper.getDimen(R.dimen.pixel_194dp);
        mHolder.topicImageView.load(ImgUtil.generateImagePath(topicData.imageUrl, swipeTopicDimensions, swipeTopicDimensions));
        mHolder.topicImageView.mutateBackground(true);
        // Only the first and third corner arguments get the 6dp radius, and the other two are set
        // to 0.
        mHolder.topicImageView.setCornerRadius(ViewHelper.getDimen(R.dimen.pixel_6dp), 0, ViewHelper.getDimen(R.dimen.pixel_6dp), 0);
        ColorPainter.paint(mHolder.topicImageTint.getBackground(), R.color.black_alpha50);
    }

    private void unfollowTopic(TopicData topicData, View view)
    {
        // Success re-runs populate with the same TopicData while the holder still shows it; the button state is read from
        // User.current(), not from topicData.
        NetworkPresenter.unfollowTopic(
                FragmentNavigator.getCurrentFragment(),
                topicData.id,
                () -> refresh(topicData),
                DiscoveryCardTopicPopulator::onUnfollowError);
    }

    private void refresh(TopicData topic)
    {
        // This is a reference check, not an id check. A new TopicData object for the same topic
        // also counts as a mismatch and skips the repopulate.
        if (mHolder.topicFollowButton.getTag() != topic)
        {
            return;
        }
        populate(topic);
    }

    private static void onUnfollowError(CommandError error)
    {
        // A failed unfollow is only logged, so the button keeps showing "following".
        Timber.d("Error with un-following topic " + error.getMessage());
    }

    private void followTopic(TopicData topicData, View view)
    {
        // The single topic id is wrapped in a one-element list because followTopics takes a list
        // of ids.
        NetworkPresenter.followTopics(
                FragmentNavigator.getCurrentFragment(),
                HackUtil.createList(new Long[]{topicData.id}),
                (result) -> onFollowSuccess(topicData, result),
                DiscoveryCardTopicPopulator::onFollowError);
    }

    private void onFollowSuccess(TopicData topicData, ListData result)
    {
        // The same identity guard as refresh. The ListData result is not read, and the new state
        // comes from User.current() inside populate.
        if (mHolder.topicFollowButton.getTag() != topicData)
        {
            return;
        }
        populate(topicData);
    }

    private static void onFollowError(CommandError error)
    {
        // A failed follow is only logged, so the button stays in its follow state.
        Timber.d("Error with following topic: %s", error.getMessage());
    }
}
