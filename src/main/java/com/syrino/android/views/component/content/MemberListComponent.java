/*
 * Shows one community member as a list row that starts collapsed and can expand in place to show
 * bio, course progress, location and follow/hello buttons. Both a root tap and an attribution tap
 * on a collapsed row go through notifyRenderComplete. That method fires the expand listener,
 * animates the detail layout open and sets the model's expanded flag. Once the row is expanded,
 * onPopulateView fills the detail views. Following is optimistic: toggleFollow flips the local
 * User state, re-renders and sends the request. The network callbacks then either clear the
 * followPending guard or revert the local state before clearing it.
 */
package com.syrino.android.views.component.content;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.content.MemberListModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.component.content.shared.AttributionTitleComponent;
import com.syrino.android.views.fragments.MessageFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.CustomButton;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.ProgressCircleView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class MemberListComponent extends BaseComponent<MemberListComponent, MemberListModel>
{
    @BindView(R.id.member_attribution)   LinearLayout mMemberAttributionLayout;
    @BindView(R.id.detail_layout)        LinearLayout mDetailLayout;
    @BindView(R.id.buttons_layout)       LinearLayout mButtonsLayout;
    @BindView(R.id.follow_button)        CustomButton mFollowButton;
    @BindView(R.id.hello_button)         CustomButton mHelloButton;
    @BindView(R.id.bio_textview)         CustomTextView mBioTextView;
    @BindView(R.id.course_progress)      ProgressCircleView mCourseProgressBar;
    @BindView(R.id.progress_textview)    CustomTextView mProgressTextView;
    @BindView(R.id.location_imageview)   ImageView mLocationImageView;
    @BindView(R.id.location_textview)    CustomTextView mLocationTextView;
    @BindView(com.syrino.techaviv.R.id.more_button) CustomTextView mMoreButton;
    @BindView(R.id.progress_bar)         ProgressBar mProgressBar;
    @BindView(R.id.content_layout)       LinearLayout mContentLayout;

    //region Member Fields
    private MemberListModel memberModel;
    /**
     * Created in onInitializeLayout and re-rendered on every populate, so onPopulateView depends
     * on initialization having run first.
     */
    private AttributionTitleComponent attributionComponent;
    /**
     * True while a follow or unfollow request is in flight; toggleFollow ignores taps until
     * finishFollowAction or handleCommandError clears it.
     */
    private boolean followPending;

    //endregion

    //region Constructor/Builder
    public MemberListComponent(MemberListModel model)
    {
        super(model);
        this.memberModel = model;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_member_list_item;
    }

    @Override
    protected void onRenderLayout()
    {
        // Not Used
    }

    //endregion

    //region Callback
    private MNConsumer<MemberListComponent> onExpandedListener;

    /**
     * The listener is called by notifyRenderComplete before the expand animation starts, while the
     * model still reports the row as collapsed; returns this for chaining.
     */
    public MemberListComponent setOnExpandedListener(MNConsumer<MemberListComponent> onExpandedListener)
    {
        this.onExpandedListener = onExpandedListener;
        return this;
    }

    //endregion

    //region Getters
    public View getContentLayout()
    {
        return mContentLayout;
    }

    public ProgressBar getProgressBar()
    {
        return mProgressBar;
    }

    //endregion

    //region Life Cycle
    @Override
    protected void onInitializeLayout(View view)
    {
        ColorPainter.paint(mContentLayout.getBackground(), R.color.white);
        ColorPainter.paint(mLocationImageView, R.color.grey_4);
        ColorPainter.paint(mMoreButton.getBackground(), R.color.grey_8);
        ColorPainter.paintLoadingProgressBar(mProgressBar, R.color.grey_7);

        // Attribution taps go through openProfileOrExpand, so the first tap on a collapsed row
        // expands it and a tap on an expanded row opens the profile.
        attributionComponent = new AttributionTitleComponent(memberModel.getMemberAttributionModel())
            .setStyle(4)
            .setOnClickListener(this::onAttributionClick);
        attributionComponent.attachRootView(mMemberAttributionLayout, getInflater());
    }

    private void onAttributionClick(AttributionTitleComponent component)
    {
        openProfileOrExpand();
    }

    @Override
    protected void onPopulateView()
    {
        MemberData member = memberModel.getMember();
        attributionComponent.renderAndPopulate();

        // A root tap only does something on a collapsed row; once the row is expanded,
        // handleRootClick ignores it.
        getRootView().setOnClickListener(this::handleRootClick);

        if (memberModel.isExpanded())
        {
            ViewHelper.showViews(mDetailLayout);

            // The bio view is shown only for a non-blank miniBio, but its text is set either way.
            ViewHelper.toggleViews(StringUtils.isNotBlank(member.miniBio), mBioTextView);
            mBioTextView.setText(member.miniBio);

            // The signed-in user's own row gets no buttons; every other member's row gets follow
            // and hello buttons styled from the current follow state.
            if (User.current().isSelf(memberModel.getMember()))
            {
                ViewHelper.removeViews(mButtonsLayout);
            }
            else
            {
                ViewHelper.showViews(mButtonsLayout);
                registerHandlers();

                mFollowButton.setOnClickListener(v -> toggleFollow(member, v));
                mHelloButton.setOnClickListener(v -> openMessage(member, v));
            }

            // A courseProgress of -1 hides both the progress circle and its text.
            ViewHelper.toggleViews(member.courseProgress != -1, mCourseProgressBar, mProgressTextView);

            StringBuilder progressText = new StringBuilder(StringUtil.getStringTemplate(R.string.member_progress_template, member.courseProgress));

            // The separator is added only when progress is shown and a location exists; for
            // example, progress 40 with a non-blank location gives the template text followed by "
            // •  ".
            if (member.courseProgress != -1 && StringUtils.isNotBlank(member.location))
            {
                progressText.append("  •  ");
            }

            mCourseProgressBar.setProgressColor(getCustomColor());
            mCourseProgressBar.setBackgroundColor(ViewHelper.getColor(R.color.grey_8));
            mCourseProgressBar.setProgress(member.courseProgress);
            mProgressTextView.setText(progressText);

            // Location views need both a non-blank location and the community's feature check for
            // 10 to pass.
            ViewHelper.toggleViews(StringUtils.isNotBlank(member.location) && Community.current().isFeatureEnabled(10), mLocationImageView, mLocationTextView);
            mLocationTextView.setText(member.location);
        }
        else
        {
            // Collapsed rows remove the detail layout; notifyRenderComplete animates it back in
            // when the row expands.
            ViewHelper.removeViews(mDetailLayout);
        }

        // The More button opens the profile whether or not the row is expanded.
        mMoreButton.setOnClickListener(v -> openProfile(member, v));
    }

    private void handleRootClick(View v)
    {
        if (!memberModel.isExpanded())
        {
            notifyRenderComplete();
        }
    }

    //endregion

    //region Follow/Unfollow
    private void toggleFollow(MemberData member, View v)
    {
        // Drops repeat taps while a request is still pending.
        if (followPending) return;

        followPending = true;

        // The local follow state is flipped and re-rendered before the request, so the button
        // label changes at once; the error callbacks flip it back if the server call fails.
        if (User.current().hasFollowedMember(member))
        {
            User.current().toggleMemberFollow(member.id, false);
            renderAndPopulate();
            NetworkPresenter.unFollowUser(FragmentNavigator.getCurrentFragment(), member.id, this::onUnfollowSuccess, this::onUnfollowError);
        }
        else
        {
            User.current().toggleMemberFollow(member.id, true);
            renderAndPopulate();
            NetworkPresenter.followUser(FragmentNavigator.getCurrentFragment(), member.id, this::onFollowSuccess, this::onFollowError);
        }
    }

    private void onUnfollowSuccess()
    {
        finishFollowAction();
    }

    private void onUnfollowError(CommandError error)
    {
        // Restores the followed state after a failed unfollow; handleCommandError then re-renders
        // and releases the guard.
        User.current().toggleMemberFollow(memberModel.getMember().id, true);
        handleCommandError(error);
    }

    private void onFollowSuccess()
    {
        finishFollowAction();
    }

    private void onFollowError(CommandError error)
    {
        // Restores the unfollowed state after a failed follow, mirroring onUnfollowError.
        User.current().toggleMemberFollow(memberModel.getMember().id, false);
        handleCommandError(error);
    }

    //endregion

    //region Actions
    private static void openMessage(MemberData member, View v)
    {
        FragmentNavigator.showFragment(MessageFragment.create(member));
    }

    private static void openProfile(MemberData member, View v)
    {
        Timber.d("Launching Member Profile %s", member.id);
        FragmentNavigator.showFragment(ProfileFragment.createForUser(member.id));
    }

    //endregion

    //region Private Methods
    private void registerHandlers()
    {
        // Followed members get a filled background in the custom color with white "following"
        // text. Others get a 1dp outline in that color with "follow" text in the same color. The
        // hello button is always drawn as an outline.
        int color = getCustomColor();

        if (User.current().hasFollowedMember(memberModel.getMember()))
        {
            mFollowButton.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp_fill));
            ColorPainter.paintColor(mFollowButton.getBackground(), color);
            mFollowButton.setText(StringUtil.getString(R.string.following));
            mFollowButton.setTextColor(ViewHelper.getColor(R.color.white));
        }
        else
        {
            mFollowButton.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp));
            // The cast requires the outline drawable resource to produce a GradientDrawable; any
            // other drawable type would throw ClassCastException here.
            ColorPainter.paintStrokeColor((GradientDrawable) mFollowButton.getBackground(), R.dimen.pixel_1dp, color);
            mFollowButton.setText(StringUtil.getString(R.string.follow));
            mFollowButton.setTextColor(color);
        }

        ColorPainter.paintStrokeColor((GradientDrawable) mHelloButton.getBackground(), R.dimen.pixel_1dp, color);
        mHelloButton.setTextColor(color);
    }

    private void notifyRenderComplete()
    {
        // The listener and animation run only on the collapsed-to-expanded transition. This method
        // does not repopulate, so detail text is filled only on a later onPopulateView pass.
        if (!memberModel.isExpanded())
        {
            if (onExpandedListener!= null) onExpandedListener.accept(this);
            AnimationHelper.expandView(mDetailLayout, null);
        }

        memberModel.setExpanded(true);
    }

    private void openProfileOrExpand()
    {
        if (memberModel.isExpanded())
        {
            MemberData member = memberModel.getMember();
            Timber.d("Launching Member Profile %s", member.id);
            FragmentNavigator.showFragment(ProfileFragment.createForUser(member.id));
        }
        else
        {
            notifyRenderComplete();
        }
    }

    /**
     * Re-renders after the server confirms, then lets the next tap through.
     */
    private void finishFollowAction()
    {
        renderAndPopulate();
        followPending = false;
    }

    /**
     * Logs the error, re-renders to show the reverted follow state and releases the guard so the
     * user can retry.
     */
    private void handleCommandError(CommandError error)
    {
        Timber.d(error.getMessage());
        renderAndPopulate();
        followPending = false;
    }

    //endregion
}
