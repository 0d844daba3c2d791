/*
 * Course progress from the server: per-lesson progress and unlock dates keyed by lesson id, the
 * list of unlocked lesson ids, and the lesson to resume. It is empty only when the progress map,
 * the unlocked list and the current lesson are all empty; the unlock-date map plays no part in
 * that check.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseProgressData extends JsonData
{
    @SerializedName("lesson_progress")
    public Map<Long, Integer> lessonProgressMap = new HashMap<>();

    @SerializedName("lesson_unlock_date")
    public Map<Long, String> lessonUnlockDateMap = new HashMap<>();

    @SerializedName("unlocked_lesson_ids")
    public List<Long> unlockedLessonIds = new ArrayList<>();

    @SerializedName("current")
    public CurrentPostData currentPostData = new CurrentPostData();

    @Override
    public boolean isEmpty()
    {
        return lessonProgressMap.size() == 0 && unlockedLessonIds.isEmpty() && currentPostData.isEmpty();
    }

    /**
     * Static nested, so it can be created without an outer instance. It is empty only when id is
     * exactly -1, the default.
     */
    public static class CurrentPostData extends JsonData
    {
        @SerializedName("id")
        public long id = -1;

        @SerializedName("context_title")
        public String contextTitle = "";

        @SerializedName("title")
        public String title = "";

        @SerializedName("link")
        public String link = "";

        @SerializedName("image_url")
        public String imageUrl = "";

        @SerializedName("is_video")
        public boolean isVideo = false;

        //this is a full number from 0 to 100 representing a percent.
        @SerializedName("percentage")
        public int percentage = -1;

        @Override
        public boolean isEmpty()
        {
            return id == -1;
        }
    }
}
