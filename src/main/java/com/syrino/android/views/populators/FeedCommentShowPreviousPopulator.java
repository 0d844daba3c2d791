/*
 * Shows a "previous comments" or "previous replies" button with a count badge above a comment
 * thread of the fragment's feed card, and loads the earlier batch when it is tapped. populate(int)
 * stores the row position it is bound to and styles the button from the card's counts above
 * parentCommentId. A tap hides the button and shows the spinner. It then records the on-screen top
 * of the row after this one and asks ContentProcessor for earlier comments. On success the
 * fragment refreshes and is asked to keep that row at the recorded top, with the row's index
 * shifted by the number loaded. On success or failure populate() runs again and the spinner is
 * hidden.
 */
package com.syrino.android.views.populators;

import android.view.View;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

import timber.log.Timber;

import static com.syrino.android.views.utils.ViewHelper.alterMargins;
import static com.syrino.android.views.utils.ViewHelper.getColor;
import static com.syrino.android.views.utils.ViewHelper.getDimen;
import static com.syrino.android.views.utils.ViewHelper.removeViews;
import static com.syrino.android.views.utils.ViewHelper.setOnClickToViews;
import static com.syrino.android.views.utils.ViewHelper.showViews;

public class FeedCommentShowPreviousPopulator
{
    private FeedDetailFragment fragment;
    private FeedCard feedCard;
    private long parentCommentId;
    /**
     * This is 0 until populate(int) runs; fetchPreviousComments derives the anchor row from it.
     */
    private int currentPosition;

    private RelativeLayout buttonLayout;
    private CustomTextView seePreviousBadge;
    private CustomTextView seePreviousButton;
    private SpinnerView spinner;

    public FeedCommentShowPreviousPopulator(View itemView, FeedDetailFragment fragment, long parentCommentId)
    {
        this.fragment = fragment;
        this.feedCard = fragment.getFeedCard();
        this.parentCommentId = parentCommentId;

        spinner = itemView.findViewById(com.syrino.techaviv.R.id.spinner);
        buttonLayout = itemView.findViewById(R.id.button_layout);
        seePreviousBadge = itemView.findViewById(R.id.see_previous_badge);
        seePreviousButton = itemView.findViewById(R.id.see_previous_button);
        setOnClickToViews(this::onSeePreviousClicked, seePreviousButton, seePreviousBadge);
    }

    private void onSeePreviousClicked(View view)
    {
        fetchPreviousComments(view);
    }

    public void populate(int currentPosition)
    {
        this.currentPosition = currentPosition;

        // When no earlier comments remain the button is removed; the colors below are still
        // applied.
        if (feedCard.getContent().getAvailableCommentsAbove(parentCommentId) > 0)
        {
            showViews(buttonLayout);

            // -1 means the top level: a centered button, 10dp as the first margin argument and the
            // no-argument count. Otherwise the count is keyed by parentCommentId, the button is
            // uncentered and the margin is 60dp.
            if (parentCommentId == -1)
            {
                seePreviousBadge.setText(""+feedCard.getContent().getAvailableCommentsAbove());
                seePreviousButton.setText(StringUtil.getString(R.string.previous_comments).toUpperCase());
                // Top-level buttons get CENTER_HORIZONTAL and reply buttons lose it, so a reused
                // layout never keeps the other case's alignment.
                centerButton(true);
                alterMargins(buttonLayout, getDimen(R.dimen.pixel_10dp), null, null, null);
            }
            else
            {
                seePreviousBadge.setText(""+feedCard.getContent().getAvailableCommentsAbove(parentCommentId));
                seePreviousButton.setText(StringUtil.getString(R.string.previous_replies).toUpperCase());
                centerButton(false);
                alterMargins(buttonLayout, getDimen(R.dimen.pixel_60dp), null, null, null);
            }
        }
        else
        {
            removeViews(buttonLayout);
        }

        // A complex card background gets white text on a white_alpha15 pill; otherwise grey_4 text
        // sits on a grey_8 pill. The badge colors are the inverse of the label's.
        if (feedCard.hasComplexBackground())
        {
            seePreviousButton.setTextColor(getColor(R.color.white));
            seePreviousBadge.setTextColor(getColor(R.color.grey_4));

            ColorPainter.paint(buttonLayout.getBackground(), R.color.white_alpha15);
            ColorPainter.paint(seePreviousBadge.getBackground(), R.color.white);
        }
        else
        {
            seePreviousButton.setTextColor(getColor(R.color.grey_4));
            seePreviousBadge.setTextColor(getColor(R.color.white));

            ColorPainter.paint(buttonLayout.getBackground(), R.color.grey_8);
            ColorPainter.paint(seePreviousBadge.getBackground(), R.color.grey_4);
        }
    }

    private void centerButton(boolean add)
    {
        // The rule is set in both directions to match parentCommentId whatever the params held
        // before; setLayoutParams reapplies them.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
        if (add)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        else
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayout.setLayoutParams(params);
    }

    private void fetchPreviousComments(View view)
    {
        // The spinner replaces the button while the request runs; both callbacks undo this.
        showViews(spinner);
        removeViews(buttonLayout);

        // The anchor is the row just after this button, and its top is captured now, before the
        // list changes. For example, currentPosition 4 gives anchor 5 with, say, top 320.
        int position = currentPosition + 1;
        int top = fragment.getRowTop(position);

        // A parent id of -1 means top-level comments rather than replies
        if (parentCommentId == -1)
            ContentProcessor.fetchMoreComments(fragment, feedCard, true, commentsLoadedCount -> this.onPreviousRootCommentsLoaded(position, top, commentsLoadedCount), error -> { logRootCommentsFetchError(error); populate(currentPosition); removeViews(spinner); });
        else
            ContentProcessor.fetchMoreChildrenComments(fragment, feedCard, parentCommentId, true, previousCommentsLoadedCount -> this.onPreviousCommentsLoaded(position, top, previousCommentsLoadedCount), error -> { logFetchError(error); populate(currentPosition); removeViews(spinner); });
    }

    /**
     * The anchor's index grows by the count returned: anchor 5 with 3 comments loaded becomes 8.
     * refreshAndMaintainPosition is asked to hold row 8 at the captured top.
     */
    private void onPreviousRootCommentsLoaded(int position, int top, Integer commentsLoaded)
    {
        fragment.refreshAndMaintainPosition(position + commentsLoaded, top);
        // The stored currentPosition is passed back unchanged; only the index given to the
        // fragment is shifted.
        populate(currentPosition);
        removeViews(spinner);
    }

    /**
     * This only logs. The inline error handlers also call populate(currentPosition) to bring the
     * button back and hide the spinner, without refreshing the fragment.
     */
    private static void logRootCommentsFetchError(CommandError error)
    {
        Timber.d(error.getMessage());
    }

    /**
     * Reply version of the same handling: the anchor index shifts by the number of earlier replies
     * loaded.
     */
    private void onPreviousCommentsLoaded(int position, int top, Integer previousCommentsLoaded)
    {
        fragment.refreshAndMaintainPosition(position + previousCommentsLoaded, top);
        populate(currentPosition);
        removeViews(spinner);
    }

    private static void logFetchError(CommandError error)
    {
        Timber.d(error.getMessage());
    }
}
