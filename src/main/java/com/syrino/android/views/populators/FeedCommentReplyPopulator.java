/*
 * Binds the "add a comment" row shown at the end of a card's comments or under a comment thread. A
 * parentCommentId of -1 makes it a root-level composer; any other value is the id of the comment
 * being replied to. populate sets the current user's avatar, the hint text, the divider, the
 * indentation and colours for the card's background. The constructor attaches the click listener,
 * so the row responds to taps even before populate runs.
 */
package com.syrino.android.views.populators;

import android.view.View;
import android.widget.RelativeLayout;

import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.techaviv.R;

import timber.log.Timber;

public class FeedCommentReplyPopulator
{
    private FeedDetailFragment detailFragment;
    private FeedCard feedCard;
    /**
     * Either -1 for the root composer or the parent comment's id; it is set once in the
     * constructor.
     */
    private long parentCommentId;

    // Views
    private View divider;
    private AsyncCircularImageView avatarView;
    private CustomTextView hintTextView;
    private RelativeLayout replyLayout;
    private View indentationView;

    public FeedCommentReplyPopulator(View replyView, FeedDetailFragment fragment, long parentCommentId)
    {
        detailFragment = fragment;
        feedCard = detailFragment.getFeedCard();
        this.parentCommentId = parentCommentId;

        divider = replyView.findViewById(R.id.divider);
        avatarView = (AsyncCircularImageView) replyView.findViewById(com.syrino.android.R.id.share_thoughts_avatar);
        hintTextView = (CustomTextView) replyView.findViewById(com.syrino.android.R.id.share_thoughts_textview);
        replyLayout = (RelativeLayout) replyView.findViewById(com.syrino.android.R.id.share_thoughts_layout);
        replyLayout.setOnClickListener(this::onReplyClick);
        indentationView = replyView.findViewById(com.syrino.android.R.id.indentation_view);
    }

    private void onReplyClick(View view)
    {
        // A parent id of -1 means the new comment is root-level
        if (parentCommentId == -1L)
        {
            Timber.d("Creating Root-Level Comment");
            detailFragment.startAddingComment();
        }
        else
        {
            Timber.d("Creating Child-Level Comment on Parent: " + parentCommentId);
            detailFragment.startAddingComment(parentCommentId);
        }
    }

    public void populate()
    {
        avatarView.load(User.current().getAvatarUrl());

        if (parentCommentId == -1L)
        {
            // The root composer shows a divider only when at least one root comment exists and the
            // last comment is not the creator's, following the same rule as the comment rows'
            // dividers.
            if (feedCard.getContent().rootCommentCount() > 0 && !feedCard.getContent().getLastComment().isCreatorComment())
            {
                ViewHelper.showViews(divider);
            }
            else
            {
                ViewHelper.removeViews(divider);
            }

            ViewHelper.removeViews(indentationView);
            hintTextView.setText(StringUtil.getString(com.syrino.android.R.string.comment_hint_ellipsis));
            ViewHelper.alterMargins(replyLayout, ViewHelper.getDimen(com.syrino.android.R.dimen.pixel_20dp), null, null, null);
        }
        else
        {
            // Reply composers show the indentation bar, hide the divider and are inset 50dp
            // instead of the root composer's 20dp.
            ViewHelper.showViews(indentationView);
            ViewHelper.removeViews(divider);
            hintTextView.setText(buildReplyToText());
            ViewHelper.alterMargins(replyLayout, ViewHelper.getDimen(com.syrino.android.R.dimen.pixel_50dp), null, null, null);
        }

        if (feedCard.hasComplexBackground())
        {
            divider.setBackgroundColor(ViewHelper.getColor(com.syrino.android.R.color.white_alpha20));
            indentationView.setBackgroundColor(ViewHelper.getColor(com.syrino.android.R.color.white_alpha20));
            hintTextView.setTextColor(ViewHelper.getColor(com.syrino.android.R.color.grey_7));
        }
        else
        {
            divider.setBackgroundColor(ViewHelper.getColor(com.syrino.android.R.color.grey_7));
            indentationView.setBackgroundColor(ViewHelper.getColor(com.syrino.android.R.color.grey_6));
            hintTextView.setTextColor(ViewHelper.getColor(com.syrino.android.R.color.grey_3));
        }
    }

    /**
     * Fills the reply template with the first name of the parent comment's author, found by id in
     * the card content.
     */
    private String buildReplyToText()
    {
        return StringUtil.getStringTemplate(com.syrino.android.R.string.reply_to_template,
                MemberUtil.getFirstName(feedCard.getContent().getCommentById(parentCommentId).getCommentData().user));
    }
}
