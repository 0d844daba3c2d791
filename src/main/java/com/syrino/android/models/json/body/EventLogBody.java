/*
 * Builds an analytics event payload shaped as {event: {name, properties}, visitor_id}, using
 * private nested Event and Properties classes that only the constructors fill in. Each constructor
 * sets the name, action and objectType; one also adds objectId, and another routes a list of ids
 * by card type. The no-argument constructor leaves event null and visitorId as an empty string.
 */
package com.syrino.android.models.json.body;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class EventLogBody
{
    /**
     * Plain int constants used as card-type values; SOURCE retention drops the annotation itself
     * at compile time, so only the constants matter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CardType
    {
        int POST = 0;
        int ADVERTISEMENT = 1;
    }

    @SerializedName("event")
    public Event event;

    @SerializedName("visitor_id")
    public String visitorId = "";

    private class Event
    {
        @SerializedName("name")
        public String name;

        @SerializedName("properties")
        public Properties properties;
    }

    private class Properties
    {
        @SerializedName("action")
        public String action;

        @SerializedName("object_type")
        public String objectType;

        @SerializedName("object_id")
        public String objectId;

        @SerializedName("post_ids")
        public ArrayList<Long> postIds;

        @SerializedName("advertisement_ids")
        public ArrayList<String> advertisementIds;

        @SerializedName("session_length")
        public Long sessionLength;

        @SerializedName("session_start")
        public String sessionStart;

        @SerializedName("session_end")
        public String sessionEnd;

    }

    public EventLogBody()
    {
    }

    /**
     * postIds is a raw ArrayList, so the same list can be stored as either the Long post-id list
     * or the String advertisement-id list without a cast.
     */
    public EventLogBody(String eventName, String action, String objectType, int cardType, ArrayList postIds, String visitorId)
    {
        this.event = new Event();
        this.visitorId = visitorId;

        event.name = eventName;
        event.properties = new Properties();
        event.properties.action = action;
        event.properties.objectType = objectType;

        // Only one id list is filled: cardType 0 puts the list under post_ids, 1 puts it under
        // advertisement_ids, and any other value leaves both null.
        if (cardType == CardType.POST) event.properties.postIds = postIds;
        else if (cardType == CardType.ADVERTISEMENT) event.properties.advertisementIds = postIds;
    }

    public EventLogBody(String name, String action, String objectType, String objectId, String visitorId)
    {
        this.event = new Event();
        this.visitorId = visitorId;

        event.name = name;
        event.properties = new Properties();
        event.properties.action = action;
        event.properties.objectType = objectType;
        event.properties.objectId = objectId;
    }

    public EventLogBody(String name, String action, String objectType, String visitorId)
    {
        this.event = new Event();
        this.visitorId = visitorId;

        event.name = name;
        event.properties = new Properties();
        event.properties.action = action;
        event.properties.objectType = objectType;
    }
}
