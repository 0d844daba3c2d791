/*
 * Hosts the app's single-activity UI: a drawer layout plus one main fragment container, with the
 * location API client, shake-to-report hook, permission callbacks and locale refresh wired around
 * them. onCreate, onStart, onResume, onPause and onStop each do shared work and call an
 * overridable *Implementation hook, so a subclass can replace setup and deep-link handling while
 * keeping the client connect/disconnect, receiver and sensor registration. On create it runs
 * app-wide initializers, removes any restored fragments, installs the drawer host and a blank
 * placeholder, then launches the splash. The drawer lock state lives in drawerLocked, and
 * enable/disable/lock/open/close all read and update it together with the layout's lock mode.
 */
package com.syrino.android.contexts;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.security.ProviderInstaller;
import com.jraska.falcon.Falcon;
import com.syrino.android.R;
import com.syrino.android.contexts.services.RegistrationIntentService;
import com.syrino.android.extensions.BitmapUtil;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.configs.SharedPrefsConfig;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.utils.DebugHelper;
import com.syrino.android.models.utils.IdFactory;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.models.utils.ToastUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.impressions.ImpressionsTracker;
import com.syrino.android.presenters.integration.JiraFiler;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.location.LocationTracker;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.PusherHandler;
import com.syrino.android.presenters.payments.StripeHandler;
import com.syrino.android.presenters.time.DateTimeFormat;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.OsUtil;
import com.syrino.android.presenters.utils.ShakeDetector;
import com.syrino.android.presenters.utils.SubscriptionHandler;
import com.syrino.android.utils.HyperionHelper;
import com.syrino.android.views.callbacks.OnBackInterceptListener;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.bugreporter.BugReportDialog;
import com.syrino.android.views.fragments.BlankFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.drawer.DrawerHostFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mediavrog.irr.DefaultRuleEngine;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class MainActivity extends RxFragmentActivity implements SubscriptionHandler
{
    //****************************************************************
    // Constants
    //****************************************************************
    public static final int DEFAULT_STATUS_BAR_COLOR = ViewHelper.getColor(R.color.grey_2);
    /**
     * Passed to ViewHelper.darkerColor in setStatusBarColor, so the status bar is always drawn
     * darker than the color callers request.
     */
    protected static final float STATUS_BAR_DARKEN_FACTOR = 0.8F;


    //****************************************************************
    // Fields
    //****************************************************************
    private boolean drawerLocked;
    /**
     * Set true in onResumeFragments and false in onSaveInstanceState; isActive returns it, so it
     * is false from state saving until fragments resume again.
     */
    private boolean resumed;

    /**
     * The shake detector, sensor manager and sensor are only created when Config.isDebug() is
     * true; otherwise they stay null, which is why onResume and onPause check sensorManager before
     * using them.
     */
    private ShakeDetector shakeDetector;
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Gets every activity result in onActivityResult, after the Stripe handler, whatever the
     * request code.
     */
    private CallbackManager callbackManager;
    /**
     * Built in onCreateImplementation, connected in onStart and disconnected in onStop; once
     * connected it asks LocationTracker for a raw location.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Created at the end of onCreateImplementation; a subclass that replaces that method without
     * calling it leaves this null.
     */
    private DefaultRuleEngine reviewRuleEngine;

    //****************************************************************
    // UI Elements
    //****************************************************************
    private DrawerLayout drawerLayout;
    /**
     * The view slid out and back in around the drawer; also handed to DebugHelper.
     */
    private FrameLayout activityContainer;
    private DrawerHostFragment drawerHostFragment;
    /**
     * Notified in insertion order on every drawer open and close; add does no duplicate check, so
     * a listener added twice is called twice.
     */
    private List<DrawerEventListener> drawerEventListeners = new ArrayList<>(2);

    /**
     * Holds one pending callback per permission request code; the entry is removed once a result
     * with grant data arrives.
     */
    private Map<Integer, MNConsumer<Boolean>> permissionCallbacks = new HashMap<>();

    //****************************************************************
    // Initialization
    //****************************************************************

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        Timber.d("Main Activity Creating...");
        super.onCreate(savedInstanceState);
        // Setup is delegated to an overridable hook that runs after super.onCreate, so a subclass
        // can swap the layout and skip the drawer and singleton setup entirely.
        onCreateImplementation(savedInstanceState);
    }

    protected void onCreateImplementation (Bundle savedInstanceState)
    {
        // Must come first: every findViewById and fragment container id used below depends on this
        // layout.
        setContentView(R.layout.activity_main);

        try
        {
            // Updates the security provider; both failure kinds are only logged and startup
            // carries on.
            ProviderInstaller.installIfNeeded(MBApplication.getContext());
        } catch (GooglePlayServicesRepairableException e)
        {
            Timber.w(e);
        } catch (GooglePlayServicesNotAvailableException e)
        {
            Timber.w(e);
        }

        // App-wide models and managers are initialized before any fragment or the splash is shown,
        // since those run after this point.
        AppModel.getInstance().initialize();
        AppManager.getInstance().initialize();
        LocationTracker.getInstance().initialize();

        //Destroy the current UI
        if (getSupportFragmentManager().getFragments() != null)
        {
            // Each fragment the manager restored is removed in its own transaction; commits are
            // asynchronous, so the removals take effect later rather than inside this loop.
            for (Fragment fragment : getSupportFragmentManager().getFragments())
            {
                if (fragment == null)
                {
                    continue;
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }

            // Fragments whose tag matches a back-stack entry name are removed as well; the entry
            // count is re-read on every pass.
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++)
            {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                        getSupportFragmentManager().getBackStackEntryAt(i).getName()
                );

                if (fragment != null)
                {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }
        }

        // Reuses an existing drawer host; on a fresh instance the field is always null and a new
        // one is made.
        if (drawerHostFragment == null)
        {
            drawerHostFragment = new DrawerHostFragment();
        }

        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the drawer host and
        // placeholder below start on an empty back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(
                R.id.drawer_fragment_container,
                drawerHostFragment
        ).commit();

        //Show a blank placeholder fragment
        Fragment splashFragment = BlankFragment.createDefault();
        // Fills the main container with a blank fragment before launchSplash runs at the end of
        // this method.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.activity_fragment_container,
                splashFragment
        ).commit();

        // Only built here; the connection is opened in onStart.
        initializeGoogleApiClient();

        MBApplication.setMainActivity(this);
        callbackManager = CallbackManager.Factory.create();

        activityContainer = findViewById(R.id.activity_fragment_container);
        DebugHelper.initDebugView(activityContainer);

        // Starts unlocked to match the layout's default lock mode; enableDrawer and disableDrawer
        // return early based on this flag, so it must track the real mode.
        drawerLocked = false;
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {

            @Override
            public void onDrawerOpened (View view)
            {
                // With no listeners registered, nothing is called.
                if (drawerEventListeners != null && !drawerEventListeners.isEmpty())
                {
                    for (DrawerEventListener listener : drawerEventListeners)
                    {
                        listener.onDrawerOpened();
                    }
                }
            }

            @Override
            public void onDrawerClosed (View view)
            {
                if (drawerEventListeners != null && !drawerEventListeners.isEmpty())
                {
                    for (DrawerEventListener listener : drawerEventListeners)
                    {
                        listener.onDrawerClosed();
                    }
                }
                // Reverses slideOutContainer, restoring the scrim and elevation, then lets the
                // current fragment repaint the status bar.
                slideInContainer();
                FragmentNavigator.getCurrentFragment().paintStatusBarIfNeeded();
            }

            @Override
            public void onDrawerSlide (View view, float v)
            {
            }

            @Override
            public void onDrawerStateChanged (int i)
            {
            }
        });

        // Shake-to-report is wired only in debug builds; the listener itself is registered in
        // onResume.
        if (Config.isDebug())
        {
            sensorManager = AppUtil.getSensorService();
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            shakeDetector = new ShakeDetector();
            // The detector passes its running shake count, which onShake compares against its
            // threshold.
            shakeDetector.setOnShakeListener(count -> onShake(count));

            HyperionHelper.Companion.setup();
        }

        // Created before launchSplash so the engine exists by the time the splash and later
        // screens run.
        initReviewRuleEngine(this);
        AppManager.getInstance().launchSplash();
    }

    private void onShake (int count)
    {
        // Needs at least four shakes (count > 3) and no report already in progress; the flag is
        // set before anything else so further shakes cannot open a second dialog.
        if (count > 3 && !JiraFiler.isFilingBug())
        {
            JiraFiler.markFilingBug(true);
            // The screenshot is taken before the dialog is shown, so it captures the screen
            // beneath it, scaled with 1000×1000 bounds.
            AppModel.getInstance().screenShot = BitmapUtil.scale(Falcon.takeScreenshotBitmap(this), 1000, 1000);
            FragmentNavigator.showDialog(new BugReportDialog());
            // Logs the back stack depth and entry names to help with the report.
            Timber.d("count = %s", getSupportFragmentManager().getBackStackEntryCount());
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++)
            {
                Timber.d(getSupportFragmentManager().getBackStackEntryAt(i).getName());
            }
        }
    }

    public void initializeFCM ()
    {
        // Registration starts only when no token has been sent and play services are usable;
        // checkPlayServices may show an error dialog or finish this activity as a side effect.
        boolean hasSentTokenToServer = SharedPrefUtil.getBoolean(SharedPrefsConfig.getSentFCMTokenKey(), false);
        boolean playServicesAttached = checkPlayServices();

        /*
         * If we haven't already sent this token, start the registration service.
         * Also, if we don't have the play services SDK attached, we can't sign up for push notifications anyway.
         */
        if (!hasSentTokenToServer && playServicesAttached)
        {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * This overload goes straight to the service's update call, skipping both the sent-token flag
     * and the play-services check.
     */
    public void initializeFCM (MNConsumer onSuccess, MNConsumer someErrorCallback)
    {
        RegistrationIntentService.updateFCMInstallation(onSuccess, someErrorCallback);
    }

    public void initializeGoogleApiClient ()
    {
        // Adds only the location API; on connection it requests a raw location, and a suspension
        // is just logged.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                {
                    @Override
                    public void onConnected (Bundle bundle)
                    {
                        Timber.d("google play service connected");
                        LocationTracker.getInstance().requestRawLocation();
                    }

                    @Override
                    public void onConnectionSuspended (int i)
                    {
                        Timber.d("google play service connection suspended");
                    }
                })
                .addOnConnectionFailedListener(MainActivity::onConnectionFailed)
                .addApi(LocationServices.API)
                .build();
    }

    //****************************************************************
    // Activity Lifecycle
    //****************************************************************

    @Override
    public void onStart ()
    {
        Timber.d("Main Activity Starting...");
        // Connects before super.onStart and the hook; onStop disconnects it.
        getGoogleApiClient().connect();
        super.onStart();
        onStartImplementation();
    }

    public void onStartImplementation ()
    {
        // getIntent returns the latest intent here because onNewIntent calls setIntent.
        DeepLinkManager.tryToHandleBranchIOLink(this, getIntent());
        AppUtil.hideKeyboard();
    }

    @Override
    public void onResume ()
    {
        Timber.d("Main Activity Resuming...");
        super.onResume();
        onResumeImplementation();
        // Registered on every resume and unregistered on every pause, so locale changes are only
        // handled while in the foreground.
        registerReceiver(localeChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        if (sensorManager != null)
        {
            // sensorManager is non-null only in debug builds, so shake listening happens only
            // there.
            sensorManager.registerListener(shakeDetector, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        // Cleared again in onPause before the pause hook runs; MediaActivity reads it to decide
        // whether to back out.
        MBApplication.sIsForeground = true;
        PusherHandler.resume();
        ImpressionsTracker.getInstance().resume();
    }

    public void onResumeImplementation ()
    {
        MBApplication.setMainActivity(this);
        // Passes the current intent's data URI, which may be null when the intent carries none.
        AdWordsConversionReporter.registerReferrer(getApplicationContext(), getIntent()
                                                                                       .getData());
        DeepLinkManager.tryToHandleIntentLink(getIntent());
    }

    @Override
    public void onPause ()
    {
        Timber.d("Main Activity Pausing...");
        try
        {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is only logged.
            unregisterReceiver(localeChangeReceiver);
        } catch (IllegalArgumentException e)
        {
            Timber.d("Could not unregister Locale Change Receiver");
        }
        if (sensorManager != null)
        {
            sensorManager.unregisterListener(shakeDetector);
        }
        MBApplication.sIsForeground = false;
        // The foreground flag is already false when the subclass hook runs.
        onPauseImplementation();
        super.onPause();
    }

    public void onPauseImplementation ()
    {
        ImpressionsTracker.getInstance().pause();
    }

    @Override
    protected void onStop ()
    {
        Timber.d("Main Activity Stopping...");
        // Pusher is paused in onStop, while onResume is where it resumes.
        PusherHandler.pause();
        onStopImplementation();
        AppUtil.hideKeyboard();
        getGoogleApiClient().disconnect();
        super.onStop();
    }

    protected void onStopImplementation ()
    {
        // The deferred link is kept when either request id has a pending request; otherwise it is
        // cleared on every stop.
        if (!MBFragment.hasPendingRequest("stripe_payment_request_id") &&
                !MBFragment.hasPendingRequest("stripe_setup_request_id"))
        {
            DeepLinkManager.clearDeferredLink();
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle outState)
    {
        // super writes into a new empty Bundle, so outState gets nothing from it; restored
        // fragments are also removed in onCreateImplementation.
        super.onSaveInstanceState(new Bundle());
        // From here until onResumeFragments, isActive reports false.
        resumed = false;
    }

    @Override
    protected void onResumeFragments ()
    {
        super.onResumeFragments();

        resumed = true;
        // Runs after resumed is set, so queued UI actions see the activity as active.
        FragmentNavigator.resumeCachedActivityUIActions();
    }

    @Override
    protected void onNewIntent (Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so the deep-link and referrer handling in onStart and
        // onResume read the new one.
        setIntent(intent);
    }

    @Override
    public void startActivityForResult (Intent intent, int requestCode)
    {
        try
        {
            // A NullPointerException from the launch is logged and swallowed; the caller is not
            // told the activity failed to start.
            super.startActivityForResult(intent, requestCode);
        } catch (NullPointerException e)
        {
            Timber.w(e);
        }
    }

    @Override
    public void onBackPressed ()
    {
        // Subclasses that return false get the platform behavior; otherwise the current fragment
        // gets first chance and FragmentNavigator handles the rest.
        if (!isOverriddenBackPress())
        {
            super.onBackPressed();
            return;
        }

        // Only a fragment implementing OnBackInterceptListener whose onBackPressed returns true
        // consumes the press.
        if (FragmentNavigator.getCurrentFragment() instanceof OnBackInterceptListener &&
                ((OnBackInterceptListener) FragmentNavigator.getCurrentFragment()).onBackPressed())
        {
            return;
        }

        FragmentNavigator.handleBackPressed();
    }

    /**
     * Lets callers reach the platform back behavior without going through the override above.
     */
    public void superOnBackPressed ()
    {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result goes to both the Stripe handler and callbackManager, each left to ignore
        // request codes it doesn't own.
        StripeHandler.handleStripeResult(requestCode, intent);
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    //****************************************************************
    // Lifecycle Helpers
    //****************************************************************
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for codes not requested through requestPermission are ignored.
        if (!permissionCallbacks.containsKey(requestCode))
        {
            return;
        }

        // A result with no permissions or grant data returns early and leaves the callback
        // registered, so requestPermission with the same code does nothing until a later result
        // clears it.
        if (permissions.length <= 0 || grantResults.length <= 0)
        {
            return;
        }

        // Any single denial reports false; e.g. grant results [GRANTED, DENIED] call back false at
        // index 1, and only all-granted reaches the true call below.
        for (int i = 0; i < permissions.length; i++)
        {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                permissionCallbacks.get(requestCode).accept(false);
                permissionCallbacks.remove(requestCode);
                return;
            }
        }

        permissionCallbacks.get(requestCode).accept(true);
        permissionCallbacks.remove(requestCode);
    }

    @Override
    public boolean isViewAvailable ()
    {
        // Always true for this activity and its subclass.
        return true;
    }

    public boolean isActive ()
    {
        return resumed;
    }

    public GoogleApiClient getGoogleApiClient ()
    {
        return googleApiClient;
    }

    public CallbackManager getCallbackManager ()
    {
        return callbackManager;
    }

    public String startActivityForFragmentResult (Intent intent)
    {
        // A new id is generated, the current fragment is told to expect a result under it, and the
        // id travels as the "result_request_id" extra; the caller gets it back to match the result
        // later.
        String requestId = IdFactory.generate(this);

        FragmentNavigator.getCurrentFragment().prepareForFragmentResult(requestId);
        intent.putExtra("result_request_id", requestId);

        // Uses plain startActivity, so the result goes through the request id rather than
        // onActivityResult.
        startActivity(intent);

        return requestId;
    }

    public void requestPermission (int requestCode, MNConsumer<Boolean> callback, String... permissions)
    {
        // Below Marshmallow permissions are granted at install time, so the callback gets true at
        // once.
        if (OsUtil.isMarshmallowOrAbove())
        {
            // Only one pending request per request code
            if (!permissionCallbacks.containsKey(requestCode))
            {
                // A second request with a code that is still pending is dropped and its callback
                // is never called.
                permissionCallbacks.put(requestCode, callback);
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        }
        else
        {
            callback.accept(true);
        }
    }

    @Override
    public int checkSelfPermission (String permission)
    {
        return ContextCompat.checkSelfPermission(this, permission);
    }

    public void enableDrawer ()
    {
        // Acts only when the flag says locked; after lockDrawer this unlocks either LOCKED_OPEN or
        // LOCKED_CLOSED.
        if (!drawerLocked)
        {
            return; // if we came here its probably bcz drawer is already unlocked/enabled.
        }
        Timber.d("Enabling/Unlocking Drawer");
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLocked = false;
    }

    public void disableDrawer ()
    {
        if (drawerLocked)
        {
            return;
        }
        Timber.d("Disabling Drawer");
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLocked = true;
    }

    /**
     * An open, unlocked drawer is pinned open with LOCKED_OPEN; in any other case it falls back to
     * disableDrawer, which pins it closed unless already locked.
     */
    public void lockDrawer ()
    {
        //we want to lock/disable drawer if it is open while its enabled
        if (isDrawerOpen() && !drawerLocked)
        {
            Timber.d("Locking Drawer");
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            drawerLocked = true;
        }
        else
        {
            disableDrawer();
        }
    }

    public void unlockDrawer ()
    {
        // Same effect as enableDrawer.
        enableDrawer();
    }

    public void refreshDrawer ()
    {
        if (drawerHostFragment != null)
        {
            // Skipped while no drawer host exists.
            drawerHostFragment.updateViewWhenReady();
        }
    }

    public void openDrawer (boolean bypassLock)
    {
        // With bypassLock the drawer opens even while locked, and the lock is then re-applied as
        // LOCKED_OPEN so it stays open.
        if (drawerLocked && !bypassLock)
        {
            return;
        }

        try
        {
            drawerLayout.openDrawer(Gravity.LEFT);
        } catch (IllegalArgumentException e)
        {
            // DrawerLayout throws IllegalArgumentException when no drawer view sits at the
            // gravity; it is only logged.
            Timber.w(e);
        }

        if (drawerLocked)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }
    }

    public boolean isDrawerOpen ()
    {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public void closeDrawer (boolean bypassLock)
    {
        // Also a no-op before the layout is found; with bypassLock a locked drawer is closed and
        // re-locked as LOCKED_CLOSED.
        if (drawerLayout == null || drawerLocked && !bypassLock)
        {
            return;
        }

        try
        {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } catch (IllegalArgumentException e)
        {
            Timber.w(e);
        }

        if (drawerLocked)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void addDrawerEventListener (DrawerEventListener listener)
    {
        Timber.d("Added drawer event listener: %s", listener.toString());
        // No null or duplicate check; a null listener would fail on toString here.
        drawerEventListeners.add(listener);
    }

    public void removeDrawerEventListener (DrawerEventListener listener)
    {
        if (listener == null)
        {
            Timber.d("Tried to remove null drawer event listener");
            return;
        }

        // remove returns false when the listener is absent, which takes the "non-existent" branch.
        if (drawerEventListeners != null && !drawerEventListeners.isEmpty() &&
                drawerEventListeners.remove(listener))
        {
            Timber.d("Removed drawer event listener: %s", listener.toString());
        }
        else
        {
            Timber.d("Tried to remove non-existent drawer event listener: %s", listener.toString());
        }
    }

    public void slideOutContainer ()
    {
        Timber.d("Sliding Out Container");
        // The scrim is made transparent and the container raised so it draws above the drawer
        // while sliding to the right edge; slideInContainer restores both.
        drawerLayout.setScrimColor(ViewHelper.getColor(R.color.transparent));
        ViewHelper.setElevation(activityContainer, ViewHelper.HIGH_ELEVATION);
        AnimationHelper.slideOutToRightEdge(activityContainer);
    }

    public void slideInContainer ()
    {
        Timber.d("Sliding In Container");
        AnimationHelper.slideInFromRightEdge(activityContainer);
        drawerLayout.setScrimColor(ViewHelper.getColor(R.color.drawer_scrim));
        ViewHelper.setElevation(activityContainer, 0);
    }

    public void setClipboardText (String label, String clipText, boolean withToast)
    {
        //put the text on the clipboard
        if (StringUtils.isBlank(clipText))
        {
            clipText = "";
        }
        else
        {
            if (withToast)
            {
                ToastUtil.showShort(R.string.copied_to_clipboard);
            }
        }

        ClipboardManager clipboard = AppUtil.getClipboardService();
        ClipData clip = ClipData.newPlainText(label, clipText);
        clipboard.setPrimaryClip(clip);
    }

    public int getStatusBarColor ()
    {
        return getWindow().getStatusBarColor();
    }

    public void setStatusBarColor (int color)
    {
        Window window = getWindow();
        if (window != null)
        {
            // The translucent flag is cleared and system-bar backgrounds enabled because the
            // window only paints a status bar color under that combination.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ViewHelper.darkerColor(color, STATUS_BAR_DARKEN_FACTOR));
        }
    }

    public DefaultRuleEngine getReviewRuleEngine ()
    {
        return reviewRuleEngine;
    }

    private boolean checkPlayServices ()
    {
        // Returns true only for SUCCESS; a user-recoverable error shows the platform dialog, any
        // other error finishes this activity, and both return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else
            {
                Timber.i("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private static void onConnectionFailed (ConnectionResult connectionResult)
    {
    }

    private void initReviewRuleEngine (Context context)
    {
        reviewRuleEngine = DefaultRuleEngine.newInstance(
                context,
                10,
                3,
                7,
                3
        );
    }

    //****************************************************************
    // Subclasses
    //****************************************************************
    public interface DrawerEventListener
    {
        /**
         * Called from the drawer listener set up in onCreateImplementation, once per registration.
         */
        void onDrawerOpened ();

        /**
         * Runs before the container slides back in and the status bar is repainted.
         */
        void onDrawerClosed ();
    }

    //****************************************************************
    // Overridable
    //****************************************************************
    protected boolean isOverriddenBackPress ()
    {
        // Default true routes back presses through fragments and FragmentNavigator; MediaActivity
        // returns false.
        return true;
    }


    //****************************************************************
    // Broadcast Receivers
    //****************************************************************
    private BroadcastReceiver localeChangeReceiver = new BroadcastReceiver()
    {
        @Override

        public void onReceive (Context context, Intent intent)
        {
            // Date formats are reset first, then the current community's network is reloaded by id
            // so content is rebuilt for the new locale.
            DateTimeFormat.resetLookup();
            if (Community.hasCurrent())
            {
                AppManager.getInstance()
                          .switchToNetwork(FragmentNavigator.getCurrentFragment(),
                                           Community.current()
                                                    .getId(),
                                           false,
                                           () -> onRefreshComplete(),
                                           error -> onRefreshFailed(error)
                                          );
            }
        }

        // Closes the loading dialog on success; onRefreshFailed closes it too, so it never stays
        // open after a refresh.
        private void onRefreshComplete ()
        {
            Timber.d("Network Refresh Complete");
            LoadingDialog.close();
        }

        private void onRefreshFailed (CommandError error)
        {
            Timber.w(error);
            LoadingDialog.close();
            // The error's message is shown to the user after the dialog is closed.
            DialogHelper.showErrorDialog(error.getMessage());
        }
    };

}
