/*
 * Binds a list of search results into horizontally scrolling community cards, one card per entry,
 * reading each result's network field for images, name, subtitle, member count and last update
 * time. onCreateViewHolder inflates the card layout and the ViewHolder looks up its child views
 * once. onBindViewHolder then fills those views for each position and attaches a click listener.
 * The listener passes the tapped community to the supplied consumer through MNCallback.safeInvoke.
 * The list is read directly on every bind and count, so edits to it show up only after an adapter
 * notify call.
 */
package com.syrino.android.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.android.views.widgets.CommunitiesSnappyLinearLayoutManager;

import java.util.List;

import timber.log.Timber;

public class HorizontalCommunityListAdapter extends RecyclerView.Adapter<HorizontalCommunityListAdapter.ViewHolder>
{
    private final MBFragment fragment;
    /**
     * Stored by reference, so getItemCount and onBindViewHolder see the caller's list as it is at
     * that moment.
     */
    private final List<SearchResultData> communities;
    private final CommunitiesSnappyLinearLayoutManager layoutManager;
    /**
     * Receives the CommunityData of whichever card is tapped.
     */
    private final MNConsumer<CommunityData> communityClickCallback;

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private final View rootView;
        private final AsyncImageView heroImageView;
        private final AsyncCircularImageView logoImageView;
        private final CustomTextView titleTextView;
        private final CustomTextView subtitleTextView;
        private final CustomTextView memberNumTextView;
        private final CustomTextView memberLabelTextView;
        private final CustomTextView updatedTimeTextView;

        public ViewHolder(View view)
        {
            super(view);
            rootView = view;
            heroImageView = (AsyncImageView)rootView.findViewById(R.id.bg_imageview);
            logoImageView = (AsyncCircularImageView)rootView.findViewById(R.id.logo_imageview);
            // This id is taken from the com.syrino.techaviv R class, while every other id here
            // comes from com.syrino.android.R.
            titleTextView = (CustomTextView)rootView.findViewById(com.syrino.techaviv.R.id.title_textview);
            subtitleTextView = (CustomTextView)rootView.findViewById(R.id.subtitle_textview);
            memberNumTextView = (CustomTextView)rootView.findViewById(R.id.member_num_textview);
            memberLabelTextView = (CustomTextView)rootView.findViewById(R.id.member_textview);
            updatedTimeTextView = (CustomTextView)rootView.findViewById(R.id.updated_time_textview);
        }
    }

    public HorizontalCommunityListAdapter(MBFragment fragment,
                                          List<SearchResultData> communities,
                                          CommunitiesSnappyLinearLayoutManager layoutManager,
                                          MNConsumer<CommunityData> callback)
    {
        this.fragment = fragment;
        this.communities = communities;
        this.layoutManager = layoutManager;
        this.communityClickCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_community_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Only the network part of each result is used; if it were null, the next field read would
        // throw NullPointerException.
        CommunityData networkData = this.communities.get(position).network;

        holder.heroImageView.load(networkData.heroImageUrl);
        holder.logoImageView.load(networkData.avatarImageUrl);

        holder.titleTextView.setText(networkData.name);
        holder.subtitleTextView.setText(networkData.subtitle);

        // The count shows only above 1000: 1000 hides both views and 1001 shows them. Because
        // holders are recycled, the else branch must remove the views again, or a card last bound
        // with a large count would keep showing it.
        if (networkData.memberCount > 1000)
        {
            ViewHelper.showViews(holder.memberNumTextView, holder.memberLabelTextView);
            holder.memberNumTextView.setText(StringUtil.minifyNumber(networkData.memberCount));
            holder.memberLabelTextView.setText(StringUtil.getPluralTemplate(R.plurals.member_title, networkData.memberCount));
        }
        else
        {
            ViewHelper.removeViews(holder.memberNumTextView, holder.memberLabelTextView);
        }

        // The relative time text comes from the TimeKeeper singleton at bind time and is not
        // refreshed until the item is bound again.
        holder.updatedTimeTextView.setText(TimeKeeper.getInstance().getRelativeDeltaString(networkData.updatedAt));

        // The listener is set again on every bind so that a recycled holder captures this
        // position's data and not the data of the item it showed before.
        holder.itemView.setOnClickListener(view -> this.onCommunityClicked(networkData, view));
    }

    /**
     * Logs the tap, then hands the community to the consumer through MNCallback.safeInvoke; the
     * clicked view is not used.
     */
    private void onCommunityClicked(CommunityData member, View view)
    {
        Timber.d("Invoking Click Handler");
        MNCallback.safeInvoke(this.communityClickCallback, member);
    }

    @Override
    public int getItemCount()
    {
        // There are no header or spinner rows; every row maps to one list entry.
        return this.communities.size();
    }

}
