/*
 * Pairs a course's progress record with its course data so both can be passed around as one value.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.json.data.CourseProgressData;
import com.syrino.android.models.json.data.space.CourseData;

public class CourseWithProgress
{
    public CourseProgressData courseProgressData;
    public CourseData courseData;

    public CourseWithProgress(CourseProgressData courseProgressData,
            CourseData courseData)
    {
        this.courseProgressData = courseProgressData;
        this.courseData = courseData;
    }
}
