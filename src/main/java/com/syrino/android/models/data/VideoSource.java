/*
 * Describes one video to play: its type string, URI, optional post, course and video ids, and
 * flags for firing completion, tracking progress and autoplay. The factories and public
 * constructors all funnel into the private constructor, filling in defaults. Header videos get no
 * ids, no tracking and autoplay on, while card and id-based sources have tracking and autoplay on.
 * triggerComplete and trackProgress report true only when their flag is set and the ids they need
 * are present, so a missing id switches them off without changing the flags.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.json.data.HeaderVideoData;
import com.syrino.android.models.json.data.webui.JSVideoSourceData;

import java.io.Serializable;

public class VideoSource implements Serializable
{
    private String  mType;
    private String  mVideoUri;
    private Long    mPostId;
    private Long    mCourseId;
    private Integer mVideoId;
    private boolean mTriggerComplete;
    private boolean mTrackProgress;
    private boolean mAutoPlay;

    public static VideoSource createFromHeader(HeaderVideoData videoData)
    {
        return new VideoSource(videoData.type, videoData.url);
    }

    public static VideoSource createFromCard(FeedCard card, JSVideoSourceData videoData)
    {
        // A course id of zero or below becomes null, which makes triggerComplete false for this
        // source whatever the card reports.
        Long courseId = card.getCourseId() > 0 ? card.getCourseId() : null;

        return new VideoSource(videoData.type,
                videoData.url,
                card.getPostId(),
                courseId,
                videoData.videoId,
                card.isVideoIdTrigger(videoData.videoId));
    }

    public VideoSource(String type, String videoUri)
    {
        // Null ids leave triggerComplete and trackProgress false even though autoplay is on.
        this(type, videoUri, null, null, null, false, false, true);
    }

    public VideoSource(String type, String videoUri, long postId, int videoId)
    {
        // No course id is passed, so completion can never fire for a source built this way, but
        // progress tracking still can.
        this(type, videoUri, postId, null, videoId, false);
    }

    public VideoSource(String type, String videoUri, long postId, Long courseId, int videoId, boolean triggerComplete)
    {
        this(type, videoUri, postId, courseId, videoId, triggerComplete, true, true);
    }

    private VideoSource(String type, String videoUri, Long postId, Long courseId, Integer videoId, boolean triggerComplete, boolean trackProgress, boolean autoPlay)
    {
        mType = type;
        mVideoUri = videoUri;
        mPostId = postId;
        mCourseId = courseId;
        mVideoId = videoId;
        mTriggerComplete = triggerComplete;
        mTrackProgress = trackProgress;
        mAutoPlay = autoPlay;
    }

    public boolean isSupportedType()
    {
        // Only these three type strings are accepted; any other value, e.g. "video/ogg", falls
        // through to false.
        switch (mType)
        {
            case "video/mp4":
            case "video/webm":
            case "video/youtube":
                return true;
        }
        return false;
    }

    public String getType()
    {
        return mType;
    }

    public String getVideoUri()
    {
        return mVideoUri;
    }

    public long getPostId()
    {
        return mPostId;
    }

    public long getCourseId()
    {
        return mCourseId;
    }

    public int getVideoId()
    {
        return mVideoId;
    }

    public boolean triggerComplete()
    {
        // Needs all three ids plus the flag, whereas trackProgress below needs only the post and
        // video ids.
        return (mPostId != null && mCourseId != null && mVideoId != null) && mTriggerComplete;
    }

    public boolean trackProgress()
    {
        return (mPostId != null && mVideoId != null) && mTrackProgress;
    }

    public boolean isAutoPlay()
    {
        return mAutoPlay;
    }

    public void disableTrackingAndTriggers()
    {
        // Ids and autoplay are left unchanged, so only the two query methods are affected.
        mTriggerComplete = false;
        mTrackProgress = false;
    }

    public void toggleAutoPlay(boolean autoPlay)
    {
        mAutoPlay = autoPlay;
    }

    @Override
    public String toString()
    {
        return "VideoSource{"
               + '\n' +
               "mType='" + mType + '\'' +
               ",\n mVideoUri='" + mVideoUri + '\'' +
               ",\n mPostId=" + mPostId +
               ",\n mCourseId=" + mCourseId +
               ",\n mVideoId=" + mVideoId +
               ",\n mTriggerComplete=" + mTriggerComplete +
               ",\n mTrackProgress=" + mTrackProgress +
               ",\n mAutoPlay=" + mAutoPlay +
               '}';
    }
}
