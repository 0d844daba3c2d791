/*
 * Extends the circle model with course details: an overview id, a summary, silos for sections,
 * lessons, instructors and students, whether the overview is public, and the video completion
 * percentage.
 */
package com.syrino.android.models.json.data.space;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.json.data.SiloData;

public class CourseData extends CircleData
{
    /**
     * -1 marks an overview id that was not sent.
     */
    @SerializedName("overview_id")                    public long overviewId                    = -1;
    @SerializedName("summary_description")            public String summaryDescription          = "";

    @SerializedName("section_silo")                   public SiloData sectionSilo               = new SiloData();
    @SerializedName("lesson_silo")                    public SiloData lessonSilo                = new SiloData();
    @SerializedName("instructor_silo")                public SiloData instructorSilo            = new SiloData();
    @SerializedName("student_silo")                   public SiloData studentSilo               = new SiloData();

    @SerializedName("public_overview")                   public boolean publicOverview                = false;
    /**
     * -1 means the server sent no percentage.
     */
    @SerializedName("video_completion_trigger_percentage") public int videoCompletionTriggerPercent   = -1;

}
