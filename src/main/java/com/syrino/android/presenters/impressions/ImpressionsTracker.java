/*
 * Collects feed card and advertisement impressions and sends them to Analytics in batches on a
 * timer. As items move, view code calls setImpressionForCard or
 * setImpressionForAdvertisementPrompt. These compare the item's edges with thresholds taken from
 * the configured hidden and visible percentages, start or end an impression on the model, and
 * queue the item's id once the model reports a long enough impression delta. Queued ids stay in
 * the pending maps until a send succeeds, while the recent maps block repeats. resume starts the
 * periodic flush and the hourly clearing of recent card ids; pause stops both and flushes one last
 * time.
 */
package com.syrino.android.presenters.impressions;

import android.view.View;

import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Prompt;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.AppConfigHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ImpressionsTracker
{
    private static ImpressionsTracker instance;

    /**
     * Both maps are used as sets, with the post id as key and value. Pending holds ids not yet
     * confirmed as sent. Recent holds ids already queued, so a card is counted at most once until
     * clearRecentCards empties it.
     */
    private Map<Long, Long> pendingCardImpressions;
    private Map<Long, Long> recentCardImpressions;
    /**
     * Advertisement ids are paired the same way. Nothing in this class clears recentAdImpressions,
     * so each ad id is queued at most once while this instance lives.
     */
    private Map<String, String> pendingAdImpressions;
    private Map<String, String> recentAdImpressions;

    /**
     * Single-thread schedulers are created in resume and stopped in shutdownExecutors; both are
     * null until the first resume.
     */
    private ScheduledExecutorService recordExecutor;
    private ScheduledExecutorService clearExecutor;

    private ImpressionsTracker()
    {
        // The maps are synchronized wrappers because they are written from the caller's thread and
        // read and drained on the record scheduler's thread.
        pendingCardImpressions = Collections.synchronizedMap(new HashMap<>());
        recentCardImpressions = Collections.synchronizedMap(new HashMap<>());
        pendingAdImpressions = Collections.synchronizedMap(new HashMap<>());
        recentAdImpressions = Collections.synchronizedMap(new HashMap<>());
    }

    public static ImpressionsTracker getInstance()
    {
        if (instance == null)
            instance = new ImpressionsTracker();

        return instance;
    }

    /**
     * The schedulers stop first so no timed flush overlaps the final flush that follows. Ids still
     * pending after that flush stay in memory for a later send.
     */
    public void pause()
    {
        shutdownExecutors();
        sendPendingImpressions();
    }

    public void resume()
    {
        // With no impression config, this returns before anything is scheduled.
        if (!AppConfigHelper.hasImpressionData())
        {
            return;
        }

        Timber.d("Start/Resume Impression Tracker");

        // Shutting down any schedulers from an earlier resume keeps exactly one flush task and one
        // clear task running.
        shutdownExecutors();

        // An initial delay of 0 flushes at once. After each flush finishes, the scheduler waits
        // recordInterval milliseconds before the next one.
        recordExecutor = Executors.newScheduledThreadPool(1);
        recordExecutor.scheduleWithFixedDelay(() -> flushOnInterval(),
                                              0,
                                              AppConfigHelper.getImpressionData().recordInterval,
                                              TimeUnit.MILLISECONDS);

        // This task also starts at delay 0, so each resume empties recentCardImpressions
        // immediately and then every 60 minutes, letting cards seen earlier be counted again.
        clearExecutor = Executors.newScheduledThreadPool(1);
        clearExecutor.scheduleWithFixedDelay(() -> clearRecentCards(),
                0,
                60,
                TimeUnit.MINUTES);
    }

    private void flushOnInterval()
    {
        sendPendingImpressions();
    }

    private void clearRecentCards()
    {
        recentCardImpressions.clear();
    }

    /**
     * Queues the card's post id once its impression has lasted at least transitionTime. For
     * example, with transitionTime 1000, a delta of 1500 queues the card and 800 does not. This
     * runs after every position update, so the recent-map check is what stops one card from being
     * queued repeatedly.
     */
    public void addImpressionForCard(FeedCard feedCard)
    {
        if (AppConfigHelper.hasImpressionData() &&
                feedCard.getImpressionDelta() >= AppConfigHelper.getImpressionData().transitionTime)
        {
            if (!recentCardImpressions.containsKey(feedCard.getPostId()))
            {
                pendingCardImpressions.put(feedCard.getPostId(), feedCard.getPostId());
                recentCardImpressions.put(feedCard.getPostId(), feedCard.getPostId());
            }
        }
    }

    /**
     * Decides from the item's vertical edges whether its impression starts or ends, then tries to
     * queue it. Y grows downward. Scrolling down, an item whose top is past the visible threshold
     * starts if its bottom is above the hidden threshold and ends otherwise. Scrolling up, a top
     * above the visible threshold ends it; otherwise a bottom above the hidden threshold starts
     * it.
     */
    public void setImpressionForCard(FeedCard feedCard,
                                     View itemView,
                                     boolean isScrollingDown,
                                     int recyclerViewHeight)
    {
        if (!AppConfigHelper.hasImpressionData())
        {
            Timber.d("No Impression Data available for setting impression for card");
            return;
        }

        // This method never tracks prompt cards.
        if (feedCard.getPost().isType("prompt"))
            return;

        double hiddenPercentage = AppConfigHelper.getImpressionData().hiddenPercentage;
        double visiblePercentage = AppConfigHelper.getImpressionData().visiblePercentage;

        // Example: a height of 1000 and hiddenPercentage 20 give 1000 - 200 = 800, so a bottom
        // edge above y 800 counts as outside the hidden band.
        int yCoordinateHiddenTermThreshold = (int) (recyclerViewHeight -
                hiddenPercentage / 100.0 * recyclerViewHeight);
        // The base here is 1, not the height: a height of 1000 and visiblePercentage 30 give 1 -
        // 300 = -299.
        int yCoordinateVisibleTermThreshold = (int) (1 -
                visiblePercentage / 100.0 * recyclerViewHeight);

        int itemViewTopPosition = itemView.getTop();
        int itemViewBottomPosition = itemView.getBottom();
        // The start time comes from TimeKeeper's server time, not the device clock.
        long timestamp = TimeKeeper.getInstance().getServerTimeMillis();

        if (isScrollingDown)
        {
            if (itemViewTopPosition > yCoordinateVisibleTermThreshold)
            {
                if (itemViewBottomPosition < yCoordinateHiddenTermThreshold)
                    feedCard.setStartImpressionTime(timestamp);
                else
                    feedCard.setEndImpression();
            }
        }
        else
        {
            if (itemViewTopPosition < yCoordinateVisibleTermThreshold)
                feedCard.setEndImpression();
            else if (itemViewBottomPosition < yCoordinateHiddenTermThreshold)
                feedCard.setStartImpressionTime(timestamp);
        }

        // This runs on every call, whichever branch was taken; the delta check inside it decides
        // whether anything is queued.
        addImpressionForCard(feedCard);
    }

    /**
     * Applies the same threshold logic as setImpressionForCard to an advertisement prompt and
     * queues it by advertisement id.
     */
    public void setImpressionForAdvertisementPrompt(Prompt advertisement,
                                                    View itemView,
                                                    boolean isScrollingDown,
                                                    int recyclerViewHeight)
    {
        if (!AppConfigHelper.hasImpressionData())
        {
            Timber.d("No Impression Data available for setting impression for advertisement prompt");
            return;
        }

        if (!advertisement.isAnyType("advertisement"))
            return;

        double hiddenPercentage = AppConfigHelper.getImpressionData().hiddenPercentage;
        double visiblePercentage = AppConfigHelper.getImpressionData().visiblePercentage;

        int yCoordinateHiddenTermThreshold = (int) (recyclerViewHeight -
                hiddenPercentage / 100.0 * recyclerViewHeight);
        int yCoordinateVisibleTermThreshold = (int) (1 -
                visiblePercentage / 100.0 * recyclerViewHeight);

        // The view's left and right edges serve as its top and bottom, so these thresholds, still
        // derived from recyclerViewHeight, are compared with horizontal positions.
        int itemViewTopPosition = itemView.getLeft();
        int itemViewBottomPosition = itemView.getRight();
        long timestamp = TimeKeeper.getInstance().getServerTimeMillis();

        if (isScrollingDown)
        {
            if (itemViewTopPosition > yCoordinateVisibleTermThreshold)
            {
                if (itemViewBottomPosition < yCoordinateHiddenTermThreshold)
                    advertisement.setStartImpressionTime(timestamp);
                else
                    advertisement.setEndImpression();
            }
        }
        else
        {
            if (itemViewTopPosition < yCoordinateVisibleTermThreshold)
                advertisement.setEndImpression();
            else if (itemViewBottomPosition < yCoordinateHiddenTermThreshold)
                advertisement.setStartImpressionTime(timestamp);
        }

        recordAdImpression(advertisement);
    }

    /**
     * Advertisement counterpart of addImpressionForCard: it applies the same transitionTime check
     * and skips ids already in recentAdImpressions.
     */
    private void recordAdImpression(Prompt advertisement)
    {
        if (AppConfigHelper.hasImpressionData() &&
                advertisement.getImpressionDelta() >= AppConfigHelper.getImpressionData().transitionTime)
        {
            if (!recentAdImpressions.containsKey(advertisement.getAdvertisementId()))
            {
                pendingAdImpressions.put(advertisement.getAdvertisementId(), advertisement.getAdvertisementId());
                recentAdImpressions.put(advertisement.getAdvertisementId(), advertisement.getAdvertisementId());
            }
        }
    }

    /**
     * Runs on the record scheduler and from pause. Each batch is a snapshot of the pending keys,
     * and a success removes only the ids in that snapshot, so ids added during the request stay
     * pending. A failure removes nothing, so the batch goes out again on the next flush.
     */
    private void sendPendingImpressions()
    {
        if (!pendingCardImpressions.isEmpty())
        {
            ArrayList<Long> impressions = new ArrayList<>(pendingCardImpressions.keySet());
            Analytics.sendCardImpressionsEvent(impressions, (object) -> onCardImpressionsSent(impressions, object));
        }

        if (!pendingAdImpressions.isEmpty())
        {
            ArrayList<String> advertisements = new ArrayList<>(pendingAdImpressions.keySet());
            Analytics.sendAdImpressionsEvent(advertisements, (object) -> onAdImpressionsSent(advertisements, object));
        }
    }

    /**
     * Called only on a successful send; the response object is ignored.
     */
    private void onCardImpressionsSent(ArrayList<Long> impressions, Object object)
    {
        for (long impressionId : impressions)
            pendingCardImpressions.remove(impressionId);
    }

    private void onAdImpressionsSent(ArrayList<String> advertisements, Object object)
    {
        for (String advertisementId : advertisements)
            pendingAdImpressions.remove(advertisementId);
    }

    /**
     * shutdownNow interrupts a running task. The fields still point at the stopped schedulers
     * until resume replaces them.
     */
    private void shutdownExecutors()
    {
        if (recordExecutor != null)
            recordExecutor.shutdownNow();

        if (clearExecutor != null)
            clearExecutor.shutdownNow();
    }
}
