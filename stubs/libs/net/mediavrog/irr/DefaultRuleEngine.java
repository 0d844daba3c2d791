/*
 * Keeps rating-prompt counters in one private SharedPreferences file named after the app's
 * package. The static track methods update these counters through apply() and can be called with
 * any Context. An instance made by newInstance holds only the thresholds and reads that same file
 * each time evaluate() or toString() runs, so its answer follows later tracking without building a
 * new engine.
 */
package net.mediavrog.irr;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Integrated Rating Request library's DefaultRuleEngine, which no registry here
 * serves. It counts app starts, the distinct days the app was started on and the dismissals of the
 * rating prompt in SharedPreferences, and evaluate() says whether to prompt: not yet rated, at
 * least appStartCount starts on at least distinctDays days, fewer than maxDismissCount dismissals,
 * and postponeDays days passed since the last dismissal.
 */
public class DefaultRuleEngine
{
    private static final String PREFERENCES        = "irr_default_rule_engine";
    private static final String KEY_APP_STARTS     = "app_starts";
    private static final String KEY_DISTINCT_DAYS  = "distinct_days";
    private static final String KEY_LAST_DAY       = "last_day";
    private static final String KEY_DISMISSALS     = "dismissals";
    private static final String KEY_LAST_DISMISSAL = "last_dismissal";
    private static final String KEY_RATED          = "rated";

    private final Context mContext;
    private final int     mAppStartCount;
    private final int     mDistinctDays;
    private final int     mPostponeDays;
    private final int     mMaxDismissCount;

    private DefaultRuleEngine(Context context, int appStartCount, int distinctDays, int postponeDays, int maxDismissCount)
    {
        mContext = context.getApplicationContext();
        mAppStartCount = appStartCount;
        mDistinctDays = distinctDays;
        mPostponeDays = postponeDays;
        mMaxDismissCount = maxDismissCount;
    }

    public static DefaultRuleEngine newInstance(Context context, int appStartCount, int distinctDays, int postponeDays,
                                                int maxDismissCount)
    {
        return new DefaultRuleEngine(context, appStartCount, distinctDays, postponeDays, maxDismissCount);
    }

    //****************************************************************
    // Tracking
    //****************************************************************

    public static void trackAppStart(Context context)
    {
        SharedPreferences preferences = getPreferences(context);
        long today = today();
        SharedPreferences.Editor editor = preferences.edit()
                                                     .putInt(KEY_APP_STARTS, preferences.getInt(KEY_APP_STARTS, 0) + 1);
        if (preferences.getLong(KEY_LAST_DAY, -1) != today)
        {
            editor.putInt(KEY_DISTINCT_DAYS, preferences.getInt(KEY_DISTINCT_DAYS, 0) + 1)
                  .putLong(KEY_LAST_DAY, today);
        }
        editor.apply();
    }

    public static void trackDismissal(Context context)
    {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit()
                   .putInt(KEY_DISMISSALS, preferences.getInt(KEY_DISMISSALS, 0) + 1)
                   .putLong(KEY_LAST_DISMISSAL, System.currentTimeMillis())
                   .apply();
    }

    public static void trackRated(Context context)
    {
        getPreferences(context).edit()
                               .putBoolean(KEY_RATED, true)
                               .apply();
    }

    //****************************************************************
    // Rule
    //****************************************************************

    public boolean evaluate()
    {
        SharedPreferences preferences = getPreferences(mContext);
        long lastDismissal = preferences.getLong(KEY_LAST_DISMISSAL, 0);

        return !preferences.getBoolean(KEY_RATED, false)
               && preferences.getInt(KEY_APP_STARTS, 0) >= mAppStartCount
               && preferences.getInt(KEY_DISTINCT_DAYS, 0) >= mDistinctDays
               && preferences.getInt(KEY_DISMISSALS, 0) < mMaxDismissCount
               && (lastDismissal == 0
                   || System.currentTimeMillis() - lastDismissal >= TimeUnit.DAYS.toMillis(mPostponeDays));
    }

    @Override
    public String toString()
    {
        SharedPreferences preferences = getPreferences(mContext);
        return String.format(Locale.US,
                             "rated %b, app starts %d of %d, distinct days %d of %d, dismissals %d below %d, postpone %d days: %b",
                             preferences.getBoolean(KEY_RATED, false),
                             preferences.getInt(KEY_APP_STARTS, 0), mAppStartCount,
                             preferences.getInt(KEY_DISTINCT_DAYS, 0), mDistinctDays,
                             preferences.getInt(KEY_DISMISSALS, 0), mMaxDismissCount,
                             mPostponeDays, evaluate());
    }

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(context.getPackageName() + "." + PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The day number in the device's time zone, so that starts before and after local midnight
     * count as two days.
     */
    private static long today()
    {
        long now = System.currentTimeMillis();
        return TimeUnit.MILLISECONDS.toDays(now + TimeZone.getDefault().getOffset(now));
    }
}
