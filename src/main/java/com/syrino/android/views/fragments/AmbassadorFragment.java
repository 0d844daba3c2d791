/*
 * Shows the current user's ambassador status in the current community. It draws a coloured header
 * with a medal and either level progress or the program description, an optional expandable
 * rewards message, referral counts, and a referral link to copy or share. onCreateView renders at
 * once from the user data already held, then refreshes the user and renders again when the refresh
 * succeeds. readUserLevels must run before each render, because it sets user, currentLevel,
 * nextLevel and ambassadorColor, which every render step reads. Each render also requests the
 * referral link and swaps it into the link text when it arrives.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.AmbassadorLevel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.AmbassadorProgramData;
import com.syrino.android.models.json.data.ReferralLinkData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.ExternalServiceHelper;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@PopupNavigation
public class AmbassadorFragment extends MBFragment
{
    /**
     * Static, so the colour is resolved once for the class and only used as the starting value of
     * ambassadorColor.
     */
    private static final int defaultColor = ViewHelper.getColor(R.color.color_12);

    private AmbassadorLevel currentLevel;
    private AmbassadorLevel nextLevel;
    private FixedTitleHeaderComponent headerComponent;
    /**
     * Starts as the user's stored link and is replaced by the network result; copy and share use
     * whichever value is current.
     */
    private String referralLink;
    private User user;
    private Community community;
    private View rootView;
    /**
     * Replaced by readUserLevels before the first render.
     */
    private int ambassadorColor = defaultColor;
    /**
     * Toggle state for the rewards subtitle; re-renders do not reset it.
     */
    private boolean rewardsExpanded = false;
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);

    @BindView(R.id.top_bar_layout)
    RelativeLayout mTopBarLayout;

    @BindView(R.id.header_layout)
    LinearLayout mHeaderLayout;
    @BindView(R.id.header_progress)
    ProgressBar mHeaderProgress;
    @BindView(R.id.header_medal)
    AsyncImageView mMedalImage;
    @BindView(R.id.header_title)
    CustomTextView mHeaderTitle;
    @BindView(R.id.header_subtitle)
    CustomTextView mHeaderSubtitle;

    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.rewards_layout)
    LinearLayout mRewardsLayout;
    @BindView(R.id.rewards_collapsed_layout)
    LinearLayout mRewardsCollapsedLayout;
    @BindView(R.id.rewards_icon)
    ImageView mRewardsIcon;
    @BindView(R.id.rewards_title)
    CustomTextView mRewardsTitle;
    @BindView(R.id.rewards_subtitle)
    CustomTextView mRewardsSubtitle;

    @BindView(R.id.member_info_layout)
    ConstraintLayout mMemberInfoLayout;
    @BindView(R.id.referred_members_count_text_view)
    CustomTextView mReferredMembersCountTextView;
    @BindView(R.id.referred_members_text_view)
    CustomTextView mReferredMembersTextView;

    @BindView(R.id.members_to_next_level_count_text_view)
    CustomTextView mMembersToNextLevelCountTextView;
    @BindView(R.id.members_to_next_level_text_view)
    CustomTextView mMembersToNextLevelTextView;

    @BindView(R.id.ambassador_code_layout)
    LinearLayout mAmbassadorCodeLayout;
    @BindView(R.id.ambassador_code_title)
    CustomTextView mAmbassadorCodeTitle;
    @BindView(R.id.ambassador_code_subtitle)
    CustomTextView mAmbassadorCodeSubtitle;
    @BindView(R.id.ambassador_code_link_layout)
    LinearLayout mAmbassadorCodeLinkLayout;
    @BindView(R.id.ambassador_code_link)
    CustomTextView mAmbassadorCodeLink;
    @BindView(R.id.ambassador_code_link_copy_button)
    CustomTextView mAmbassadorCodeLinkCopyButton;

    @BindView(R.id.share_title)
    CustomTextView mShareTitle;
    @BindView(R.id.share_button)
    CustomTextView mShareButton;

    @OnClick(R.id.ambassador_code_link_copy_button)
    protected void copyToClipboard()
    {
        // Copies whatever referralLink holds at tap time, which may still be the stored link if
        // the network fetch has not returned.
        MBApplication.getMainActivity().setClipboardText("", referralLink, true);
    }

    @OnClick(R.id.share_button)
    protected void invite()
    {
        ExternalServiceHelper.share(this, referralLink);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.ambassador_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // Must be set before readUserLevels, which reads it for non-ambassadors.
        community = Community.current();
        readUserLevels();

        // The refresh is asynchronous, so the render on the next line uses the user data already
        // cached. If the refresh fails, the error is only logged and that first render stays.
        User.current().refresh(this, this::onUserRefreshed, AmbassadorFragment::onUserFetchFailed);
        deliverPendingResults();

        return rootView;
    }

    private void readUserLevels()
    {
        user = User.current();

        currentLevel = user.getCurrentAmbassadorLevel();
        nextLevel = user.getNextAmbassadorLevel();

        // Ambassadors take their current level's background colour. Everyone else gets the
        // community's ambassador colour, with white passed to getAmbassadorColor.
        if (user.isAmbassador())
        {
            ambassadorColor = currentLevel.getBackgroundColor();
        }
        else
        {
            ambassadorColor = community.getAmbassadorColor(ViewHelper.getColor(R.color.white));
        }
    }

    private void onUserRefreshed()
    {
        // Re-reads from User.current(), so level changes from the refresh reach every render step.
        readUserLevels();
        deliverPendingResults();
    }

    private static void onUserFetchFailed(CommandError error)
    {
        Timber.d("Failed to fetch user. Error: %s", error.getMessage());
    }

    @Override
    public boolean canScrollUp()
    {
        // A direction of -1 asks whether content remains above; +1 in canScrollDown asks about
        // content below.
        return mScrollView.canScrollVertically(-1);
    }

    @Override
    public boolean canScrollDown()
    {
        return mScrollView.canScrollVertically(+1);
    }

    private void deliverPendingResults()
    {
        // Every step reads the fields set by readUserLevels, so this runs only after that call in
        // both onCreateView and onUserRefreshed.
        runCachedUIActions();
        updateViewNow();
        updateRewards();
        updateReferralStats();
        setupAmbassadorCode();
    }

    private void runCachedUIActions()
    {
        headerModel.setTitle(buildTitle());
        // A new header component is built on every render so the title and ambassador background
        // follow the latest level.
        headerComponent = new FixedTitleHeaderComponent(headerModel);
        headerComponent.setStyle(204)
                       .setBackgroundAmbassadorColor(currentLevel, user.isAmbassador());

        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);
    }

    private void updateViewNow()
    {
        // Shown only for ambassadors here; updateRewards runs next and removes the layout again
        // when the host message is blank.
        ViewHelper.toggleViews(user.isAmbassador(), mRewardsLayout);
        mHeaderLayout.setBackgroundColor(ambassadorColor);

        if (user.isAmbassador())
        {
            mMedalImage.load(currentLevel.getMedalImageUrl(), R.color.transparent);

            // The bar shows only when a next level exists and no new-level notice is pending. For
            // example, a top-level ambassador with nextLevel null gets no bar.
            ViewHelper.toggleViews(!user.hasReachedNewAmbassadorLevel() && nextLevel != null, mHeaderProgress);
            ViewHelper.toggleViews(user.hasReachedNewAmbassadorLevel(), mHeaderSubtitle);

            // When a new level is pending, the title becomes the congratulation message and the
            // subtitle becomes a clickable Got it label.
            if (user.hasReachedNewAmbassadorLevel())
            {
                mHeaderTitle.setTextAppearance(R.style.TextStyle2_WhiteAlpha80_Regular_Center);
                mHeaderTitle.setAllCaps(false);
                mHeaderTitle.setText(user.getAmbassadorCongratsMessage());

                mHeaderSubtitle.setTextAppearance(R.style.TextStyle3_White_Bold_Center_AllCaps);
                mHeaderSubtitle.setText(StringUtil.getString(R.string.got_it));
                mHeaderSubtitle.setOnClickListener(this::onGotItClicked);
            }
            else
            {
                mHeaderTitle.setTextAppearance(R.style.TextStyle2_White_Bold_Center_AllCaps);
                mHeaderTitle.setText(currentLevel.getName().toUpperCase());
                mHeaderProgress.setProgress(user.getNextAmbassadorLevelProgress());
            }
        }
        else
        {
            ViewHelper.removeViews(mHeaderProgress);
            ViewHelper.showViews(mHeaderSubtitle);

            AmbassadorProgramData program = community.getData().ambassadorProgram;

            mMedalImage.load(Community.current().getAmbassadorImageUrl(), R.color.transparent);

            mHeaderTitle.setTextAppearance(R.style.TextStyle2_White_Bold_Center);
            mHeaderTitle.setAllCaps(false);
            mHeaderTitle.setText(program.title);

            mHeaderSubtitle.setTextAppearance(R.style.TextStyle3_White_Alpha60_Medium_Center);
            mHeaderSubtitle.setText(program.description);
        }
    }

    private void onGotItClicked(View view)
    {
        Timber.d("Got It button clicked");
        // The change is confirmed locally and the screen re-renders before the commit, so the
        // header leaves the new-level state at once. A failed commit only shows an error dialog;
        // the local confirmation stays.
        user.confirmNewAmbassadorLevelReached();
        deliverPendingResults();
        // The commit is tied to whichever fragment is current at click time, and its callbacks are
        // static, so they do not touch this fragment's views.
        User.current().commitChanges(FragmentNavigator.getCurrentFragment(),
                                     AmbassadorFragment::onCommitSucceeded,
                                     AmbassadorFragment::onCommitFailed);
    }

    private static void onCommitSucceeded()
    {
        Timber.d("Successfully committed Ambassador changes");
    }

    private static void onCommitFailed(CommandError error)
    {
        Timber.e("Failed to commit Ambassador changes: %s", error.getMessage());
        DialogHelper.showErrorDialog(error);
    }

    private void updateRewards()
    {
        // Needs both a non-blank host message and ambassador status; otherwise the rewards section
        // is removed.
        if (StringUtils.isNotBlank(user.getAmbassadorHostMessage()) && user.isAmbassador())
        {
            ViewHelper.showViews(mRewardsLayout);
            mRewardsSubtitle.setText(user.getAmbassadorHostMessage());
            // Taps on the collapsed row flip the subtitle through toggleRewards.
            mRewardsCollapsedLayout.setOnClickListener(this::toggleRewards);
        }
        else
        {
            ViewHelper.removeViews(mRewardsLayout);
        }
    }

    private void toggleRewards(View view)
    {
        // rewardsExpanded starts false, so the first tap shows the subtitle and points the arrow
        // up, and the next tap removes it again.
        if (rewardsExpanded)
        {
            rewardsExpanded = false;

            ViewHelper.removeViews(mRewardsSubtitle);
            mRewardsIcon.setImageResource(R.drawable.arrow_tip_down_16);
        }
        else
        {
            rewardsExpanded = true;

            ViewHelper.showViews(mRewardsSubtitle);
            mRewardsIcon.setImageResource(R.drawable.arrow_tip_up_16);
        }
    }

    private void updateReferralStats()
    {
        mReferredMembersCountTextView.setTextColor(ambassadorColor);
        // The count is drawn in the ambassador colour and is tappable. The plural template below
        // picks its wording from the same count.
        mReferredMembersCountTextView.setText(StringUtil.minifyNumber(user.getReferralCount()));
        mReferredMembersCountTextView.setOnClickListener(this::onReferredMembersClicked);
        mReferredMembersTextView.setText(StringUtil.getPluralTemplate(R.plurals.member_joined_title,
                                                                      user.getReferralCount()));

        // A null nextLevel means there is no higher level, so the count slot shows a party popper
        // emoji and a top-level message instead of a number.
        if (nextLevel != null)
        {
            mMembersToNextLevelCountTextView.setTextAppearance(R.style.AmbassadorMemberCount);
            mMembersToNextLevelCountTextView.setTextColor(ambassadorColor);
            mMembersToNextLevelCountTextView.setText(StringUtil.minifyNumber(user.getNextAmbassadorLevelUnlockCount()));
            mMembersToNextLevelTextView.setText(StringUtil.getStringTemplate(R.string.ambassador_next_level_template,
                                                                             nextLevel.getName()));
        }
        else
        {
            mMembersToNextLevelCountTextView.setTextAppearance(R.style.AmbassadorTopLevelEmojiStyle);
            mMembersToNextLevelCountTextView.setText(StringUtil.getStringTemplate(R.string.emoji_party_popper));
            mMembersToNextLevelTextView.setText(StringUtil.getString(R.string.ambassador_top_level));
        }
    }

    private void onReferredMembersClicked(View view)
    {
        FragmentNavigator.showFragment(GeneralMembersListFragment.forAssociation(user.getId(),
                                                                                 StringUtil.getString(R.string.members_you_referred),
                                                                                 3));
    }

    private void setupAmbassadorCode()
    {
        // The stored link is shown at once; onReferralLinkLoaded overwrites it if the request
        // succeeds.
        referralLink = user.getReferralLink();

        // Sent on every render, so the link is fetched again after each user refresh and each Got
        // it tap.
        NetworkPresenter.getReferralLink(this,
                                         Community.current().getId(),
                                         this::onReferralLinkLoaded,
                                         AmbassadorFragment::onReferralLinkFailed);

        mAmbassadorCodeTitle.setText(StringUtil.getStringTemplate(R.string.ambassador_code_title_template,
                                                                  user.getFirstName()));

        // The link box is painted white, while the copy and share buttons take the ambassador
        // colour.
        ColorPainter.paint(mAmbassadorCodeLinkLayout.getBackground(), R.color.white);
        mAmbassadorCodeSubtitle.setText(StringUtil.getStringTemplate(R.string.ambassador_share_prompt_template));
        mAmbassadorCodeLink.setText(referralLink);

        ColorPainter.paintColor(mAmbassadorCodeLinkCopyButton.getBackground(), ambassadorColor);
        ColorPainter.paintColor(mShareButton.getBackground(), ambassadorColor);
    }

    private void onReferralLinkLoaded(ReferralLinkData data)
    {
        referralLink = data.referralLink;
        mAmbassadorCodeLink.setText(referralLink);
    }

    private static void onReferralLinkFailed(CommandError error)
    {
        // Failure is only logged; the stored link stays in use.
        Timber.w(error);
    }

    private String buildTitle()
    {
        // Non-ambassadors get an empty title. A pending new level gives a welcome naming that
        // level, and otherwise the title is the rank string.
        if (!user.isAmbassador())
            return "";

        if (user.hasReachedNewAmbassadorLevel())
            return StringUtil.getStringTemplate(R.string.ambassador_welcome_template, currentLevel.getName());

        return StringUtil.getString(R.string.ambassador_rank);
    }
}
