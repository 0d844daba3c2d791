package com.syrino.android.presenters.time;

import android.text.format.DateFormat;

import com.syrino.android.models.utils.LocaleUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Localizable patterns are reordered for the effective locale, so "MMM d" may render day-first.
 * The others are used exactly as written.
 */
public enum DateTimeFormat
{
    /**
     * 'Z' is quoted text, not a zone field, so the zone comes from the format's own time zone
     * setting.
     */
    ISO_8601("yyyy-MM-dd'T'HH:mm:ss'Z'", false),
    ISO_8601_FALLBACK("yyyy-MM-dd'T'HH:mm:ss", false),
    DAY_OF_WEEK_SHORT("EE", false),            // Mon, Tue, Wed, etc.
    MONTH_SHORT("MMM", false),                 // Jan, Feb, Mar, etc.
    DAY_OF_MONTH("d", false),                  // 1, 2, 3, etc.
    TIME_12("h:mm", false),                    // 7:15, 10:30
    TIME_24("HH:mm", false),                   // 19:15, 22:30
    AM_PM("a", false),                         // AM, PM
    IMAGE_FILENAME("'IMG'_yyyyMMdd_HHmmss", false),
    LOGCAT_ENTRY("MM-dd HH:mm:ss.SSS", false),
    LOCALIZABLE_WEEK_MONTH_DAY("EE, MMM d", true),                  // Wed, Jun 12, Thu, Dec 31
    LOCALIZABLE_MONTH_DAY_YEAR("MMM d, yyyy", true),                // May 11, 2017, Dec 11, 2017
    LOCALIZABLE_MONTH_DAY("MMM d", true),                           // May 11, Dec 11
    LOCALIZABLE_MONTH_DAY_HOUR_MINUTE_12H("MMM d, hh:mm a", true),  // May 11, 07:15 PM, May 11, 10:30 PM
    LOCALIZABLE_MONTH_DAY_HOUR_MINUTE_24H("MMM d, HH:mm", true),    // May 11, 19:15, May 11, 22:30
    ;

    private final String mPattern;
    private final Boolean mLocalizable;

    /**
     * Keyed by pattern string, not by constant, and built with the locale current at first use.
     * Instances are shared, so a time zone set on one applies to every caller of that pattern.
     */
    private static HashMap<String, SimpleDateFormat> sFormatMap = new HashMap<>();

    DateTimeFormat(String pattern, boolean localizable)
    {
        mPattern      = pattern;
        mLocalizable  = localizable;
    }

    // Clears the cached formats so they are rebuilt on next use
    public static void resetLookup()
    {
        // Needed after a locale change for new instances to pick it up. The ISO formats are pinned
        // to UTC again, as TimeKeeper first pinned them.
        if (sFormatMap != null)
        {
            sFormatMap.clear();
            ISO_8601.getFormat().setTimeZone(TimeZone.getTimeZone("UTC"));
            ISO_8601_FALLBACK.getFormat().setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    public String getPattern()
    {
        return mPattern;
    }

    public String getLocalizedPattern()
    {
        if (mLocalizable)
            return DateFormat.getBestDateTimePattern(LocaleUtil.getEffectiveLocale(), mPattern);
        return this.getPattern();
    }

    public SimpleDateFormat getFormat()
    {
        return getCachedFormat(mPattern);
    }

    public SimpleDateFormat getLocalizedFormat()
    {
        // The cache key is the locale-specific pattern, so each locale's variant gets its own
        // entry.
        if (mLocalizable)
            return getCachedFormat(getLocalizedPattern());
        return this.getFormat();
    }

    private SimpleDateFormat getCachedFormat(String pattern)
    {
        if (!sFormatMap.containsKey(pattern))
        {
            sFormatMap.put(pattern, new SimpleDateFormat(pattern, LocaleUtil.getEffectiveLocale()));
        }
        return sFormatMap.get(pattern);
    }
}
