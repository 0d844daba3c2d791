/*
 * Keeps an estimate of server time and offers static helpers that parse ISO 8601 strings, format
 * dates through DateTimeFormat and turn time spans into localized text. The server clock is
 * anchored by two calls. setServerTime stores the parsed server instant, and markSystemBootDelta
 * records SystemClock.elapsedRealtime. getServerTimeMillis adds the time elapsed since that mark
 * to the stored instant, so the two calls belong together. Parsing, differences, day counts and
 * relative "ago" strings all go through parseISO8601, which returns the epoch instead of throwing.
 */
package com.syrino.android.presenters.time;

import android.os.SystemClock;
import android.text.format.DateFormat;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.utils.StringUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class TimeKeeper
{
    /**
     * Server instant in epoch milliseconds, and the elapsedRealtime reading taken when it was
     * recorded; each field is volatile on its own, so a write on one thread is seen by reads on
     * others.
     */
    private volatile long    serverTimeBase;
    private volatile long    systemBootTime;

    private static TimeKeeper instance;

    private TimeKeeper()
    {
        // The UTC zone is set on the shared SimpleDateFormat instances that DateTimeFormat caches.
        // The static helpers therefore see UTC only after the singleton has been created or
        // DateTimeFormat.resetLookup has run.
        DateTimeFormat.ISO_8601  .getFormat().setTimeZone(TimeZone.getTimeZone("UTC"));
        DateTimeFormat.ISO_8601_FALLBACK.getFormat().setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static TimeKeeper getInstance()
    {
        if (instance == null)
        {
            instance = new TimeKeeper();
        }

        return instance;
    }

    public void setServerTime(String serverTimeISO8601)
    {
        Date serverDate = parseISO8601(serverTimeISO8601);
        // A blank or unparseable string makes the base the epoch rather than throwing.
        this.serverTimeBase = serverDate.getTime();
    }

    public void markSystemBootDelta()
    {
        // elapsedRealtime keeps counting through deep sleep and does not move when the wall clock
        // is changed. Until this runs, systemBootTime is 0 and the whole uptime since boot is
        // added to the base.
        this.systemBootTime = SystemClock.elapsedRealtime();
    }

    public static Date parseISO8601(String dateISO8601)
    {
        // Blank covers null, empty and whitespace-only input. That input, and any string that
        // neither pattern parses, yields Date(0), so callers always receive a Date.
        if (StringUtils.isBlank(dateISO8601))
        {
            Timber.w("parseISO8601 - Empty Date Time String");
            return new Date(0);
        }
        try
        {
            // The first pattern requires a literal trailing Z; a string that ends right after the
            // seconds throws here and moves on to the fallback.
            return DateTimeFormat.ISO_8601.getFormat().parse(dateISO8601);
        }
        catch (ParseException primaryE)
        {
            try
            {
                Timber.d("Invalid ISO 8601 Format Detected. Attempting ISO 8601 Fallback Format...");
                // parse(String) may stop before the end of the text. The fallback therefore also
                // accepts trailing extras such as fractional seconds and reads only the prefix up
                // to the seconds.
                return DateTimeFormat.ISO_8601_FALLBACK.getFormat().parse(dateISO8601);
            }
            catch (ParseException secondaryE)
            {
                Timber.w("ISO 8601 Fallback Parser Failed");
                Timber.w(primaryE);
                return new Date(0);
            }
        }
    }

    public static String formatNow(DateTimeFormat format)
    {
        return formatDate(format, new Date());
    }

    public static String formatDate(DateTimeFormat format, Date date)
    {
        return format.getLocalizedFormat().format(date);
    }

    public static String formatISO8601(DateTimeFormat format, String dateTimeISO8601)
    {
        return formatDate(format, parseISO8601(dateTimeISO8601));
    }

    public static String formatMonthDayYear(String dateTimeISO8601)
    {
        return formatISO8601(DateTimeFormat.LOCALIZABLE_MONTH_DAY_YEAR, dateTimeISO8601);
    }

    public static long getServerDeltaMillis(String dateTimeISO8601)
    {
        // The result is positive when the given instant lies before the estimated server time; an
        // unparseable string is measured from the epoch.
        return getInstance().getServerTimeMillis() - parseISO8601(dateTimeISO8601).getTime();
    }

    public static long getDateDiff(String dateTime1, String dateTime2, TimeUnit timeUnit)
    {
        return getDateDiff(parseISO8601(dateTime1), parseISO8601(dateTime2), timeUnit);
    }

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit)
    {
        return getDateDiff(date1.getTime(), date2.getTime(), timeUnit);
    }

    public static long getDateDiff(long date1, long date2, TimeUnit timeUnit)
    {
        // The absolute value makes argument order irrelevant, and convert truncates: 36 hours in
        // DAYS gives 1, and 59 seconds in MINUTES gives 0.
        long diffInMillis = Math.abs(date2 - date1);
        return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

    public static long getDaysFromNow(String dateTimeISO8601)
    {
        String currentTime = getInstance().getServerTimeISO8601();
        // The server time is formatted to ISO 8601 and parsed back, which drops its milliseconds.
        // Because the difference is absolute, past and future dates give the same count.
        return getDateDiff(currentTime, dateTimeISO8601, TimeUnit.DAYS);
    }

    public static String getDaysAsText(int numDays)
    {
        return getDaysAsText(numDays, false);
    }

    public static String getDaysAsText(int numDays, boolean abbreviated)
    {
        // Traced buckets: 10 days gives one week, 20 gives 20/7 = 2 weeks, 45 gives one month and
        // 75 gives 75/30 = 2 months; zero or negative input gives an empty string.
        if (numDays <= 0)
        {
            return "";
        }
        else if (numDays == 1)
        {
            int singularCount = 1;
            return StringUtil.getPluralTemplate(R.plurals.x_days_template, singularCount, singularCount);
        }
        else if (numDays < 7)
        {
            // When abbreviated, the count argument passed to the plural template is 1 while the
            // shown number stays numDays, so 3 days passes 1 and 3.
            int pluralCount = (abbreviated) ? 1 : numDays;
            return StringUtil.getPluralTemplate(R.plurals.x_days_template, pluralCount, numDays);
        }
        else if (numDays >= 7 && numDays < 14)
        {
            int singularCount = 1;
            return StringUtil.getPluralTemplate(R.plurals.x_weeks_template, singularCount, singularCount);
        }
        else if (numDays >= 14 && numDays < 30)
        {
            // The division is on ints and truncates before Math.floor runs, so 29 days gives 4
            // weeks.
            int numWeeks = (int)Math.floor(numDays / 7);
            int pluralCount = (abbreviated) ? 1 : numWeeks;
            return StringUtil.getPluralTemplate(R.plurals.x_weeks_template, pluralCount, numWeeks);
        }
        else if (numDays >= 30 && numDays < 60)
        {
            int singularCount = 1;
            return StringUtil.getPluralTemplate(R.plurals.x_months_template, singularCount, singularCount);
        }
        else
        {
            // The same integer truncation applies here: 89 days gives 2 months and 90 gives 3.
            int numMonths = (int)Math.floor(numDays / 30);
            int pluralCount = (abbreviated) ? 1 : numMonths;
            return StringUtil.getPluralTemplate(R.plurals.x_months_template, pluralCount, numMonths);
        }
    }

    public static int millisToSeconds(long milliseconds)
    {
        // Truncates toward zero, so 1999 ms gives 1 second and -1500 ms gives -1.
        return (int)(milliseconds / 1000);
    }

    public static long secondsToMillis(int seconds)
    {
        // The 1000L literal makes the product a long, so 3,000,000 seconds does not overflow int.
        return (seconds * 1000L);
    }

    public static boolean isAprilFirst()
    {
        Calendar rightNow = Calendar.getInstance();
        return (rightNow.get(Calendar.MONTH) == Calendar.APRIL && rightNow.get(Calendar.DAY_OF_MONTH) == 1);
    }

    public static String getFutureDateFromToday(int days)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        Date earthDate = c.getTime();

        return formatDate(DateTimeFormat.LOCALIZABLE_MONTH_DAY_YEAR, earthDate);
    }

    public static String getDeviceTimeZoneID()
    {
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        return timeZone.getID();
    }

    public long getServerTimeMillis()
    {
        // Worked example: the base T is recorded while elapsedRealtime reads 5000 ms. When it
        // reads 65000 ms, the estimate is T plus 60000 ms.
        long serverMillis = serverTimeBase + getElapsedMillis();

        return serverMillis;
    }

    public long getServerTimeSeconds()
    {
        return getServerTimeMillis() / 1000L;
    }

    public long getLocalTimeSeconds()
    {
        Date localDate = new Date();
        long localTimeSeconds = localDate.getTime() / 1000L;
        return localTimeSeconds;
    }

    public String getServerTimeISO8601()
    {
        Date date = new Date(getServerTimeMillis());
        // ISO_8601 is not localizable, so getLocalizedFormat returns the UTC-pinned format and the
        // text ends in a literal Z.
        return formatDate(DateTimeFormat.ISO_8601, date);
    }

    public String formatISO8601AsLocalTime(DateTimeFormat dateFormat, String dateTimeISO8601)
    {
        long dateMillis = parseISO8601(dateTimeISO8601).getTime();
        // The result is the parsed time, formatted in the local time zone.
        long finalTimeMillis = dateMillis;

        String dateString = dateFormat.getLocalizedFormat().format(finalTimeMillis);

        return dateString;
    }

    public String getRelativeDeltaString(String dateISO8601)
    {
        return getRelativeDeltaString(dateISO8601, true);
    }

    public String getRelativeDeltaString(String dateISO8601, boolean isAbbreviated)
    {
        // Figure out the difference between the two dates, in seconds
        long dateTimeBase = parseISO8601(dateISO8601).getTime();
        long baseCurSeconds = dateTimeBase / 1000L;
        long serverCurSeconds = getServerTimeSeconds();
        // The delta is positive for past dates. A future date gives a negative delta, which lands
        // in the first branch as "just now".
        long deltaInSeconds = serverCurSeconds - baseCurSeconds;

        // Thresholds in seconds: under 45 is just now, under 90 is one minute, under 45 minutes a
        // minute count, under 90 minutes one hour, under 22 hours an hour count, under 36 hours
        // one day, under 6 days a day count, under 8 days one week, and under 25 days a week
        // count.
        if (deltaInSeconds < 45L)
        {
            return StringUtil.getString(R.string.time_just_now);
        }
        else if (deltaInSeconds < 90L)
        {
            return (isAbbreviated) ? StringUtil.getString(R.string.time_one_minute_ago_short) : StringUtil.getString(R.string.time_one_minute_ago);
        }
        else if (deltaInSeconds < 45L * 60L)
        {
            double deltaInMins = deltaInSeconds / 60.0;
            // Rounds up: 100 s is 1.67 minutes and shows 2, and 2699 s shows 45, so counts run
            // from 2 to 45.
            deltaInMins = (long) Math.ceil(deltaInMins);

            if (isAbbreviated)
                return StringUtil.getStringTemplate(R.string.time_x_minutes_ago_short_template, Long.toString((long) deltaInMins));
            else
                return StringUtil.getStringTemplate(R.string.time_x_minutes_ago_template, Long.toString((long) deltaInMins));
        }
        else if (deltaInSeconds < 90L * 60L)
        {
            return (isAbbreviated) ? StringUtil.getString(R.string.time_one_hour_ago_short) : StringUtil.getString(R.string.time_one_hour_ago);
        }
        else if (deltaInSeconds < 22L * 60L * 60L)
        {
            double deltaInHours = deltaInSeconds / 3600.0;
            // Rounds up by the hour: 5400 s is 1.5 hours and shows 2; counts run up to 22.
            deltaInHours = (long) Math.ceil(deltaInHours);

            if (isAbbreviated)
                return StringUtil.getStringTemplate(R.string.time_x_hours_ago_short_template, Long.toString((long) deltaInHours));
            else
                return StringUtil.getStringTemplate(R.string.time_x_hours_ago_template, Long.toString((long) deltaInHours));
        }
        else if (deltaInSeconds < 36L * 60L * 60L)
        {
            return (isAbbreviated) ? StringUtil.getString(R.string.time_one_day_ago_short) : StringUtil.getString(R.string.time_one_day_ago);
        }
        else if (deltaInSeconds < 6L * 24L * 60L * 60L)
        {
            double deltaInDays = deltaInSeconds / 86400.0;
            // 36 hours is 1.5 days and shows 2; counts run up to 6.
            deltaInDays = (long) Math.ceil(deltaInDays);

            if (isAbbreviated)
                return StringUtil.getStringTemplate(R.string.time_x_days_ago_short_template, Long.toString((long) deltaInDays));
            else
                return StringUtil.getStringTemplate(R.string.time_x_days_ago_template, Long.toString((long) deltaInDays));
        }
        else if (deltaInSeconds < 8L * 24L * 60L * 60L)
        {
            return (isAbbreviated) ? StringUtil.getString(R.string.time_one_week_ago_short) : StringUtil.getString(R.string.time_one_week_ago);
        }
        else if (deltaInSeconds < 25L * 24L * 60L * 60L)
        {
            double deltaInWeeks = deltaInSeconds / 604800.0;
            // 8 days is 1.14 weeks and shows 2, and just under 25 days shows 4.
            deltaInWeeks = (long) Math.ceil(deltaInWeeks);

            if (isAbbreviated)
                return StringUtil.getStringTemplate(R.string.time_x_weeks_ago_short_template, Long.toString((long) deltaInWeeks));
            else
                return StringUtil.getStringTemplate(R.string.time_x_weeks_ago_template, Long.toString((long) deltaInWeeks));
        }
        else if (isAbbreviated || deltaInSeconds < 45L * 24L * 60L * 60L)
        {
            // Past 25 days, abbreviated output is always a date, while unabbreviated output reads
            // one month ago only up to 45 days.
            if (isAbbreviated)
            {
                // the year check uses the base date time
                Calendar baseDate = Calendar.getInstance();
                baseDate.setTimeInMillis(dateTimeBase);

                Calendar todayDate = Calendar.getInstance();

                // The date's year is compared with the current year of the device calendar, not of
                // the server estimate, and both use the device time zone.
                int thisYear = baseDate.get(Calendar.YEAR);
                int currentYear = todayDate.get(Calendar.YEAR);

                // Only the current year doesn't include year
                if (thisYear == currentYear)
                    return DateTimeFormat.LOCALIZABLE_MONTH_DAY.getLocalizedFormat().format(dateTimeBase);
                else
                    return DateTimeFormat.LOCALIZABLE_MONTH_DAY_YEAR.getLocalizedFormat().format(dateTimeBase);
            }
            else
            {
                return StringUtil.getString(R.string.time_one_month_ago);
            }
        }
        else
        {
            // Past 45 days, unabbreviated output is the full date.
            return DateTimeFormat.LOCALIZABLE_MONTH_DAY_YEAR.getLocalizedFormat().format(dateTimeBase);
        }
    }

    public static boolean is24hFormat()
    {
        return android.text.format.DateFormat.is24HourFormat(MBApplication.getContext());
    }

    private long getElapsedMillis()
    {
        // Milliseconds elapsed since markSystemBootDelta last ran.
        return SystemClock.elapsedRealtime() - systemBootTime;
    }
}
