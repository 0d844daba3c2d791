/*
 * Lists discovery groups, one row per group, with a nested list per row. While loading is true,
 * every row shows only a progress bar, and the item count includes one extra row for it. Once
 * loaded, the group's type picks a row layout: type 1 shows members, types 2 to 4 show cards with
 * an optional "see more" link and a delayed edge animation, and type 5 shows cards without "see
 * more". setResultList and setLoading only replace state, without notifying the adapter.
 */
package com.syrino.android.views.adapters;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.models.data.DiscoveryGroup;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.json.data.DiscoveryGroupData;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.holders.DiscoveryViewHolder;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.DiscoveryViewHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import static com.syrino.android.views.utils.ViewHelper.getDimen;
import static com.syrino.android.views.utils.ViewHelper.removeViews;
import static com.syrino.android.views.utils.ViewHelper.showViews;

public class DiscoveryAdapter extends RecyclerView.Adapter<DiscoveryViewHolder>
{
    private List<DiscoveryGroupData> groups;
    private MBFragment fragment;
    private boolean loading;
    private SpaceInfo spaceInfo;

    /**
     * The adapter starts empty and loading, so it first shows a single progress row.
     */
    public DiscoveryAdapter(MBFragment fragment, SpaceInfo spaceInfo)
    {
        this.groups = new ArrayList<>();
        this.loading = true;
        this.fragment = fragment;
        this.spaceInfo = spaceInfo;
    }

