/*
 * Shows a "more comments" or "more replies" button with a count badge under a comment thread of
 * the fragment's feed card, and loads the next batch when it is tapped. populate() reads the
 * card's content to decide whether the button is shown and which label, alignment and first margin
 * it gets, then paints it for the card's background. A tap hides the button, shows the progress
 * bar and asks ContentProcessor for more comments. Both the success and the failure callbacks run
 * populate() again and hide the progress bar. The button therefore comes back with the counts read
 * at that moment, or stays removed when none remain.
 */
package com.syrino.android.views.populators;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.ui.CustomTextView;

import timber.log.Timber;

import static com.syrino.android.views.utils.ViewHelper.alterMargins;
import static com.syrino.android.views.utils.ViewHelper.getColor;
import static com.syrino.android.views.utils.ViewHelper.getDimen;
import static com.syrino.android.views.utils.ViewHelper.removeViews;
import static com.syrino.android.views.utils.ViewHelper.setOnClickToViews;
import static com.syrino.android.views.utils.ViewHelper.showViews;

public class FeedCommentShowMorePopulator
{
    /**
     * The card is read from the fragment once, at construction, so every populate() call reads its
     * counts from this same instance.
     */
    private FeedDetailFragment fragment;
    private FeedCard feedCard;
    /**
     * -1 selects top-level comments; any other value is the id of the comment whose replies this
     * button loads.
     */
    private long parentCommentId;

    private RelativeLayout buttonLayout;
    private CustomTextView seeMoreBadge;
    private CustomTextView seeMoreButton;
    private ProgressBar progressBar;

    public FeedCommentShowMorePopulator(View itemView, FeedDetailFragment fragment, long parentCommentId)
    {
        this.fragment = fragment;
        this.feedCard = fragment.getFeedCard();
        this.parentCommentId = parentCommentId;

        progressBar = itemView.findViewById(R.id.progress_bar);
        buttonLayout = itemView.findViewById(R.id.button_layout);
        seeMoreBadge = itemView.findViewById(R.id.see_more_badge);
        seeMoreButton = itemView.findViewById(R.id.see_more_button);
        // Tapping either the label or the badge starts the same fetch.
        setOnClickToViews(this::onSeeMoreClicked, seeMoreButton, seeMoreBadge);
    }

    private void onSeeMoreClicked(View view)
    {
        fetchMoreComments(view);
    }

    public void populate()
    {
        // When no comments remain the button is removed, but the styling below still runs, so the
        // hidden views keep matching colors.
        if (feedCard.getContent().getAvailableCommentsBelow(parentCommentId) > 0)
        {
            showViews(buttonLayout);

            if (parentCommentId == -1)
            {
                // For the top level the badge uses the no-argument count, not the count keyed by
                // -1.
                seeMoreBadge.setText(""+feedCard.getContent().getAvailableCommentsBelow());
                seeMoreButton.setText(StringUtil.getString(R.string.more_comments).toUpperCase());
                // Top-level buttons are centered with 10dp as the first margin argument; reply
                // buttons drop the centering rule and get 60dp instead.
                centerButton(true);
                alterMargins(buttonLayout, getDimen(R.dimen.pixel_10dp), null, null, null);
            }
            else
            {
                seeMoreBadge.setText(""+feedCard.getContent().getAvailableCommentsBelow(parentCommentId));
                seeMoreButton.setText(StringUtil.getString(R.string.more_replies).toUpperCase());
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
            seeMoreButton.setTextColor(getColor(R.color.white));
            seeMoreBadge.setTextColor(getColor(R.color.grey_4));

            ColorPainter.paint(buttonLayout.getBackground(), R.color.white_alpha15);
            ColorPainter.paint(seeMoreBadge.getBackground(), R.color.white);
        }
        else
        {
            seeMoreButton.setTextColor(getColor(R.color.grey_4));
            seeMoreBadge.setTextColor(getColor(R.color.white));

            ColorPainter.paint(buttonLayout.getBackground(), R.color.grey_8);
            ColorPainter.paint(seeMoreBadge.getBackground(), R.color.grey_4);
        }

        ColorPainter.paintLoadingProgressBar(progressBar, R.color.grey_4);
    }

    private void centerButton(boolean add)
    {
        // The rule is set in both directions, so it matches parentCommentId whatever the params
        // held before. setLayoutParams reapplies them so the layout picks up the change.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
        if (add)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        else
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayout.setLayoutParams(params);
    }

    private void fetchMoreComments(View view)
    {
        // The button is hidden while the request runs, so it cannot be tapped again; both
        // callbacks bring it back through populate().
        showViews(progressBar);
        removeViews(buttonLayout);

        // A parent id of -1 means top-level comments rather than replies
        if (parentCommentId == -1)
            ContentProcessor.fetchMoreComments(fragment, feedCard, false, this::onRootCommentsFetched, error -> {
                // On failure the error is only logged; populate() re-shows the button from the
                // current counts and the progress bar is hidden.
                logRootCommentsFetchError(error);
                populate();
                removeViews(progressBar);
            });
        else
            ContentProcessor.fetchMoreChildrenComments(fragment, feedCard, parentCommentId, false, this::onCommentsFetched, error -> {
                logFetchError(error);
                populate();
                removeViews(progressBar);
            });
    }

    private void onRootCommentsFetched(Integer commentsLoadedCount)
    {
        // Refreshes the fragment's list, then recomputes the badge from the card's counts and
        // hides the progress bar.
        fragment.refresh();
        populate();
        removeViews(progressBar);
    }

    /**
     * Errors are logged here; the caller restores the button and hides the progress bar.
     */
    private static void logRootCommentsFetchError(CommandError error)
    {
        Timber.d(error.getMessage());
    }

    /**
     * Same sequence as the top-level handler, for replies under parentCommentId.
     */
    private void onCommentsFetched(Integer previousCommentsLoadedCount)
    {
        fragment.refresh();
        populate();
        removeViews(progressBar);
    }

    private static void logFetchError(CommandError error)
    {
        Timber.d(error.getMessage());
    }
}
