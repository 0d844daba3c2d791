/*
 * Renders a list of Cheer entries for a feed detail view. Each entry uses one shared
 * cheer_list_item layout, showing the single child that matches its type and removing the rest.
 * Type 0 is a leading spacer, 1 a trailing spacer, 2 the card's cheer button, 3 the card's
 * remaining cheer count, and 4 a cheering member's avatar. The card is read from the fragment once
 * at construction. Every row gets the same click listener.
 */
package com.syrino.android.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Cheer;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.List;

public class FeedCheerAdapter extends BaseAdapter
{
    public static final int START_INDEX = 2;

    private FeedDetailFragment detailFragment;
    private FeedCard     card;
    private List<Cheer>  cheers;
    private View.OnClickListener itemClickListener;

    public FeedCheerAdapter (FeedDetailFragment detailFragment, List<Cheer> cheerList, View.OnClickListener itemClickListener)
    {
        this.detailFragment = detailFragment;
        this.card = detailFragment.getFeedCard();
        this.cheers = cheerList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount ()
    {
        return cheers.size();
    }

    @Override
    public Cheer getItem (int position)
    {
        return cheers.get(position);
    }

    @Override
    public long getItemId (int position)
    {
        // All rows report id 0, so rows can be told apart only by position.
        return 0L;
    }

    @Override
    public View getView (int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = AppUtil.getInflater();
        final Holder viewHolder;

        // A recycled view is reused only if it carries a Holder tag; otherwise a fresh layout is
        // inflated and its children are cached in a new Holder.
        if (view != null && view.getTag() != null)
        {
            viewHolder = (Holder) view.getTag();
        }
        else
        {
            viewHolder = new Holder();
            view = inflater.inflate(R.layout.cheer_list_item, parent, false);

            viewHolder.startEmptySpace = view.findViewById(R.id.start_empty_space);
            viewHolder.endEmptySpace = view.findViewById(R.id.end_empty_space);
            viewHolder.cheerButtonLayout = view.findViewById(R.id.cheer_button_layout);
            viewHolder.cheerIcon = view.findViewById(R.id.cheer_icon);
            viewHolder.avatarImageView = view.findViewById(R.id.avatar_image_view);
            viewHolder.moreLayout = view.findViewById(R.id.more_layout);
            viewHolder.moreTextView = view.findViewById(R.id.more_text_view);

            view.setTag(viewHolder);
        }

        Cheer cheer = getItem(position);
        // The bound cheer is kept on the holder, which is reachable through the view's tag.
        viewHolder.cheer = cheer;

        // Views are recycled across types, so each case removes the four other children as well as
        // showing its own. A type outside 0 to 4 leaves the recycled view's previous visibility
        // unchanged.
        switch (cheer.getType())
        {
            case 0: // leading empty space
                ViewHelper.removeViews(viewHolder.cheerButtonLayout, viewHolder.avatarImageView,
                                       viewHolder.endEmptySpace, viewHolder.moreLayout);
                ViewHelper.showViews(viewHolder.startEmptySpace);
                break;

            case 1: // trailing empty space
                ViewHelper.removeViews(viewHolder.cheerButtonLayout, viewHolder.avatarImageView,
                                       viewHolder.startEmptySpace, viewHolder.moreLayout);
                ViewHelper.showViews(viewHolder.endEmptySpace);
                break;

            case 3: // remaining cheer count
                ViewHelper.removeViews(viewHolder.startEmptySpace, viewHolder.avatarImageView,
                                       viewHolder.endEmptySpace, viewHolder.cheerButtonLayout);
                ViewHelper.showViews(viewHolder.moreLayout);
                // The count comes from the card, not from this cheer; for example, 12 remaining
                // shows "+ 12".
                viewHolder.moreTextView.setText("+ " + card.getRemainCheerCount());
                break;

            case 2: // cheer button
                ViewHelper.removeViews(viewHolder.startEmptySpace, viewHolder.avatarImageView,
                                       viewHolder.endEmptySpace, viewHolder.moreLayout);
                ViewHelper.showViews(viewHolder.cheerButtonLayout);
                bindCheerButton(card, viewHolder.cheerButtonLayout, viewHolder.cheerIcon);
                break;

            case 4: // cheering member's avatar
                ViewHelper.removeViews(viewHolder.startEmptySpace, viewHolder.cheerButtonLayout,
                                       viewHolder.endEmptySpace, viewHolder.moreLayout);
                ViewHelper.showViews(viewHolder.avatarImageView);
                bindAvatar(cheer, position, viewHolder);
                break;
        }

        view.setOnClickListener(itemClickListener);
        return view;
    }

    private void bindAvatar (Cheer feedCheer, int position, Holder viewHolder)
    {
        viewHolder.avatarImageView.load(feedCheer.getAvatarUrl());
    }

    private void bindCheerButton (FeedCard card, RelativeLayout cheerButtonLayout, ImageView cheerIcon)
    {
        // The filled icon marks a card the user has cheered and the outline icon one they haven't.
        // The tint is applied afterwards so it colours whichever drawable was chosen.
        if (card.hasCheered)
            cheerIcon.setImageResource(R.drawable.cheer_fill_24);
        else
            cheerIcon.setImageResource(R.drawable.cheer_24);

        ColorPainter.paintColor(cheerIcon, card.getCheerButtonColor());
    }

    public class Holder
    {
        public ImageView            cheerIcon;
        public AsyncCircularImageView avatarImageView;
        public View                 startEmptySpace;
        public View                 endEmptySpace;
        public RelativeLayout       cheerButtonLayout;
        public RelativeLayout       moreLayout;
        public CustomTextView       moreTextView;
        public Cheer                cheer;
    }
}