    @Override
    public DiscoveryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View thisView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.discovery_all_item, parent, false);
        // Each holder gets its own decoration instance, which its nested lists can use for item
        // spacing.
        return new DiscoveryViewHolder(thisView, new SpacesItemDecoration(), spaceInfo);
    }

    @Override
    public void onBindViewHolder(DiscoveryViewHolder holder, int position)
    {
        if (loading)
        {
            // The loading state hides both content layouts, so a recycled holder does not show
            // stale group content under the progress bar.
            removeViews(holder.membersLayout, holder.cardsLayout);
            showViews(holder.progressBar);
        }
        else
        {
            // Every layout is hidden before the group's type shows one again, so an unknown type
            // leaves an empty row.
            removeViews(holder.progressBar, holder.membersLayout, holder.cardsLayout);

            // Wraps the raw data for this position; this needs loading to be false and the
            // position to lie within the groups list.
            DiscoveryGroup group = new DiscoveryGroup(groups.get(position));

            switch (group.getType())
            {
                case 1:
                {
                    showViews(holder.membersLayout);
                    holder.membersLabelTextView.setText(group.getLabel());
                    holder.membersAdapter.updateModels(group);

                    if (group.hasMore())
                    {
                        showViews(holder.membersSeeMoreTextView);
                        // Listeners are cleared before one is added, because a recycled holder
                        // would otherwise keep listeners from earlier groups.
                        holder.membersRecyclerView.clearOnScrollListeners();
                        DiscoveryViewHelper.addOnScrollListener(holder.membersTextLayout,
                                holder.membersRecyclerView,
                                holder.membersSeeMoreTextView);

                        DiscoveryViewHelper.addSeeMoreOnClickListener(holder.membersTextLayout, group);
                    }
                    else
                    {
                        removeViews(holder.membersSeeMoreTextView);
                        // Clears a "see more" click listener left by an earlier bind of this
                        // holder.
                        holder.membersTextLayout.setOnClickListener(null);

                        holder.membersRecyclerView.clearOnScrollListeners();
                    }

                    holder.membersAdapter.notifyDataSetChanged();
                    break;
                }
                case 2:
                {
                    showViews(holder.cardsLayout);
                    holder.cardsLabelTextView.setText(group.getLabel());
                    // The card adapter receives the fragment on every bind, along with the group
                    // and its search results.
                    holder.cardsAdapter.updateFragment(fragment);
                    holder.cardsAdapter.updateModels(group, group.getSearchResultsData());

                    if (group.hasMore())
                    {
                        showViews(holder.cardsSeeMoreTextView);
                        holder.cardsRecyclerView.clearOnScrollListeners();
                        DiscoveryViewHelper.addOnScrollListener(holder.cardsTextLayout,
                                holder.cardsRecyclerView,
                                holder.cardsSeeMoreTextView);

                        DiscoveryViewHelper.addSeeMoreOnClickListener(holder.cardsTextLayout, group);
                    }
                    else
                    {
                        removeViews(holder.cardsSeeMoreTextView);
                        holder.cardsTextLayout.setOnClickListener(null);
                        holder.cardsRecyclerView.clearOnScrollListeners();
                    }

                    holder.cardsAdapter.notifyDataSetChanged();

                    // Runs 500 ms later. By then the holder may have been rebound, so the lambda
                    // only applies this group if the holder still shows this position.
                    fragment.runWithDelay(() -> {
                        if (holder.getAdapterPosition() == position)
                        {
                            sinkCardsEdgesAfterTypeTwo(holder, group);
                        }
                    }, 500);
                    break;
                }
                case 3:
                {
                    showViews(holder.cardsLayout);
                    holder.cardsLabelTextView.setText(group.getLabel());
                    holder.cardsAdapter.updateFragment(fragment);
                    holder.cardsAdapter.updateModels(group, group.getSearchResultsData());

                    if (group.hasMore())
                    {
                        showViews(holder.cardsSeeMoreTextView);
                        holder.cardsRecyclerView.clearOnScrollListeners();
                        DiscoveryViewHelper.addOnScrollListener(holder.cardsTextLayout,
                                holder.cardsRecyclerView,
                                holder.cardsSeeMoreTextView);

                        DiscoveryViewHelper.addSeeMoreOnClickListener(holder.cardsTextLayout, group);
                    }
                    else
                    {
                        removeViews(holder.cardsSeeMoreTextView);
                        holder.cardsTextLayout.setOnClickListener(null);
                        holder.cardsRecyclerView.clearOnScrollListeners();
                    }

                    holder.cardsAdapter.notifyDataSetChanged();
                    // Type 3 guards its delayed animation the same way, by checking the holder's
                    // adapter position.
                    fragment.runWithDelay(() -> {
                        if (holder.getAdapterPosition() == position)
                        {
                            sinkCardsEdgesAfterTypeThree(holder, group);
                        }
                    }, 500);

                    break;
                }
                case 4:
                {
                    showViews(holder.cardsLayout);
                    holder.cardsLabelTextView.setText(group.getLabel());
                    holder.cardsAdapter.updateFragment(fragment);
                    holder.cardsAdapter.updateModels(group, group.getSearchResultsData());

                    if (group.hasMore())
                    {
                        showViews(holder.cardsSeeMoreTextView);
                        holder.cardsRecyclerView.clearOnScrollListeners();
                        DiscoveryViewHelper.addOnScrollListener(holder.cardsTextLayout,
                                holder.cardsRecyclerView,
                                holder.cardsSeeMoreTextView);

                        DiscoveryViewHelper.addSeeMoreOnClickListener(holder.cardsTextLayout, group);
                    }
                    else
                    {
                        removeViews(holder.cardsSeeMoreTextView);
                        holder.cardsTextLayout.setOnClickListener(null);
                        holder.cardsRecyclerView.clearOnScrollListeners();
                    }

                    holder.cardsAdapter.notifyDataSetChanged();

                    // Type 4 also runs its edge animation after 500 ms, and only if the holder
                    // still shows this position.
                    fragment.runWithDelay(() -> {
                        if (holder.getAdapterPosition() == position)
                        {
                            sinkCardsEdgesAfterTypeFour(holder, group);
                        }
                    }, 500);
                    break;
                }
                case 5:
                {
                    showViews(holder.cardsLayout);
                    holder.cardsLabelTextView.setText(group.getLabel());
                    holder.cardsAdapter.updateFragment(fragment);
                    holder.cardsAdapter.updateModels(group, group.getSearchResultsData());

                    // Type 5 never offers "see more", so the link, its click listener and the
                    // scroll listeners are always cleared.
                    removeViews(holder.cardsSeeMoreTextView);
                    holder.cardsTextLayout.setOnClickListener(null);
                    holder.cardsRecyclerView.clearOnScrollListeners();

                    holder.cardsAdapter.notifyDataSetChanged();
                    break;
                }
                default:
                {
                    // Only logged; the row stays empty because all layouts were hidden above.
                    Timber.d("Server provided unknown discovery card type");
                }
            }

        }
    }

    private static void sinkCardsEdgesAfterTypeTwo(DiscoveryViewHolder holder, DiscoveryGroup group)
    {
        sinkCardsEdges(holder, group);
    }

    private static void sinkCardsEdgesAfterTypeFour(DiscoveryViewHolder holder, DiscoveryGroup group)
    {
        sinkCardsEdges(holder, group);
    }

    private static void sinkCardsEdgesAfterTypeThree(DiscoveryViewHolder holder, DiscoveryGroup group)
    {
        sinkCardsEdges(holder, group);
    }

    /**
     * Animates the edges of the inner layouts in the cards list, passing whether the group has no
     * more results.
     */
    private static void sinkCardsEdges(DiscoveryViewHolder holder, DiscoveryGroup group)
    {
        AnimationHelper.sinkingEdges(holder.cardsRecyclerView, R.id.inner_layout, !group.hasMore());
    }

    @Override
    public int getItemCount()
    {
        // A null result list yields zero rows, even while loading.
        if (this.groups == null)
        {
            return 0;
        }

        int itemCount = groups.size();

        // While loading, one row is added for the progress bar; for example, 3 groups plus loading
        // give 4 rows.
        if (loading)
        {
            itemCount++;
        }

        return itemCount;
    }

    /**
     * The list is stored as given, and may be null; callers must notify the adapter themselves.
     */
    public void setResultList(List<DiscoveryGroupData> result)
    {
        this.groups = result;
    }

    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    public SpaceInfo getSpaceInfo()
    {
        return spaceInfo;
    }

    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // Every item gets a 10 dp left offset and no other spacing.
            outRect.left = getDimen(R.dimen.pixel_10dp);
        }
    }
}
