/*
 * Drives a feed card of member faces that lets the user follow, message or open each member.
 * populate(MBFragment, FeedCard) takes effect once per instance and picks one of two layouts.
 * Fewer than six members go into a horizontal snapping list with one dot indicator per member. Six
 * or more fill up to eleven fixed avatar slots through the base populator, each bordered by follow
 * state. Tapping an avatar selects it and shows its details, or an invite panel for placeholder
 * entries; tapping it again opens the member's profile, and a background tap resets the layout.
 * The action button either opens a message to a followed member or follows at once, reverting the
 * local state if the request fails.
 */
package com.syrino.android.views.populators;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.ExternalServiceHelper;
import com.syrino.android.views.adapters.HorizontalFaceListAdapter;
import com.syrino.android.views.dialogs.RoundedButtonPopulator;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.MessageFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SnappyRecyclerView;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.android.views.widgets.FacesSnappyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FeedFaceExplorePopulator extends BaseFaceExplorePopulator
{
    private SnappyRecyclerView recyclerView;

    private HorizontalFaceListAdapter adapter;
    private FacesSnappyLinearLayoutManager layoutManager;

    private LinearLayout pageIndicatorLayout;
    /**
     * One dot per member, built only in the short-list layout and repainted by
     * populatePageIndicators for the visible page.
     */
    private List<ImageView> pageIndicators = new ArrayList<>();

    private CustomTextView faceTitle;

    private LinearLayout actionLayout;
    private FrameLayout actionButton;
    /**
     * Configured once in the constructor; updateFollowState switches its text between follow and
     * say-hello.
     */
    private RoundedButtonPopulator actionButtonPopulator;

    private RelativeLayout inviteLayout;
    private FrameLayout inviteButton;
    private RoundedButtonPopulator inviteButtonPopulator;
    private CustomTextView inviteTitle;
    private CustomTextView inviteDescription;
    /**
     * This is null until populate runs; populateDetailViewContent reads the invite texts from it.
     */
    private FeedCard feedCard;
    /**
     * Field initializers run before the constructor body, so this is already set when it is handed
     * to the invite button below.
     */
    private View.OnClickListener inviteClickListener = FeedFaceExplorePopulator::onInviteClicked;

    public FeedFaceExplorePopulator(RelativeLayout feedFaceLayout)
    {
        super(feedFaceLayout);

        faceTitle = feedFaceLayout.findViewById(R.id.face_title_textview);

        actionButton = feedFaceLayout.findViewById(R.id.action_button);
        recyclerView = feedFaceLayout.findViewById(R.id.horizontal_recyclerview);
        pageIndicatorLayout = feedFaceLayout.findViewById(R.id.page_indicator_layout);

        // The action button's text is left unset here; updateFollowState supplies it.
        actionButtonPopulator = new RoundedButtonPopulator(actionButton)
                .setBackgroundDrawable(R.drawable.rounded_rectangle_30dp)
                .setWidthWrapContent()
                .setMinimumWidth(R.dimen.pixel_160dp)
                .setPaddingLeft(R.dimen.pixel_30dp)
                .setPaddingRight(R.dimen.pixel_30dp)
                .setTextSizeDp(R.dimen.pixel_17dp);

        actionLayout = feedFaceLayout.findViewById(R.id.action_layout);

        inviteTitle = feedFaceLayout.findViewById(R.id.invite_title_textview);
        inviteDescription = feedFaceLayout.findViewById(R.id.invite_description_textview);
        inviteButton = feedFaceLayout.findViewById(R.id.invite_button);

        // The invite button's background color is read from the current community once, at
        // construction.
        inviteButtonPopulator = new RoundedButtonPopulator(inviteButton)
                .setBackgroundDrawable(R.drawable.rounded_rectangle_30dp_fill)
                .setWidthWrapContent()
                .setMinimumWidth(R.dimen.pixel_160dp)
                .setPaddingLeft(R.dimen.pixel_30dp)
                .setPaddingRight(R.dimen.pixel_30dp)
                .setText(StringUtil.getString(R.string.invite))
                .setTextColor(R.color.white)
                .setTextSizeDp(R.dimen.pixel_17dp)
                .setBackgroundColor(Community.current().getSecondaryColor())
                .setOnCLickListener(inviteClickListener);

        inviteLayout = feedFaceLayout.findViewById(R.id.invite_layout);
        mPulseAnimation = feedFaceLayout.findViewById(R.id.pulse_layout);
    }

    @Override
    protected void populateAvatarsList()
    {
        // Eleven slots in a fixed order; getCount never returns more than eleven, so the slot
        // indexes used in populate stay within this list.
        mAvatars.add((AsyncCircularImageView) mFaceExploreLayout.findViewById(R.id.avatar_1));
        mAvatars.add((AsyncCircularImageView) mFaceExploreLayout.findViewById(R.id.avatar_2));
        mAvatars.add((AsyncCircularImageView) mFaceExploreLayout.findViewById(R.id.avatar_3));
        mAvatars.add((AsyncCircularImageView) mFaceExploreLayout.findViewById(R.id.avatar_4));
        mAvatars.add((AsyncCircularImageView) mFaceExploreLayout.findViewById(R.id.avatar_5));
        mAvatars.add((AsyncCircularImageView) mFaceExploreLayout.findViewById(R.id.avatar_6));
        mAvatars.add((AsyncCircularImageView) mFaceExploreLayout.findViewById(R.id.avatar_7));
        mAvatars.add((AsyncCircularImageView) mFaceExploreLayout.findViewById(R.id.avatar_8));
        mAvatars.add((AsyncCircularImageView) mFaceExploreLayout.findViewById(R.id.avatar_9));
        mAvatars.add((AsyncCircularImageView) mFaceExploreLayout.findViewById(R.id.avatar_10));
        mAvatars.add((AsyncCircularImageView) mFaceExploreLayout.findViewById(R.id.avatar_11));
    }

    @Override
    protected int getCount(List<MemberData> users)
    {
        // Clamps the count to 6..11: 3 members give 6, 8 give 8, 20 give 11.
        return users.size() < 6 ? 6 : users.size() > 11 ? 11 : users.size();
    }

    @Override
    protected void populateCustomizedView(String title)
    {
        // The title is parsed as HTML; a null title leaves the previous text in place.
        if (title != null)
            faceTitle.setText(Html.fromHtml(title));

        ColorPainter.paint(mLocImageView, R.color.grey_4);
        actionButton.setOnClickListener(this::onActionButtonClicked);
    }

    private void onActionButtonClicked(View button)
    {
        // Nothing happens until an avatar has been selected.
        if (mSelectedView != null)
        {
            MemberData memberData = (MemberData) mSelectedView.getTag();
            // For a member who is already followed, the button opens a message screen instead of
            // following.
            if (User.current().hasFollowedMember(memberData))
                FragmentNavigator.showFragment(MessageFragment.create(memberData));
            else
            {
                // Local follow state and the avatar are updated before the request returns.
                // Success refreshes them again, and failure reverts them and is logged.
                AsyncCircularImageView avatar = mSelectedView;
                // The avatar is captured first, so a failure reverts the slot that was clicked
                // even if another avatar has been selected since. The local follow flag and the
                // border change before the request is sent.
                User.current().toggleMemberFollow(memberData.id, true);
                updateFollowState(memberData, avatar, true);
                NetworkPresenter.followUser(mFragment, memberData.id, () -> onFollowSucceeded(memberData), error -> revertFollow(memberData, avatar, error));
            }
        }
    }

    private void onFollowSucceeded(MemberData memberData)
    {
        refreshSelectedFollowState(memberData);
    }

    private void onFollowFailed(CommandError error)
    {
        logError(error);
    }

    /**
     * Undoes the local follow and clears the captured avatar's border. It then updates the action
     * button only if that member is still the selected one, and logs the error.
     */
    private void revertFollow(MemberData memberData, AsyncCircularImageView avatar, CommandError error)
    {
        User.current().toggleMemberFollow(memberData.id, false);
        avatar.setBorderWidth(ViewHelper.getDimen(R.dimen.pixel_0dp));
        refreshSelectedFollowState(memberData);
        onFollowFailed(error);
    }

    @Override
    protected void showInitViews()
    {
        // Initial state: the detail and invite panels are hidden and the title is shown.
        ViewHelper.removeViews(mDetailLayout, inviteLayout);
        ViewHelper.showViews(faceTitle);
    }

    @Override
    protected void showDetailViews()
    {
        ViewHelper.removeViews(faceTitle);
    }

    @Override
    protected void populateDetailViewContent(View view)
    {
        // A view without a MemberData tag leaves both panels as they are.
        MemberData memberData = (MemberData) view.getTag();

        if (memberData != null)
        {
            if (memberData.isInvitePlaceholder)
            {
                ViewHelper.removeViews(mDetailLayout);
                // A placeholder hides the member details. The invite panel is shown only when the
                // user may invite, with texts from the card's prompt.
                if (User.current().canNetworkInvite())
                {
                    ViewHelper.showViews(inviteLayout);
                    inviteTitle.setText(feedCard.getPrompt().getInviteTitle());
                    inviteDescription.setText(feedCard.getPrompt().getInviteDescription());
                }
            }
            else
            {
                ViewHelper.showViews(mDetailLayout);
                ViewHelper.removeViews(inviteLayout);
                // A real member swaps the invite panel for the detail panel before the base class
                // fills it.
                super.populateDetailViewContent(view);
            }
        }
    }

    @Override
    protected void handleAvatarOnclick(AsyncCircularImageView selectedView, MemberData selectedMemberData)
    {
        // The base handling runs first. Then, if nothing was selected yet, the avatar positions
        // are saved before this first selection.
        super.handleAvatarOnclick(selectedView, selectedMemberData);

        //This is the first time user had clicked on the Avatar
        if (mSelectedView == null)
            saveInitialPositions();

        // A second tap on the selected avatar opens that member's profile; for a placeholder it
        // does nothing.
        if (selectedView == mSelectedView)
        {
            //This means user clicked on the same image again. we should launch the profile.
            if (!selectedMemberData.isInvitePlaceholder)
            {
                Timber.d("Launching Member Profile %s", selectedMemberData.id);
                FragmentNavigator.showFragment(ProfileFragment.createForUser(selectedMemberData.id));
            }
        }
        else
        {
            // The new selection is stored before the delayed reset and the detail population, both
            // of which read mSelectedView. The reset runs 100 ms later through the fragment.
            mSelectedView = selectedView;
            mFragment.runWithDelay(this::resetAvatarsAfterSelect, 100);
            populateDetailView(selectedView);
        }
    }

    private void resetAvatarsAfterSelect()
    {
        // All avatars are shown again, then a selected invite placeholder is hidden, so a selected
        // placeholder is not left visible.
        showAllAvatars();

        if (mSelectedView != null)
        {
            MemberData memberData = (MemberData) mSelectedView.getTag();

            if (memberData != null && memberData.isInvitePlaceholder)
                ViewHelper.removeViews(mSelectedView);
        }
    }


    @Override
    protected void handleBgOnClick(View view)
    {
        // A tap on the background returns to the initial layout.
        resetToInitialLayout();
    }

    @Override
    protected void onAvatarsAnimationStart()
    {
        super.onAvatarsAnimationStart();
        // The action button is hidden while the avatars animate; updateFollowState shows it again
        // when the animation ends.
        ViewHelper.removeViews(actionButton);
    }

    @Override
    protected void onAvatarsAnimationEnd()
    {
        super.onAvatarsAnimationEnd();

        // After the animation, the action button text and the selected avatar's border match the
        // current follow state.
        if (mSelectedView != null)
            updateFollowState((MemberData) mSelectedView.getTag(), mSelectedView, true);
    }

    public void populate(MBFragment fragment, FeedCard feedCard)
    {
        // Later calls return at once, so a new card given to the same instance is ignored. An
        // empty member list returns before the flag is set, so that call can be retried.
        if (mAlreadyPopulated) return;

        this.feedCard = feedCard;

        mTitle = feedCard.getPrompt().getTitle();

        // Dots from an earlier attempt are cleared before the layout is chosen.
        pageIndicatorLayout.removeAllViews();
        List<MemberData> users = feedCard.getUsers();

        if (users.isEmpty())
            return;

        // Short-list layout: the fixed avatars are hidden and the members go into the snapping
        // recycler view.
        if (users.size() < 6)
        {
            // This branch sets mFragment and mCount itself and never calls the base populate.
            mFragment = fragment;
            mCount = getCount(users);
            this.show();
            populateCustomizedView(mTitle);
            for (AsyncCircularImageView view : mAvatars)
                ViewHelper.removeViews(view);

            ViewHelper.showViews(recyclerView);

            // The layout manager reports page changes through onPageIndicatorChanged, which
            // repaints the dots.
            layoutManager = new FacesSnappyLinearLayoutManager(mFragment.getActivity(), LinearLayout.HORIZONTAL, false, this::onPageIndicatorChanged);
            adapter = new HorizontalFaceListAdapter(mFragment, users, layoutManager);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            pageIndicators.clear();

            // One 5dp dot with 5dp side margins per member, so 4 members give 4 dots; dot 0 is
            // highlighted first.
            for (MemberData user : users)
            {
                ImageView image = new ImageView(mFragment.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewHelper.getDimen(R.dimen.pixel_5dp), ViewHelper.getDimen(R.dimen.pixel_5dp));
                params.setMargins(ViewHelper.getDimen(R.dimen.pixel_5dp), 0, ViewHelper.getDimen(R.dimen.pixel_5dp), 0);
                image.setLayoutParams(params);
                image.setImageResource(R.drawable.light_circle);
                pageIndicators.add(image);
                pageIndicatorLayout.addView(image);
            }

            populatePageIndicators(0);
            super.removeMoreOverlay();
        }
        else
        {
            for (AsyncCircularImageView view : mAvatars)
                ViewHelper.showViews(view);

            ViewHelper.removeViews(recyclerView);

            // The base populate is told whether there are more than eleven members; for example,
            // 14 members pass true.
            super.populate(fragment, mTitle, users, users.size() > 11);

            mCount = getCount(users);

            // mCount is at most users.size() in this branch, so each slot shows a distinct member:
            // 14 members fill slots 0–10 with members 0–10. Borders use translucent white and are
            // widened for followed members.
            for (int position = 0; position < mCount; position++)
            {
                MemberData member = users.get(position % users.size());
                AsyncCircularImageView avatar = mAvatars.get(position);
                avatar.setBorderOverlay(true);
                avatar.setBorderColor(ViewHelper.getColor(R.color.white_alpha60));
                updateFollowState(member, avatar, false);
            }

            // Alignment is posted so it runs after layout, when the view tops and bottoms are
            // known.
            ViewHelper.viewPost(mFaceExploreLayout, this::alignInviteLayout);
        }

        mAlreadyPopulated = true;
    }

    private void onPageIndicatorChanged(Integer index)
    {
        populatePageIndicators(index);
    }

    private void alignInviteLayout()
    {
        // Compares the title's bottom plus its bottom margin with the top of the avatar row. For
        // example, bottom 110 plus margin 10 gives 120, and avatar top 100 gives -20, so each
        // visible avatar's third margin argument grows by 20. A positive gap grows the title's
        // third margin argument by that gap instead.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) faceTitle.getLayoutParams();
        int titleBottom = faceTitle.getBottom() + params.bottomMargin;
        int avatarTop = getAvatarRowTop();
        int verticalAdjustment = avatarTop - titleBottom;
        if (verticalAdjustment < 0)
        {
            for (AsyncCircularImageView avatar : mAvatars)
            {
                if (ViewHelper.isViewVisible(avatar))
                {
                    ViewHelper.incrementMargins(avatar, null, null, Math.abs(verticalAdjustment), null);
                    avatar.requestLayout();
                }
            }
        }
        else
        {
            ViewHelper.incrementMargins(faceTitle, null, null, verticalAdjustment, null);
            faceTitle.requestLayout();
        }
    }

    public void populatePageIndicators(int position)
    {

        // Positions past the last dot are ignored: with 3 dots, position 3 returns without
        // repainting. The chosen dot is painted grey_1 and the rest grey_4.
        if (position > pageIndicators.size() - 1)
            return;

        for (int i = 0; i < pageIndicators.size(); i++)
        {
            if (i == position)
                ColorPainter.paint(pageIndicators.get(i), R.color.grey_1);
            else
                ColorPainter.paint(pageIndicators.get(i), R.color.grey_4);
        }
    }

    private void updateFollowState(MemberData memberData, AsyncCircularImageView avatar, Boolean selected)
    {
        // This always re-shows the action button. A followed member gets say-hello text and a 4dp
        // border; anyone else gets follow text and no border.
        ViewHelper.showViews(actionButton);

        //User already followed this Member
        if (User.current().hasFollowedMember(memberData))
        {
            actionButtonPopulator.setText(R.string.say_hello);
            avatar.setBorderWidth(ViewHelper.getDimen(R.dimen.pixel_4dp));
        }
        else
        {
            actionButtonPopulator.setText(R.string.follow);
            avatar.setBorderWidth(ViewHelper.getDimen(R.dimen.pixel_0dp));

        }
    }

    private void refreshSelectedFollowState(MemberData user)
    {
        // The comparison is by identity, so only an avatar still holding this same MemberData
        // object is updated.
        if (mSelectedView != null && mSelectedView.getTag() == user)
            updateFollowState(user, mSelectedView, true);
    }

    private void logError(CommandError error)
    {
        Timber.d(error.getMessage());
    }

    private int getAvatarRowTop()
    {
        // The row top is the smallest top among the first three avatars, read as floats and
        // truncated to an int.
        AsyncCircularImageView myView1 = mAvatars.get(0);
        AsyncCircularImageView myView2 = mAvatars.get(1);
        AsyncCircularImageView myView3 = mAvatars.get(2);
        float t1 = myView1.getTop();
        float t2 = myView2.getTop();
        float t3 = myView3.getTop();
        int top = (int) (Math.min(t1, Math.min(t2, t3)));
        return top;
    }

    private static void onInviteClicked(final View view)
    {
        // Static, so the invite tap uses no state of this populator.
        ExternalServiceHelper.invite();
    }
}
