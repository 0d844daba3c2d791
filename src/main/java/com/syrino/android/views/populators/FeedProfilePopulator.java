/*
 * Fills a parent layout with the member credit for a feed card, either as a title row at the top
 * of the card or as a member card under an article. Both populate paths make the layout visible,
 * store the card and a new FeedCardModel in the inherited fields, build a component, attach it to
 * the parent with the fragment's inflater and render it. Taps go through FragmentNavigator to a
 * member profile or to a feed for the member's segment. getColorId reads the card stored by the
 * last populate call, so one of those must run first.
 */
package com.syrino.android.views.populators;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.models.component.content.detail.MemberAttributionCardModel;
import com.syrino.android.models.component.content.shared.AttributionTitleModel;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.views.component.content.detail.MemberAttributionCardComponent;
import com.syrino.android.views.component.content.shared.AttributionTitleComponent;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class FeedProfilePopulator extends BaseFeedPopulator
{
    public FeedProfilePopulator(LinearLayout parentLayout)
    {
        mParentLayout = parentLayout;
    }

    /**
     * Populates the attribution title at the top of a feed card. The index selects the style
     * and which click listeners are attached.
     */
    public void populateTop(MBFragment fragment, FeedCard card, int index)
    {
        show();

        mCard = card;

        mFeedCardModel = new FeedCardModel(mCard, fragment);

        // The parent's layout params are replaced on every call: wrap content, a top margin of
        // pixel_15dp, placed below action_textview; the BELOW rule only takes effect when the
        // parent's container is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, ViewHelper.getDimen(R.dimen.pixel_15dp), 0, 0);
        params.addRule(RelativeLayout.BELOW, R.id.action_textview);
        mParentLayout.setLayoutParams(params);
        // Article and event posts are dark only at index 0 with an image, so an article with an
        // image at index 1 is light; other post types take the card's own dark flag whatever the
        // index.
        boolean darkBackground;
        if (mCard.getPost().isAnyOfTypes("article", "event")) {
            darkBackground = index == 0 && mCard.isImageAvailable();
        } else {
            darkBackground = mCard.hasDarkBackground();
        }

        MemberData attributedUser = mCard.getAttributedUser();
        AttributionTitleModel titleModel = AttributionTitleModel.createFromCard(card);

        AttributionTitleComponent component = new AttributionTitleComponent(titleModel)
            .setOnClickListener(v -> onAttributionClicked(index, card, attributedUser, v));
        component.attachRootView(mParentLayout, fragment.getLayoutInflater());

        // The subtitle opens the member's segment feed only at index 1, and never for course
        // lessons.
        if (!mCard.isCourseLesson() && index == 1) {
            component.setOnSubtitleClickListener(v -> openSubtitleFeed(attributedUser, v));
        }

        // Index 1 gives style 2 on light and 3 on dark; any other index gives 0 or 1. For example,
        // an article at index 0 with an image is dark, so it gets style 1.
        if (index == 1) {
            if (darkBackground) {
                component.setStyle(3);
            } else {
                component.setStyle(2);
            }
        } else {
            if (darkBackground) {
                component.setStyle(1);
            } else {
                component.setStyle(0);
            }
        }

        component.renderAndPopulate();
    }

    /**
     * The analytics event is sent only when index is not 2 and the card allows content clicks, but
     * the profile opens in every case.
     */
    private static void onAttributionClicked(int index, FeedCard card, MemberData attributedUser, AttributionTitleComponent component)
    {
        if (index != 2 && card.isContentClickEnabled()) {
            Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "post_creator_profile");
        }
        Timber.d("Launching Member Profile %s", attributedUser.id);
        FragmentNavigator.showFragment(ProfileFragment.createForUser(attributedUser.id));
    }

    /**
     * Wraps the member's segment in a SpaceInfo and opens a filtered feed for it.
     */
    private static void openSubtitleFeed(MemberData attributedUser, AttributionTitleComponent component)
    {
        FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(new SpaceInfo(attributedUser.segment)));
    }

    @Override
    public int getColorId()
    {
        // Dark cards and article posts use grey_6, all others grey_4.
        return mCard.hasDarkBackground() || mCard.getPost().isType("article")
            ? R.color.grey_6
            : R.color.grey_4;
    }

    public void populateForArticleBottom(MBFragment fragment, FeedCard card)
    {
        show();

        mCard = card;

        mFeedCardModel = new FeedCardModel(mCard, fragment);

        MemberData attributedUser;

        // Course lessons credit the post's attributed user, other posts its creator, and the
        // profile link follows the same member.
        if (mCard.isCourseLesson()) {
            attributedUser = mCard.feedData.post.attributedUser;
        } else {
            attributedUser = mCard.feedData.post.creator;
        }

        MemberAttributionCardModel attributionCardModel = MemberAttributionCardModel.createFromMember(attributedUser);

        // course lessons show the instructor silo name as the segment
        if (card.isCourseLesson()) {
            attributionCardModel.setSegment(CourseHelper.getInstructorSiloName(mCard.getCourseId(), StringUtil.SiloPart.SINGULAR));
        }

        MemberAttributionCardComponent component = new MemberAttributionCardComponent(attributionCardModel)
            .setOnClickListener(view -> openMemberProfile(attributedUser, view));
        component.attachRootView(mParentLayout, fragment.getLayoutInflater());

        // Course lessons tint the card with the space info of the current course state for the
        // card's space id; this is set after attaching and before rendering.
        if (card.isCourseLesson()) {
            component.setSpaceColor(AppModel.getInstance().getCurrentCourseState(card.getSpaceId()).getSpaceInfo());
        }

        component.renderAndPopulate();
    }

    private static void openMemberProfile(MemberData attributedUser, MemberAttributionCardComponent component)
    {
        Timber.d("Launching Member Profile %s", attributedUser.id);
        FragmentNavigator.showFragment(ProfileFragment.createForUser(attributedUser.id));
    }

    @Override
    public void show()
    {
        ViewHelper.showViews(mParentLayout);
    }

    @Override
    public void hide()
    {
        // Hiding hands the parent layout to ViewHelper.removeViews, the counterpart of showViews
        // in show.
        ViewHelper.removeViews(mParentLayout);
    }
}
