/*
 * Holds the views of one discovery row: a progress bar plus two sections, members and cards. Each
 * section has a label, a see-more text and a horizontal list. The constructor looks up every view
 * once and gives each list its own horizontal LinearLayoutManager and a new adapter. Each holder
 * therefore owns its two adapters, and callers reach them through the public final fields rather
 * than replacing them.
 */
package com.syrino.android.views.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.adapters.DiscoveryMembersAdapter;
import com.syrino.android.views.ui.AnimatedRecyclerView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;

public class DiscoveryViewHolder extends RecyclerView.ViewHolder
{
    public final ProgressBar progressBar;

    public final RelativeLayout membersLayout;
    public final FrameLayout membersTextLayout;
    public final CustomTextView membersLabelTextView;
    public final CustomTextView membersSeeMoreTextView;
    public final AnimatedRecyclerView membersRecyclerView;
    public final DiscoveryMembersAdapter membersAdapter;

    public final RelativeLayout cardsLayout;
    public final FrameLayout cardsTextLayout;
    public final CustomTextView cardsLabelTextView;
    public final CustomTextView cardsSeeMoreTextView;
    public final MBRecyclerView cardsRecyclerView;
    public final DiscoveryCardAdapter cardsAdapter;

    public DiscoveryViewHolder(View view, RecyclerView.ItemDecoration decoration, SpaceInfo spaceInfo)
    {
        super(view);
        progressBar = view.findViewById(R.id.progress_bar);
        // Tinted grey_5 once when the holder is built, so reusing the holder does not repaint it.
        ColorPainter.paintLoadingProgressBar(progressBar, R.color.grey_5);

        membersLayout = view.findViewById(R.id.members_layout);
        membersTextLayout = view.findViewById(R.id.members_text_layout);
        membersLabelTextView = view.findViewById(R.id.members_text_view);
        membersSeeMoreTextView = view.findViewById(R.id.members_see_more_text_view);
        membersRecyclerView = view.findViewById(R.id.members_recycler_view);
        // Only the members list gets the decoration passed in; the cards list is given none.
        membersRecyclerView.addItemDecoration(decoration);
        // false keeps items in normal order rather than reversed, starting from the left edge.
        membersRecyclerView.setLayoutManager(new LinearLayoutManager(membersRecyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        membersAdapter = new DiscoveryMembersAdapter();
        membersRecyclerView.setAdapter(membersAdapter);

        cardsLayout = view.findViewById(R.id.cards_layout);
        // These four ids come from the com.syrino.techaviv R class, not the app's own R.
        cardsTextLayout = view.findViewById(com.syrino.techaviv.R.id.cards_text_layout);
        cardsLabelTextView = view.findViewById(com.syrino.techaviv.R.id.cards_text_view);
        cardsSeeMoreTextView = view.findViewById(com.syrino.techaviv.R.id.cards_see_more_text_view);
        cardsRecyclerView = view.findViewById(com.syrino.techaviv.R.id.cards_recycler_view);
        cardsRecyclerView.setLayoutManager(new LinearLayoutManager(cardsRecyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        // The cards adapter receives the SpaceInfo given to this holder, so the cards shown
        // through this holder use that one instance.
        cardsAdapter = new DiscoveryCardAdapter(spaceInfo);
        cardsRecyclerView.setAdapter(cardsAdapter);
    }
}
