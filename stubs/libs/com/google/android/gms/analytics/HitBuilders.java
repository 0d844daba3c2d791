package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v4's hit builders (see GoogleAnalytics): they build the hit's
 * parameter map that Tracker.send takes.
 */
public class HitBuilders
{
    public static class HitBuilder<T extends HitBuilder<T>>
    {
        private final Map<String, String> mParams = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T set(String name, String value)
        {
            mParams.put(name, value);
            return (T) this;
        }

        public Map<String, String> build()
        {
            return new HashMap<>(mParams);
        }
    }

    /**
     * Unlike the real EventBuilder, this stub has no constructor taking a category and an action.
     */
    public static class EventBuilder extends HitBuilder<EventBuilder>
    {
        public EventBuilder()
        {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category)
        {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action)
        {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label)
        {
            return set("&el", label);
        }

        public EventBuilder setValue(long value)
        {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder>
    {
        public ScreenViewBuilder()
        {
            set("&t", "screenview");
        }
    }
}
