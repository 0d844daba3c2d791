/*
 * Holds a course's progress record together with a set of unlocked lesson ids and an optional
 * SpaceInfo, and answers per-post questions about progress, locking and time unlocks. Each
 * updateCourseProgress call replaces the progress and rebuilds the unlocked set from it, so lock
 * checks follow the latest progress passed in.
 */
package com.syrino.android.models.data;

import androidx.collection.LongSparseArray;

import com.syrino.android.models.json.data.CourseProgressData;

public class CourseState
{
    private CourseProgressData courseProgressData = new CourseProgressData();

    /**
     * One shared value stored for every unlocked id; only the presence of a key matters, never the
     * value.
     */
    private static final Object unlockedMarker = new Object();
    private LongSparseArray<Object> unlockedLessons = new LongSparseArray<>();

    private SpaceInfo spaceInfo;

    public CourseState(CourseProgressData courseProgressData)
    {
        updateCourseProgress(courseProgressData);
    }

    /**
     * Leaves the default empty progress and an empty unlocked set, so isLocked is true for every
     * post until progress is supplied.
     */
    public CourseState(SpaceInfo spaceInfo)
    {
        updateSpaceInfo(spaceInfo);
    }

    public CourseState(CourseProgressData courseProgressData, SpaceInfo spaceInfo)
    {
        updateCourseProgress(courseProgressData);
        updateSpaceInfo(spaceInfo);
    }

    public void updateCourseProgress(CourseProgressData courseWithProgress, SpaceInfo info)
    {
        updateCourseProgress(courseWithProgress);
        updateSpaceInfo(info);
    }

    /*
     * Saves courseWithProgress.unlockedLessonIds to a LongSparseArray.
     * LongSparseArray serves as a memory-efficient replacement
     * for a HashSet<Long> object.
     */
    public void updateCourseProgress(CourseProgressData courseWithProgress)
    {
        this.courseProgressData = courseWithProgress;

        // Cleared first so that ids unlocked in earlier progress do not stay unlocked after the
        // new data arrives.
        unlockedLessons.clear();
        for (long unlockedLessonId : courseWithProgress.unlockedLessonIds)
        {
            unlockedLessons.put(unlockedLessonId, unlockedMarker);
        }
    }

    /**
     * Saves spaceInfo object for easy reference. Note: this could be null
     *
     * @param spaceInfo Data to save
     */
    public void updateSpaceInfo(SpaceInfo spaceInfo)
    {
        this.spaceInfo = spaceInfo;
    }

    public boolean hasProgress(long postId)
    {
        return this.courseProgressData.lessonProgressMap.containsKey(postId);
    }

    public CourseProgressData getCourseProgressData()
    {
        return this.courseProgressData;
    }

    public int getProgress(Long postId)
    {
        // A post with no progress entry reports 0 instead of failing on the map lookup.
        return courseProgressData.lessonProgressMap.containsKey(postId)
                ? courseProgressData.lessonProgressMap.get(postId).intValue() : 0;
    }

    public boolean isCurrentPostEmpty()
    {
        return this.courseProgressData.currentPostData.isEmpty();
    }

    public long getCurrentPostId()
    {
        return courseProgressData.currentPostData.id;
    }

    public String getCurrentPostContextTitle()
    {
        return courseProgressData.currentPostData.contextTitle;
    }

    public String getCurrentPostTitle()
    {
        return courseProgressData.currentPostData.title;
    }

    public String getCurrentPostImageUrl()
    {
        return courseProgressData.currentPostData.imageUrl;
    }

    public boolean getCurrentPostVideoFlag()
    {
        return courseProgressData.currentPostData.isVideo;
    }

    public int getCurrentPostProgress()
    {
        return courseProgressData.currentPostData.percentage;
    }

    public String getCurrentPostLink()
    {
        return courseProgressData.currentPostData.link;
    }

    public boolean isLocked(long postId)
    {
        // A post is locked when its id is absent from the unlocked set; for example, with unlocked
        // ids 5 and 9, post 7 is locked and post 9 is not.
        return unlockedLessons.indexOfKey(postId) < 0;
    }

    public boolean isPostTimeUnlock(long postId)
    {
        return courseProgressData.lessonUnlockDateMap.containsKey(postId);
    }

    public String getPostUnlockTime(long postId)
    {
        // Posts with no unlock date entry give an empty string.
        return isPostTimeUnlock(postId)
                ? courseProgressData.lessonUnlockDateMap.get(postId)
                : "";
    }

    public SpaceInfo getSpaceInfo()
    {
        return spaceInfo;
    }

    public long getOverviewId()
    {
        // Reads through spaceInfo, so a non-null SpaceInfo must have been set before this is
        // called.
        return spaceInfo.getOverviewId();
    }
}
