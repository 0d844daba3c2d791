/*
 * Shows members as a horizontal strip of avatars, each item half the screen wide. Only the item at
 * the layout manager's current position expands to show name, job, location, bio and a
 * follow-or-message action, and that choice is made at bind time, so the expanded item changes
 * only when items are rebound. Tapping the action follows a member who is not yet followed, or
 * opens a message screen for one who is. Tapping the followed badge unfollows. Both requests show
 * a dark loading dialog and go through NetworkPresenter with this fragment. On success the dialog
 * closes and every item is rebound, so the follow state read from User.current() is drawn again;
 * on failure the error is logged and the dialog closes.
 */
package com.syrino.android.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.MessageFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.android.views.widgets.FacesSnappyLinearLayoutManager;

import java.util.List;

import timber.log.Timber;

public class HorizontalFaceListAdapter extends RecyclerView.Adapter<HorizontalFaceListAdapter.ViewHolder>
{
    private MBFragment fragment;
    private List<MemberData> members;
    /**
     * Read once in the constructor, so item sizes stay based on the width at creation until a new
     * adapter is made.
     */
    private int screenWidth;
    private FacesSnappyLinearLayoutManager layoutManager;

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private final View rootView;
        private final AsyncCircularImageView avatarImageView;
        private final RelativeLayout detailLayout;
        private final CustomTextView nameTextView;
        private final CustomTextView jobTextView;
        private final LinearLayout locationLayout;
        private final CustomTextView locationTextView;
        private final CustomTextView bioTextView;
        private final CustomTextView actionTextView;
        private final ImageView actionImageView;
        private final ImageView followedImageView;
        private final LinearLayout followLayout;

