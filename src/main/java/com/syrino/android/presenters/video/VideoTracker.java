/*
 * Sends a playing video's progress to the server and marks its course item complete once enough
 * has been watched. Both are driven by calls to processStatusUpdate, which read a VideoStatus
 * shared with the player. The static pair fetches a post's stored progress records and returns
 * them as a map keyed by video ID.
 */
package com.syrino.android.presenters.video;

import com.syrino.android.views.fragments.MBFragment;

import com.syrino.android.models.data.VideoConfig;
import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.data.VideoStatus;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.VideoProgressData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.navigation.FragmentNavigator;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class VideoTracker
{
    private final VideoStatus mStatus;
    private final VideoSource mSource;
    private final VideoConfig  mConfig;
    private final int         mUpdateFrequency;

    public VideoTracker(VideoStatus status, VideoConfig config)
    {
        mSource = status.getSource();
        mStatus = status;
        mConfig = config;

        // Seconds between periodic progress reports. Zero or less turns periodic reports off,
        // leaving only the reports sent on pause.
        mUpdateFrequency = AppConfigHelper.getVideoProgressFrequency();

        Timber.d(StringUtil.formatTemplate("Tracking Video: {0}. Update Frequency: {1} Seconds", mSource.getVideoUri(), mUpdateFrequency));
    }

    public void processStatusUpdate(boolean isPause)
    {
        if(!mStatus.isValid())
        {
            return;
        }

        if (mSource.trackProgress())
        {
            // The modulo runs only when the frequency is positive, so it never divides by zero.
            // With a frequency of 10, playheads 0, 10 and 20 report while 11 does not, and a pause
            // reports at any playhead.
            if (isPause || (mUpdateFrequency > 0 && mStatus.getPlayhead() % mUpdateFrequency == 0))
            {
                int percentWatched = mStatus.getPercentWatched();

                Timber.d(StringUtil.formatTemplate("Updating Video Progress to Server ({0}% Watched)", percentWatched));

                // Both callbacks are empty consumers, so failures here are dropped and nothing
                // retries.
                NetworkPresenter.recordVideoProgress(null, mSource.getPostId(), mSource.getVideoId(), mStatus.getPlayhead(), percentWatched,
                                                     RxUtil.getEmptyConsumer(),
                                                     RxUtil.getEmptyConsumer());
            }
        }

        if (mSource.triggerComplete() && mConfig.hasCompleteTrigger() && !mStatus.isComplete() && mStatus.getPercentWatched() >= mConfig.getCompleteTrigger())
        {
            Timber.d("Trigger Complete Threshold Reached. Marking Complete.");

            // The local status turns complete only in the success callback. Until the server
            // replies, each update that still meets the threshold sends the request again. For
            // example, with a trigger of 90, a status at 92 percent keeps sending until the reply
            // arrives.
            CourseHelper.markProgress(null, mSource.getCourseId(), mSource.getPostId(), "completed",
										      this::markStatusComplete, RxUtil.getEmptyConsumer());
        }
    }

    private void markStatusComplete()
    {
        mStatus.markComplete();
    }

    // =============================================================================================
    // Video Progress Maintenance
    // =============================================================================================

    public static void getVideoProgressMap(long postId, MNConsumer<Map<Integer, VideoProgressData>> onSuccess, MNConsumer<CommandError> onFailure)
    {
        Map<Integer, VideoProgressData> videoProgressMap = new HashMap<>();

        // The request is tied to whichever fragment is current at call time.
        MBFragment fragment = FragmentNavigator.getCurrentFragment();

        NetworkPresenter.getVideoProgresses(fragment,
                postId, (listData ->
                        fillProgressMap(videoProgressMap, onSuccess, listData)),
                onFailure);
    }

    private static void fillProgressMap(Map<Integer, VideoProgressData> progressMap, MNConsumer<Map<Integer, VideoProgressData>> onSuccess, ListData<VideoProgressData> progressList)
    {
        // A later entry with the same videoId replaces an earlier one. onSuccess receives the map
        // only after the whole list is copied.
        for (VideoProgressData progress : progressList.items)
        {
            progressMap.put(progress.videoId, progress);
        }

        onSuccess.accept(progressMap);
    }
}
