package com.syrino.android.views.populators;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrino.android.R;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Explorer of member faces: a cloud of avatar views under a title. A tap on an avatar selects it:
 * the others fade, the selected one grows and the member's details show below. A tap on the
 * background goes back to the initial cloud. Subclasses supply the avatar views and the views
 * around them.
 */
public abstract class BaseFaceExplorePopulator
{
    private static final long  ANIMATION_DURATION = 200;
    private static final float SELECTED_SCALE     = 1.2f;
    private static final float FADED_ALPHA        = 0.4f;

    protected RelativeLayout                    mFaceExploreLayout;
    protected List<AsyncCircularImageView>      mAvatars  = new ArrayList<>();
    protected AsyncCircularImageView            mSelectedView;
    protected MBFragment                        mFragment;
    protected int                               mCount;
    protected String                            mTitle;
    protected boolean                           mAlreadyPopulated = false;
    protected ViewGroup                         mDetailLayout;
    protected ImageView                         mLocImageView;
    protected View                              mPulseAnimation;

    private TextView mDetailNameView;
    private TextView mDetailLocationView;
    private View     mMoreOverlay;

    public BaseFaceExplorePopulator(RelativeLayout faceExploreLayout)
    {
        mFaceExploreLayout = faceExploreLayout;
        mDetailLayout = faceExploreLayout.findViewById(R.id.detail_layout);
        mDetailNameView = faceExploreLayout.findViewById(R.id.detail_name_textview);
        mDetailLocationView = faceExploreLayout.findViewById(R.id.detail_location_textview);
        mLocImageView = faceExploreLayout.findViewById(R.id.loc_image_view);
        mMoreOverlay = faceExploreLayout.findViewById(R.id.more_overlay);

        populateAvatarsList();

        mFaceExploreLayout.setOnClickListener(this::handleBgOnClick);
    }

//*********************************************************************************************************************
// SUBCLASS HOOKS
//*********************************************************************************************************************

    /**
     * Fills mAvatars with the avatar views, in the order members are shown.
     */
    protected abstract void populateAvatarsList();

    /**
     * How many avatar views show the given members.
     */
    protected abstract int getCount(List<MemberData> users);

    protected abstract void populateCustomizedView(String title);

    protected abstract void showInitViews();

    protected abstract void showDetailViews();

    protected abstract void handleBgOnClick(View view);

    protected void handleAvatarOnclick(AsyncCircularImageView selectedView, MemberData selectedMemberData)
    {
        Timber.d("Face selected: %s", selectedMemberData.id);
    }

    /**
     * Shows the member tagged on the view in the detail layout.
     */
    protected void populateDetailViewContent(View view)
    {
        MemberData memberData = (MemberData) view.getTag();

        if (mDetailNameView != null)
        {
            mDetailNameView.setText(memberData.getFullName());
        }
        if (mDetailLocationView != null)
        {
            mDetailLocationView.setText(memberData.location);
        }
        ViewHelper.toggleViews(memberData.location != null && !memberData.location.isEmpty(), mLocImageView, mDetailLocationView);
    }

    protected void onAvatarsAnimationStart()
    {
        ViewHelper.removeViews(mPulseAnimation);
    }

    protected void onAvatarsAnimationEnd()
    {
        ViewHelper.showViews(mPulseAnimation);
    }

//*********************************************************************************************************************
// PUBLIC
//*********************************************************************************************************************

    public void show()
    {
        ViewHelper.showViews(mFaceExploreLayout);
    }

    public void hide()
    {
        ViewHelper.removeViews(mFaceExploreLayout);
    }

    /**
     * Shows the first getCount(users) members in the avatar views, repeating the list when it is
     * shorter. hasMore shows the "more" overlay.
     */
    public void populate(MBFragment fragment, String title, List<MemberData> users, boolean hasMore)
    {
        mFragment = fragment;
        mTitle = title;
        mCount = getCount(users);
        mSelectedView = null;

        show();
        populateCustomizedView(title);
        showInitViews();

        for (int position = 0; position < mAvatars.size(); position++)
        {
            AsyncCircularImageView avatar = mAvatars.get(position);
            avatar.animate().cancel();
            avatar.setAlpha(1f);
            avatar.setScaleX(1f);
            avatar.setScaleY(1f);

            if (position < mCount && !users.isEmpty())
            {
                MemberData member = users.get(position % users.size());
                avatar.setTag(member);
                avatar.load(member.avatarUrl);
                avatar.setOnClickListener(v -> handleAvatarOnclick(avatar, member));
                ViewHelper.showViews(avatar);
            }
            else
            {
                ViewHelper.removeViews(avatar);
            }
        }

        ViewHelper.toggleViews(hasMore, mMoreOverlay);
    }

//*********************************************************************************************************************
// SELECTION
//*********************************************************************************************************************

    /**
     * Brings the selected avatar forward, fades the others and shows the member's details.
     */
    protected void populateDetailView(AsyncCircularImageView selectedView)
    {
        showDetailViews();
        populateDetailViewContent(selectedView);

        onAvatarsAnimationStart();
        for (AsyncCircularImageView avatar : mAvatars)
        {
            boolean selected = avatar == selectedView;
            avatar.animate()
                  .alpha(selected ? 1f : FADED_ALPHA)
                  .scaleX(selected ? SELECTED_SCALE : 1f)
                  .scaleY(selected ? SELECTED_SCALE : 1f)
                  .setDuration(ANIMATION_DURATION)
                  .start();
        }
        selectedView.postDelayed(this::onAvatarsAnimationEnd, ANIMATION_DURATION);
    }

    /**
     * Called before the first selection: the cloud starts from a settled state, so a later reset
     * returns to it.
     */
    protected void saveInitialPositions()
    {
        for (AsyncCircularImageView avatar : mAvatars)
        {
            avatar.animate().cancel();
            avatar.setAlpha(1f);
            avatar.setScaleX(1f);
            avatar.setScaleY(1f);
        }
    }

    /**
     * Drops the selection and returns every avatar to the initial cloud.
     */
    protected void resetToInitialLayout()
    {
        mSelectedView = null;
        showInitViews();

        for (AsyncCircularImageView avatar : mAvatars)
        {
            avatar.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
        }
        showAllAvatars();
    }

    protected void showAllAvatars()
    {
        for (int position = 0; position < mAvatars.size() && position < mCount; position++)
        {
            ViewHelper.showViews(mAvatars.get(position));
        }
    }

    protected void removeMoreOverlay()
    {
        ViewHelper.removeViews(mMoreOverlay);
    }
}
