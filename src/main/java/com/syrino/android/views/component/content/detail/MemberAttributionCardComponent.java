/*
 * Shows a member card from a MemberAttributionCardModel: avatar, name, segment, an optional bio,
 * and an optional row with a follow button and a hello button. Tapping follow flips the model's
 * following flag at once and re-renders, then asks NetworkPresenter to follow or unfollow the
 * member. Every success or failure callback resyncs the flag from User.current() and re-renders.
 * The hello button opens a MessageFragment for the member. onRenderLayout paints both buttons in
 * the style colour and gives the follow button its look from the model's following flag.
 */
package com.syrino.android.views.component.content.detail;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.content.detail.MemberAttributionCardModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.fragments.MessageFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomButton;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MemberAttributionCardComponent extends BaseComponent<MemberAttributionCardComponent, MemberAttributionCardModel>
{
    /*************************************************************************************************
     * Constants
     *************************************************************************************************/

    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        /**
         * There are only the values 1 and 2; any other value matches no case in onRenderLayout and
         * leaves the buttons unpainted.
         */
        int COLOR_COMMUNITY = 1;
        int COLOR_SPACE = 2;
    }

    private MemberAttributionCardModel memberModel;

    @Style private int style = Style.COLOR_COMMUNITY;
    /**
     * True while a follow or unfollow request is in flight, so repeated taps before the callback
     * start no second request.
     */
    private boolean requestPending;

    @BindView(R.id.avatar_placeholder) AsyncCircularImageView mAvatarPlaceholder;
    @BindView(R.id.avatar_image)       AsyncCircularImageView mAvatarImage;
    @BindView(R.id.name_text)          CustomTextView         mNameTextView;
    @BindView(R.id.segment_text)       CustomTextView         mSegmentTextView;
    @BindView(R.id.bio_text)           CustomTextView         mBioTextView;
    @BindView(R.id.action_layout)      LinearLayout           mActionLayout;
    @BindView(R.id.follow_button)      CustomButton           mFollowButton;
    @BindView(R.id.hello_button)       CustomButton           mHelloButton;

    public MemberAttributionCardComponent(MemberAttributionCardModel model)
    {
        super(model);
        memberModel = model;
        style = Style.COLOR_COMMUNITY;
    }

    public MemberAttributionCardComponent setStyle(@Style int style)
    {
        this.style = style;
        return this;
    }

    /*************************************************************************************************
     * Component Lifecycle
     *************************************************************************************************/

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_member_attribution_card;
    }

    @Override
    protected void onInitializeLayout(View layout)
    {
        ViewHelper.setOnClickToViews(this::onFollowClicked, mFollowButton);
        ViewHelper.setOnClickToViews(this::handleRootClick, mHelloButton);
    }

    private void onFollowClicked(View v)
    {
        registerHandlers();
    }

    private void handleRootClick(View view)
    {
        openMessage();
    }

    /*************************************************************************************************
     * Render
     *************************************************************************************************/

    @Override
    protected void onRenderLayout()
    {
        // paintButtons reads isFollowing(), so this has to run again whenever the following flag
        // changes.
        switch (style)
        {
            case Style.COLOR_COMMUNITY:
                paintButtons(Community.current().getSecondaryColor());
                break;
            case Style.COLOR_SPACE:
                paintButtons(getCustomColor());
                break;
        }
    }

    @Override
    protected void onPopulateView()
    {
        // Without an avatar URL nothing is loaded, and mAvatarImage keeps whatever it showed
        // before.
        if (memberModel.hasAvatarUrl())
        {
            mAvatarImage.load(memberModel.getAvatarUrl());
        }

        mNameTextView.setText(memberModel.getName());
        mSegmentTextView.setText(memberModel.getSegment());

        ViewHelper.toggleViews(memberModel.hasBio(), mBioTextView);
        mBioTextView.setText(memberModel.getBio());

        ViewHelper.toggleViews(memberModel.hasActions(), mActionLayout);
        // Sets the same label that paintButtons sets, so the text matches the flag after
        // populating as well as after rendering.
        if (memberModel.hasActions())
        {
            if (memberModel.isFollowing())
            {
                mFollowButton.setText(StringUtil.getString(R.string.following));
            }
            else
            {
                mFollowButton.setText(StringUtil.getString(R.string.follow));
            }
        }
    }

    /*************************************************************************************************
     * Network
     *************************************************************************************************/

    private void registerHandlers()
    {
        // Taps are ignored until notifyRenderComplete clears the pending flag.
        if (requestPending)
        {
            return;
        }
        requestPending = true;
        // Optimistic update: the button flips before the network call, e.g. a member not yet
        // followed shows Following at once.
        memberModel.setFollowing(!User.current().hasFollowedMember(memberModel.getMemberObject()));
        renderAndPopulate();

        MemberData member = memberModel.getMemberObject();

        // The request is chosen from User.current(), the same state the optimistic flag was
        // inverted from, so a followed member is unfollowed and an unfollowed one is followed.
        if (User.current().hasFollowedMember(member))
            NetworkPresenter.unFollowUser(FragmentNavigator.getCurrentFragment(), member.id, this::onUnfollowSucceeded, this::onUnfollowFailed);
        else
            NetworkPresenter.followUser(FragmentNavigator.getCurrentFragment(), member.id, this::onFollowSucceeded, this::onFollowFailed);
    }

    /**
     * Successes and failures all end the same way, and the CommandError of a failure is not read.
     */
    private void onUnfollowSucceeded()
    {
        notifyRenderComplete();
    }

    private void onUnfollowFailed(CommandError commandError)
    {
        notifyRenderComplete();
    }

    private void onFollowSucceeded()
    {
        notifyRenderComplete();
    }

    private void onFollowFailed(CommandError commandError)
    {
        notifyRenderComplete();
    }

    private void notifyRenderComplete()
    {
        // Re-reads User.current() instead of keeping the optimistic value, so after a failure the
        // button shows whatever that state still reports. The pending flag is cleared only after
        // the re-render.
        memberModel.setFollowing(User.current().hasFollowedMember(memberModel.getMemberObject()));
        renderAndPopulate();
        requestPending = false;
    }

    /*************************************************************************************************
     * Navigation
     *************************************************************************************************/

    private void openMessage()
    {
        FragmentNavigator.showFragment(MessageFragment.create(memberModel.getMemberObject()));
    }

    /*************************************************************************************************
     * Style
     *************************************************************************************************/

    private void paintButtons(int color)
    {
        // Following: filled rounded drawable in the style colour with white text. Not following:
        // outlined drawable with a white fill, a 1dp stroke and text in the style colour. The
        // stroke call casts the background to GradientDrawable.
        if (memberModel.isFollowing())
        {
            mFollowButton.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp_fill));
            ColorPainter.paintColor(mFollowButton.getBackground(), color);
            mFollowButton.setText(StringUtil.getString(R.string.following));
            mFollowButton.setTextColor(ViewHelper.getColor(R.color.white));
        }
        else
        {
            mFollowButton.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp));
            ColorPainter.paint(mFollowButton.getBackground(), R.color.white);
            ColorPainter.paintStrokeColor((GradientDrawable) mFollowButton.getBackground(), R.dimen.pixel_1dp, color);
            mFollowButton.setText(StringUtil.getString(R.string.follow));
            mFollowButton.setTextColor(color);
        }

        // The hello button is always outlined in the style colour on white, whatever the follow
        // state.
        ColorPainter.paint(mHelloButton.getBackground(), R.color.white);
        ColorPainter.paintStrokeColor((GradientDrawable) mHelloButton.getBackground(), R.dimen.pixel_1dp, color);
        mHelloButton.setTextColor(color);
    }
}
