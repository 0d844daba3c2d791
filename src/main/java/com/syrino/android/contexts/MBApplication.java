/*
 * Sets up process-wide state and third-party services when the Android process starts, then hands
 * that state out through static getters. onCreate stores the application context and resources,
 * installs a crash handler, reads the package version, and initializes command execution,
 * marketing info, fonts, Facebook, debug tooling, Branch, the Glide tag id and Firebase. Analytics
 * trackers are built lazily on first request and cached in static fields that the crash handler
 * also reads. Before onCreate runs, the getters return null or the default version strings.
 */
package com.syrino.android.contexts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.request.target.ViewTarget;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.syrino.android.R;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.MarketingInfo;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.asset.FontLoader;
import com.syrino.android.presenters.network.CommandExecutor;
import com.syrino.android.presenters.time.DateTimeFormat;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.Log;
import com.syrino.android.utils.FlipperHelper;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class MBApplication extends MultiDexApplication
{
    private static Resources resources;
    private static Context context;
    /**
     * Fallback values that stay in place when the package lookup below fails.
     */
    private static String versionCode = "0";
    private static String versionName = "0.0";
    private static MainActivity mainActivity;
    private static Tracker mainTracker = null;
    private static Tracker customTracker = null;

    public static boolean sIsForeground = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first so getContext and getResource return real values to anything that runs later
        // in this method.
        context = getApplicationContext();
        resources = getApplicationContext().getResources();
        Config.initialize();

        // Routes every uncaught exception, on any thread, to handleUncaughtException, which ends
        // the process.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> onUncaughtException(t, e));
        Fabric.with(this, new Crashlytics());

        PackageInfo pinfo = null;

        try
        {
            // Flag 0 asks only for basic package info, which already includes the version fields.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // On failure only the stack trace is printed, and the defaults "0" and "0.0" are kept.
            e.printStackTrace();
        }

        if (pinfo != null)
        {
            // The integer code is turned into a string, so a versionCode of 42 becomes "42".
            versionCode = Integer.toString(pinfo.versionCode);
            versionName = pinfo.versionName;
        }

        CommandExecutor.initialize();
        MarketingInfo.getInstance()
                     .initialize();

        FontLoader.getInstance().loadFont(getApplicationContext(), "light", "fonts/Lato-Light.ttf");
        FontLoader.getInstance().loadFont(getApplicationContext(), "heavy", "fonts/Lato-Heavy.ttf");
        FontLoader.getInstance().loadFont(getApplicationContext(), "medium", "fonts/Lato-Medium.ttf");
        FontLoader.getInstance().loadFont(getApplicationContext(), "regular", "fonts/Lato-Regular.ttf");
        FontLoader.getInstance().loadFont(getApplicationContext(), "bold", "fonts/Lato-Bold.ttf");
        FontLoader.getInstance().loadFont(getApplicationContext(), "semibold", "fonts/Lato-Semibold.ttf");

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Flipper and the debug Timber tree are set up only when Config reports a debug build;
        // otherwise no Timber tree is planted here.
        if (Config.isDebug())
        {
            FlipperHelper.setup();
            Timber.plant(new Log.MNDebugTree());
        }

        Branch.getAutoInstance(this);
        // Glide keeps its request on a view under this resource id, leaving the view's default tag
        // free for other use.
        ViewTarget.setTagId(R.id.glide_tag);

        FirebaseApp.initializeApp(this);
    }

    private static void onUncaughtException(Thread thread,
                                            Throwable e)
    {
        handleUncaughtException(thread, e);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Runs on each configuration change, such as a locale or orientation switch.
        DateTimeFormat.resetLookup();
    }

    public static Resources getResource()
    { return resources; }

    public static Context getContext()
    { return context; }

    public static String getVersionCode()
    {
        return versionCode;
    }

    public static String getVersionName()
    {
        return versionName;
    }

    /**
     * Builds the tracker once and caches it; if the configured key is blank, it returns null and
     * the field stays null, so the next call tries again.
     */
    public static Tracker getTracker()
    {
        if (mainTracker == null)
        {
            String analyticsKey = AppConfigHelper.getAnalyticsKey();
            if (StringUtils.isNotBlank(analyticsKey))
            {
                mainTracker = GoogleAnalytics.getInstance(MBApplication.getContext())
                                             .newTracker(analyticsKey);
                mainTracker.enableAdvertisingIdCollection(true);

                Timber.d("Configured Main Tracker Key: %s", analyticsKey);
            }
            else
            {
                Timber.d("Could not acquire main tracker. Not configured.");
            }
        }

        return mainTracker;
    }

    /**
     * Needs an app config, a current community and that community's customer key; otherwise it
     * returns null and retries on a later call. Once built, the tracker keeps the key of the
     * community that was current at that moment, even if the current community changes later.
     */
    public static Tracker getCustomTracker()
    {
        if (customTracker == null)
        {
            if (AppConfigHelper.hasAppConfig() && Community.hasCurrent() && Community.current()
                                                                                     .hasCustomerAnalyticsKey())
            {
                customTracker = GoogleAnalytics.getInstance(MBApplication.getContext())
                                               .newTracker(Community.current()
                                                                    .getCustomerAnalyticsKey());
                customTracker.enableAdvertisingIdCollection(true);

                Timber.d("Configured Customer Tracker Key: %s", Community.current()
                                                                         .getCustomerAnalyticsKey());
            }
            else
            {
                Timber.d("Could not acquire customer tracker. Not configured.");
            }
        }

        return customTracker;
    }

    public static void setMainActivity(MainActivity activity)
    {
        mainActivity = activity;
    }

    public static MainActivity getMainActivity()
    {
        return mainActivity;
    }

    /**
     * Steps run in order: mark the app dead, log, report to trackers, finish the main activity,
     * exit. Only trackers that are already cached receive the crash, because none are created
     * here. Each ExceptionReporter gets null as its chained handler, so it only reports the
     * exception.
     */
    public static void handleUncaughtException(Thread thread, Throwable e)
    {
        //Mark the app as dead
        AppManager.getInstance()
                  .markDead();

        Timber.e("=== APPLICATION CRASH ===");
        Timber.e(e);

        //send exception to trackers
        if (mainTracker != null)
        {
            Timber.d("Sending Crash to Main Tracker...");
            (new ExceptionReporter(mainTracker, null, MBApplication.getContext())).uncaughtException(thread, e);
        }
        if (customTracker != null)
        {
            Timber.d("Sending Crash to Customer Tracker...");
            (new ExceptionReporter(customTracker, null, MBApplication.getContext())).uncaughtException(thread, e);
        }

        //end the app and finish the activity
        if (getMainActivity() != null)
        {
            // Finishing the activity before exit closes the visible screen explicitly rather than
            // leaving it to process death.
            getMainActivity().finish();
        }

        // Status 1 marks the termination as abnormal, and control never returns to the crashed
        // thread.
        System.exit(1);
    }
}