        public ViewHolder(View view)
        {
            super(view);
            rootView = view;
            avatarImageView = (AsyncCircularImageView)rootView.findViewById(R.id.avatar_image_view);
            detailLayout = (RelativeLayout)rootView.findViewById(R.id.detail_layout);
            nameTextView = (CustomTextView)rootView.findViewById(R.id.name_textview);
            jobTextView = (CustomTextView)rootView.findViewById(R.id.job_textview);
            locationLayout = (LinearLayout)rootView.findViewById(R.id.loc_layout);
            locationTextView = (CustomTextView)rootView.findViewById(R.id.loc_textview);
            bioTextView = (CustomTextView)rootView.findViewById(R.id.bio_textview);
            actionTextView = (CustomTextView)rootView.findViewById(R.id.action_textview);
            actionImageView = (ImageView)rootView.findViewById(R.id.action_imageview);
            followedImageView = (ImageView)rootView.findViewById(R.id.followed_image_view);
            followLayout = (LinearLayout)rootView.findViewById(R.id.follow_layout);
        }
    }

    public HorizontalFaceListAdapter(MBFragment fragment, List<MemberData> members, FacesSnappyLinearLayoutManager layoutManager)
    {
        this.fragment = fragment;
        this.members = members;
        this.screenWidth = Config.getScreenWidth();
        this.layoutManager = layoutManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_face_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Each item is half the screen wide; on a 1080px screen that is 540px.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(screenWidth / 2, RecyclerView.LayoutParams.MATCH_PARENT);

        // The first item gets a quarter-screen left margin and the last a quarter-screen right
        // margin, so the end items can sit centred: 270 + 540 + 270 = 1080 on a 1080px screen.
        // With a single item, position 0 matches this branch first, so it gets only the left
        // margin.
        if (position == 0)
        {
            layoutParams.setMargins(screenWidth / 4, 0, 0, 0);
        }
        else if (position == getItemCount() - 1)
        {
            layoutParams.setMargins(0, 0, screenWidth / 4, 0);
        }
        else
        {
            layoutParams.setMargins(0, 0, 0, 0);
        }

        // A fresh LayoutParams on every bind replaces the params inflated from XML, so margins
        // from a holder's previous position do not carry over.
        holder.rootView.setLayoutParams(layoutParams);

        //set fields
        MemberData member = this.members.get(position);

        //avatar
        holder.avatarImageView.load(member.avatarUrl);

        // The item is compared with the layout manager's current position only at bind time; other
        // items collapse to just the avatar.
        if (this.layoutManager.getCurrentPosition() == position)
        {
            ViewHelper.showViews(holder.detailLayout, holder.followLayout);

            //name
            holder.nameTextView.setText(MemberUtil.getFullName(member));

            //job
            if (MemberUtil.hasSegment(member))
            {
                ViewHelper.showViews(holder.jobTextView);
                holder.jobTextView.setText(MemberUtil.getSegmentTitle(member));
            }
            else
            {
                // The text is cleared as well as the view removed, so a recycled holder shows no
                // stale job title.
                holder.jobTextView.setText("");
                ViewHelper.removeViews(holder.jobTextView);
            }

            //location
            if (Community.current().isFeatureEnabled(10))
            {
                // The location row appears only when Community.current() reports the checked
                // feature as enabled; otherwise the whole row is removed.
                ViewHelper.showViews(holder.locationLayout);
                holder.locationTextView.setText(member.location);
            }
            else
            {
                ViewHelper.removeViews(holder.locationLayout);
            }

            //bio
            holder.bioTextView.setText(member.miniBio);

            // The follow state sets the badge, the action label and icon, and the avatar border
            // together. Followed members get "say hello" with a chat icon and a 4dp border, and
            // the rest get "follow" with a star and no border.
            if (User.current().hasFollowedMember(member))
            {
                ViewHelper.showViews(holder.followedImageView);
                holder.actionTextView.setText(StringUtil.getString(R.string.say_hello));
                holder.actionImageView.setImageResource(R.drawable.chat_add_fill_24);
                holder.avatarImageView.setBorderWidth(ViewHelper.getDimen(R.dimen.pixel_4dp));
            }
            else
            {
                ViewHelper.removeViews(holder.followedImageView);
                holder.actionTextView.setText(StringUtil.getString(R.string.follow));
                holder.actionImageView.setImageResource(R.drawable.star_24);
                holder.avatarImageView.setBorderWidth(ViewHelper.getDimen(R.dimen.pixel_0dp));
            }

            // These listeners are set only in the expanded branch and capture this position's
            // member.
            holder.avatarImageView.setOnClickListener(view -> openMemberProfile(member, view));
            holder.followedImageView.setOnClickListener(view -> this.unfollowMember(member, view));
            holder.followLayout.setOnClickListener(view -> this.onMemberActionClicked(member, view));
        }
        else
        {
            // Collapsed items remove the details, the badge and the action row together, so only
            // the avatar stays visible.
            ViewHelper.removeViews(holder.detailLayout, holder.followedImageView, holder.followLayout);
        }
    }

    /**
     * Static because it needs no adapter state; it builds a profile fragment from the member id
     * and shows it through FragmentNavigator.
     */
    private static void openMemberProfile(MemberData member, View view)
    {
        Timber.d("Launching Member Profile %s", member.id);

        FragmentNavigator.showFragment(ProfileFragment.createForUser(member.id));
    }

    /**
     * The dialog opens before the request, and both the success and failure handlers close it.
     */
    private void unfollowMember(MemberData member, View view)
    {
        LoadingDialog.showDark();
        NetworkPresenter.unFollowUser(this.fragment, member.id, this::onUnfollowSuccess, this::onUnfollowFailure);
    }

    private void onUnfollowSuccess()
    {
        this.refreshAfterRequest();
    }

    private void onUnfollowFailure(CommandError error)
    {
        this.onRequestError(error);
    }

    /**
     * Checks the follow state again at tap time instead of relying on what the bind saw. A
     * followed member opens a message screen with no network call; otherwise a follow request is
     * sent.
     */
    private void onMemberActionClicked(MemberData member, View view)
    {
        if (User.current().hasFollowedMember(member))
        {
            FragmentNavigator.showFragment(MessageFragment.create(member));
        }
        else
        {
            LoadingDialog.showDark();

            NetworkPresenter.followUser(this.fragment, member.id, this::onFollowSuccess, this::onFollowFailure);
        }
    }

    private void onFollowSuccess()
    {
        this.refreshAfterRequest();
    }

    private void onFollowFailure(CommandError error)
    {
        this.onRequestError(error);
    }

    /**
     * Closes the dialog and rebinds every item so the badge, action label and border reflect the
     * new follow state.
     */
    private void refreshAfterRequest()
    {
        LoadingDialog.close();
        notifyDataSetChanged();
    }

    /**
     * Logs and closes the dialog without rebinding, so the item keeps the state it showed before
     * the tap.
     */
    private void onRequestError(CommandError commandError)
    {
        Timber.d(commandError.getMessage());
        LoadingDialog.close();
    }

    @Override
    public int getItemCount()
    {
        return this.members.size();
    }

}
