/*
 * Builds the feed detail list from the feed card's content entries, choosing a layout and
 * populator by each entry's type: 1 cheer list, 2 comment, 3 show previous, 4 show more, 5 reply.
 * Only comment rows are recycled; they keep a FeedCommentPopulator in the view tag. Every other
 * type inflates a fresh view and clears its tag so it is never mistaken for a comment holder
 * later. The cheer list populator is retained so updateCheerListView can refresh cheers without
 * rebuilding rows.
 */
package com.syrino.android.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrino.android.R;
import com.syrino.android.models.data.Comment;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.FeedDetailContent;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.populators.CheerListViewPopulator;
import com.syrino.android.views.populators.FeedCommentPopulator;
import com.syrino.android.views.populators.FeedCommentReplyPopulator;
import com.syrino.android.views.populators.FeedCommentShowMorePopulator;
import com.syrino.android.views.populators.FeedCommentShowPreviousPopulator;

public class FeedDetailAdapter extends BaseAdapter
{
    private FeedDetailFragment   detailFragment;
    private FeedCard feedCard;
    private CheerListViewPopulator cheerListPopulator;

    public FeedDetailAdapter (FeedDetailFragment feedDetailFragment)
    {
        detailFragment = feedDetailFragment;
        feedCard = detailFragment.getFeedCard();
    }

    @Override
    public int getCount ()
    {
        // Count and items are read from the card's content list on every call, so changes to that
        // list appear once the adapter is notified.
        return feedCard.getContent().size();
    }

    @Override
    public FeedDetailContent getItem (int position)
    {
        return feedCard.getContent().get(position);
    }

    @Override
    public long getItemId (int position)
    {
        return 0L;
    }

    @Override
    public View getView (int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = AppUtil.getInflater();

        final FeedDetailContent content = getItem(position);

        switch (content.getType())
        {
            case 1: { // cheer list
                view = inflater.inflate(R.layout.feed_detail_cheer_view, parent, false);
                // This field is replaced each time a cheer row is built, so updateCheerListView
                // always acts on the most recent one.
                cheerListPopulator = new CheerListViewPopulator(detailFragment, view);
                cheerListPopulator.populate();
                view.setTag(null);
                break;
            }
            case 4: { // show more comments
                view = inflater.inflate(R.layout.feed_detail_comment_show_more, parent, false);
                new FeedCommentShowMorePopulator(view, detailFragment, content.getParentId()).populate();
                view.setTag(null);
                break;
            }
            case 3: { // show previous comments
                view = inflater.inflate(R.layout.feed_detail_comment_show_previous, parent, false);
                new
                        FeedCommentShowPreviousPopulator(view, detailFragment, content
                        .getParentId()).populate(position);
                view.setTag(null);
                break;
            }
            case 2: { // comment
                final Comment feedComment = (Comment) content;
                final FeedCommentPopulator viewHolder;

                // A missing tag means the recycled view came from a non-comment row, or there is
                // no view, so a comment layout must be inflated. Otherwise the cached populator is
                // reused with the new comment.
                if (view == null || view.getTag() == null)
                {
                    view = inflater.inflate(R.layout.feed_detail_comment_view, parent, false);
                    viewHolder = new FeedCommentPopulator(view, detailFragment);
                    view.setTag(viewHolder);
                }
                else
                {
                    viewHolder = (FeedCommentPopulator) view.getTag();
                }

                viewHolder.setComment(feedComment);
                viewHolder.populate();
                break;
            }
            case 5: { // comment reply
                view = inflater.inflate(R.layout.feed_detail_comment_reply, parent, false);
                new FeedCommentReplyPopulator(view, detailFragment, content.getParentId()).populate();
                view.setTag(null);
                break;
            }
        }

        return view;
    }

    /**
     * Does nothing until a cheer row has been built at least once.
     */
    public void updateCheerListView ()
    {
        if (cheerListPopulator != null)
            cheerListPopulator.populate();
    }
}
