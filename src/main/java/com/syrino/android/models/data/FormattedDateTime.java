/*
 * Holds one instant pre-formatted into five localized pieces: short weekday, short month, day of
 * month, 12-hour time and AM/PM marker. The ISO 8601 constructor formats everything once, so the
 * strings keep the locale in effect at construction. The no-argument constructor leaves every
 * piece as an empty string.
 */
package com.syrino.android.models.data;

import com.syrino.android.presenters.time.DateTimeFormat;
import com.syrino.android.presenters.time.TimeKeeper;

import java.io.Serializable;

public class FormattedDateTime implements Serializable
{
    private String mDayOfWeek   = "";
    private String mShortMonth  = "";
    private String mDayOfMonth  = "";
    private String mHourAndMinute = "";
    private String mAmPmMarker  = "";

    public FormattedDateTime() { }

    public FormattedDateTime(String isoTimestamp)
    {
        // Parsed once and reused, so all five pieces describe the same instant.
        long time = TimeKeeper.parseISO8601(isoTimestamp).getTime();

        mDayOfWeek = DateTimeFormat.DAY_OF_WEEK_SHORT.getLocalizedFormat().format(time);
        mShortMonth = DateTimeFormat.MONTH_SHORT.getLocalizedFormat().format(time);
        mDayOfMonth = DateTimeFormat.DAY_OF_MONTH.getLocalizedFormat().format(time);
        mHourAndMinute = DateTimeFormat.TIME_12.getLocalizedFormat().format(time);
        mAmPmMarker = DateTimeFormat.AM_PM.getLocalizedFormat().format(time);
    }

    public String getShortDayOfWeek()   { return mDayOfWeek; }
    public String getShortMonth()       { return mShortMonth; }
    public String getDayOfMonth()       { return mDayOfMonth; }
    public String getHourAndMinute()    { return mHourAndMinute; }
    public String getAmPmMarker()       { return mAmPmMarker; }
}
