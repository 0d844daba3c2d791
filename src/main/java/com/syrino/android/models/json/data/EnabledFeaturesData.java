/*
 * Per-feature on/off flags from the server, several of them paired with a second flag for whether
 * members may create that kind of content. Every flag defaults to false, so a key the server
 * leaves out disables that feature.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class EnabledFeaturesData extends JsonData
{
    @SerializedName("location")
    public boolean location = false;

    @SerializedName("articles")
    public boolean articles = false;

    @SerializedName("member_article_creation")
    public boolean articlesMemberCreation = false;

    @SerializedName("polls")
    public boolean polls = false;

    @SerializedName("member_poll_creation")
    public boolean pollsMemberCreation = false;

    @SerializedName("events")
    public boolean events = false;

    @SerializedName("member_event_creation")
    public boolean eventsMemberCreation = false;

    @SerializedName("ambassador")
    public boolean ambassador = false;

    @SerializedName("member_invites")
    public boolean memberInvites = false;

    @SerializedName("circles")
    public boolean circles = false;

    @SerializedName("member_circle_creation")
    public boolean circlesMemberCreation = false;

    @SerializedName("courses")
    public boolean courses = false;

    @SerializedName("member_course_creation")
    public boolean coursesMemberCreation = false;

    @SerializedName("topics")
    public boolean topics = false;

    @SerializedName("segments")
    public boolean segments = false;

    @Override
    public boolean isEmpty()
    {
        // Always reports non-empty, so an instance with every flag false is never treated as
        // missing by isEmpty checks.
        return false;
    }
}
