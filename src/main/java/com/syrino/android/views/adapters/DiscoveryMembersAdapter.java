/*
 * Binds a discovery group's member search results into RecyclerView rows, adding one extra "more"
 * row after them when the group reports more results. The group and its result list arrive through
 * updateModels, and getItemCount and onBindViewHolder both read that stored state. Tapping a
 * member row once selects it and reveals its name. Tapping the selected row again opens that
 * member's profile. The follow control sends a follow or unfollow request based on the current
 * user's state, shows a loading dialog while it runs, and rebinds all rows when the request
 * succeeds.
 */
package com.syrino.android.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.models.data.DiscoveryGroup;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.List;

import timber.log.Timber;

public class DiscoveryMembersAdapter extends RecyclerView.Adapter<DiscoveryMembersAdapter.ViewHolder>
{
    private List<SearchResultData> searchResults;
    private DiscoveryGroup         discoveryGroup;
    /**
     * The value -1 means no row is selected; positions start at 0, so no row matches until one is
     * tapped.
     */
    private int selectedPosition = -1;

    /**
     * A null group is ignored and the previous data is kept. The adapter is not notified here, so
     * the caller must trigger a refresh after updating.
     */
    public void updateModels (DiscoveryGroup discoveryGroup)
    {
        if (discoveryGroup == null)
            return;

        searchResults = discoveryGroup.getSearchResultsData();
        this.discoveryGroup = discoveryGroup;
    }

    @NonNull
    @Override
    public DiscoveryMembersAdapter.ViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_member_item, parent, false);
        return new DiscoveryMembersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder (@NonNull ViewHolder holder, int position)
    {
        // The more row occupies the index just past the last search result. For example, with 3
        // results and more available, positions 0 to 2 are members and position 3 is the button.
        final var hasMore = discoveryGroup.hasMore() && position == getItemCount() - 1;
        if (hasMore)
        {
            ViewHelper.showViews(holder.moreButton);
            // Holders are recycled between both row kinds, so each branch must hide the other
            // kind's views explicitly.
            ViewHelper.removeViews(holder.avatarImageview, holder.nameLayout);
            holder.moreButton.setOnClickListener(this::onMoreClicked);
            return;
        }

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) ViewHelper.getViewLayoutParams(holder.itemView);
        // Only the last position gets a right margin, and every other row is reset to 0 to clear a
        // margin left by recycling. When a more row exists, that last position returns early
        // above, so no member row gets the margin.
        params.setMargins(0, 0, (position == getItemCount() - 1) ? ViewHelper.getDimen(R.dimen.pixel_10dp) : 0, 0);
        holder.itemView.setLayoutParams(params);
        ViewHelper.showViews(holder.avatarImageview, holder.nameLayout);
        ViewHelper.removeViews(holder.moreButton);

        final var user = searchResults.get(position).user;

        holder.nameTextView.setText(MemberUtil.getFullName(user));
        holder.avatarImageview.load(user.avatarUrl, true);
        holder.avatarImageview.setBorderOverlay(true);
        holder.avatarImageview.setBorderColor(ViewHelper.getColor(R.color.white_alpha60));

        // A 2dp border marks members the current user already follows; a width of 0 clears the
        // border on recycled holders.
        if (User.current().hasFollowedMember(user))
            holder.avatarImageview.setBorderWidth(ViewHelper.getDimen(R.dimen.pixel_2dp));
        else
            holder.avatarImageview.setBorderWidth(0);

        GeneralViewPopulator.populateMemberFollowLayout(user.id, holder.followLayout);
        // The listener captures the member bound now, so it is replaced on every bind.
        holder.followLayout.setOnClickListener(v -> onFollowToggled(user, v));

        // This overrides the showViews call above, so only the selected row keeps its name
        // visible.
        if (selectedPosition == position)
            ViewHelper.showViews(holder.nameLayout);
        else
            ViewHelper.removeViews(holder.nameLayout);

        // The captured position stays correct because every selection change calls
        // notifyDataSetChanged, which rebinds all rows.
        holder.itemView.setOnClickListener(v -> onItemClicked(position, user, v));
    }

    private void onMoreClicked (View view)
    {
        DeepLinkManager.handleLink(discoveryGroup.getMoreLink(), false);
    }

    /**
     * Follow or unfollow is chosen from the current user's follow state at tap time. The loading
     * dialog opened here is closed on every success and failure path.
     */
    private void onFollowToggled (MemberData followMember, View v)
    {
        LoadingDialog.showDark();
        if (User.current().hasFollowedMember(followMember))
        {
            NetworkPresenter.unFollowUser(FragmentNavigator.getCurrentFragment(),
                followMember.id,
                () -> onUnfollowSucceeded(followMember),
                this::onUnfollowFailed);
        }
        else
        {
            NetworkPresenter.followUser(FragmentNavigator.getCurrentFragment(),
                followMember.id,
                () -> onFollowSucceeded(followMember),
                this::onFollowFailed);
        }
    }

    private void onUnfollowSucceeded (MemberData followMember)
    {
        onFollowRequestDone(followMember);
    }

    private void onUnfollowFailed (CommandError error)
    {
        showFollowError(error);
    }

    private void onFollowSucceeded (MemberData followMember)
    {
        onFollowRequestDone(followMember);
    }

    private void onFollowFailed (CommandError error)
    {
        showFollowError(error);
    }

    /**
     * The first tap selects a row and the second tap on the same row opens the profile.
     */
    private void onItemClicked (int position, MemberData user, View view)
    {
        if (selectedPosition == position)
        {
            Timber.d("Launching Member Profile %s", user.id);

            FragmentNavigator.showFragment(ProfileFragment.createForUser(user.id));
        }
        else
        {
            selectedPosition = position;
            // A full refresh is needed so the previously selected row hides its name and the new
            // one shows it.
            notifyDataSetChanged();
        }
    }

    private void onFollowRequestDone (MemberData member)
    {
        LoadingDialog.close();
        // Rebinding every row recomputes the follow layout and avatar border from the current
        // user's state.
        notifyDataSetChanged();
    }

    private void showFollowError (CommandError error)
    {
        Timber.d(error.getMessage());
        LoadingDialog.close();
    }

    @Override
    public int getItemCount ()
    {
        // Zero rows until updateModels receives a group, so onBindViewHolder never runs against
        // null fields.
        if (discoveryGroup == null)
            return 0;

        if (discoveryGroup.hasMore())
            return searchResults.size() + 1;

        return searchResults.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final LinearLayout nameLayout;
        public final CustomTextView nameTextView;
        public final AsyncCircularImageView avatarImageview;
        public final ImageView moreButton;

        private final RelativeLayout followLayout;

        public ViewHolder (@NonNull View itemView)
        {
            super(itemView);

            nameLayout = itemView.findViewById(R.id.name_layout);
            nameTextView = itemView.findViewById(R.id.name_text_view);
            avatarImageview = itemView.findViewById(R.id.avatar_image_view);
            moreButton = itemView.findViewById(com.syrino.techaviv.R.id.more_button);
            followLayout = itemView.findViewById(R.id.follow_layout);
        }
    }
}
