/*
 * Lists a space's members as avatars in two sticky-header sections, online first and recent
 * second. A divider row sits between them when both are non-empty, and an expand button is always
 * the last row. onBindViewHolder, getItemCount and getHeaderId each apply this same position
 * layout, so they must change together. Tapping an avatar opens that member's profile. The expand
 * button opens the full members screen with the fallback space if one was given, and with the
 * space title otherwise.
 */
package com.syrino.android.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.fragments.SpaceMembersFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FilteredFeedMembersAdapter extends RecyclerView.Adapter<FilteredFeedMembersAdapter.ViewHolder>
        implements StickyHeaderAdapter<FilteredFeedMembersAdapter.HeaderHolder>
{
    /**
     * These initial lists are replaced by the constructor's arguments, which are held by
     * reference.
     */
    private List<MemberData> onlineMembers = new ArrayList<>();
    private List<MemberData> recentMembers = new ArrayList<>();

    private LayoutInflater inflater;

    private long spaceId;
    private String spaceTitle;

    private SpaceInfo spaceInfo;
    private SpaceInfo fallbackSpaceInfo;

    public FilteredFeedMembersAdapter(Context context, List<MemberData> onlineMembers, List<MemberData> recentMembers, SpaceInfo space, SpaceInfo fallbackSpace)
    {
        this.inflater = LayoutInflater.from(context);
        this.onlineMembers = onlineMembers;
        this.recentMembers = recentMembers;
        // The space must be non-null; its id and title are read once here.
        this.spaceId = space.getSpaceId();
        this.spaceTitle = space.getSpaceTitle();
        this.spaceInfo = space;
        this.fallbackSpaceInfo = fallbackSpace;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.space_members_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder (@NonNull ViewHolder holder, int position)
    {
        // Example layout with 2 online and 3 recent members: positions 0 to 1 are online, 2 is the
        // divider, 3 to 5 are recent and 6 is expand, for a count of 7.
        if (position < onlineMembers.size())
        { // Online
            ViewHelper.showViews(holder.avatarImageView);
            ViewHelper.removeViews(holder.dividerView, holder.expandButton);
            final var member = onlineMembers.get(position);
            holder.avatarImageView.load(member.avatarUrl);
            holder.avatarImageView.setOnClickListener(v -> onOnlineMemberClicked(member, v));
        }
        else if (position == getItemCount() - 1)
        {  // Expand Button
            ViewHelper.showViews(holder.expandButton);
            ViewHelper.removeViews(holder.avatarImageView, holder.dividerView);
            holder.expandButton.setOnClickListener(this::onExpandClicked);
        }
        else if (hasBothSections() && position == onlineMembers.size())
        {  // Divider
            ViewHelper.showViews(holder.dividerView);
            ViewHelper.removeViews(holder.avatarImageView, holder.expandButton);
        }
        else
        { // Recent
            ViewHelper.showViews(holder.avatarImageView);
            ViewHelper.removeViews(holder.dividerView, holder.expandButton);
            // Example: with 2 online members and a divider, position 4 gives 4 - 2 - 1 = 1, the
            // second recent member. With no online members, recentPosition equals the position.
            int recentPosition = position - onlineMembers.size();
            if (hasBothSections())
                recentPosition -= 1;
            final var member = recentMembers.get(recentPosition);
            holder.avatarImageView.load(member.avatarUrl);
            holder.avatarImageView.setOnClickListener(v -> onRecentMemberClicked(member, v));
        }
    }

    private static void onOnlineMemberClicked(final MemberData user, View view)
    {
        Timber.d("Launching Member Profile %s", user.id);
        FragmentNavigator.showFragment(ProfileFragment.createForUser(user.id));
    }

    private void onExpandClicked(View view)
    {
        if (fallbackSpaceInfo != null)
            FragmentNavigator.showFragment(SpaceMembersFragment.newInstance(spaceInfo, fallbackSpaceInfo));
        else
            FragmentNavigator.showFragment(SpaceMembersFragment.newInstance(spaceInfo, spaceTitle));
    }

    private static void onRecentMemberClicked(final MemberData user, View view)
    {
        Timber.d("Launching Member Profile %s", user.id);
        FragmentNavigator.showFragment(ProfileFragment.createForUser(user.id));
    }

    @Override
    public int getItemCount()
    {
        // When both lists are empty there are no rows, so no lone expand button appears.
        if (onlineMembers.isEmpty() && recentMembers.isEmpty())
            return 0;

        var count = onlineMembers.size() + recentMembers.size() + 1;
        if (hasBothSections())
            count++;
        return count;
    }

    /**
     * Example with 2 online and 3 recent members: positions 0 to 2 (online and divider) get header
     * id 0, and positions 3 onward get id 3.
     */
    @Override
    public long getHeaderId(int position)
    {
        // With both sections, items after the divider share the recent section's header id
        if (hasBothSections() && position > onlineMembers.size())
            return onlineMembers.size() + 1;

        return 0;
    }

    @NonNull
    @Override
    public HeaderHolder onCreateHeaderViewHolder(@NonNull ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.space_members_header, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(@NonNull HeaderHolder holder, int position)
    {
        // Header id 0 means the online section only when online members exist. If the online list
        // is empty, every row has id 0 and is labelled recent.
        if (getHeaderId(position) ==  0 && !onlineMembers.isEmpty())
        {
            holder.titleTextView.setText(StringUtil.getString(R.string.online));
            ColorPainter.paint(holder.onlineIndicator, R.color.color_6);
            ViewHelper.showViews(holder.onlineIndicator);
        }
        else
        {
            holder.titleTextView.setText(StringUtil.getString(R.string.recent));
            ViewHelper.removeViews(holder.onlineIndicator);
        }
    }

    /**
     * Both the divider row and the extra item in the count depend on this check.
     */
    private boolean hasBothSections()
    {
        return (!onlineMembers.isEmpty() && !recentMembers.isEmpty());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public AsyncCircularImageView avatarImageView;
        public View dividerView;
        public RelativeLayout expandButton;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            avatarImageView = itemView.findViewById(R.id.member_avatar_imageview);
            dividerView = itemView.findViewById(R.id.divider_view);
            expandButton = itemView.findViewById(R.id.expand_button);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder
    {
        public CustomTextView titleTextView;
        public ImageView onlineIndicator;

        public HeaderHolder(@NonNull View itemView)
        {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.section_title_textview);
            onlineIndicator = itemView.findViewById(R.id.online_indicator);
        }
    }
}
