package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrino.android.R;
import com.syrino.android.contexts.MainActivity;
import com.syrino.android.models.global.FeedQueryCache;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.network.CommandExecutor;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.fragments.onboarding.common.ChooserFragment;
import com.syrino.android.views.fragments.onboarding.common.LocationFragment;
import com.syrino.android.views.fragments.onboarding.search.NetworkDiscoveryFragment;
import com.syrino.android.views.fragments.onboarding.search.SearchCommunityFragment;
import com.syrino.android.views.fragments.onboarding.signin.SignInEmailFragment;
import com.syrino.android.views.fragments.onboarding.signup.SignUpCredentialsFragment;
import com.syrino.android.views.fragments.onboarding.signup.SignUpNameFragment;
import com.syrino.android.views.fragments.settings.StrictPrivacyFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.backend.Backend;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

/**
 * Starts the backend replacement where R.string.server_url points, with one network, and the app
 * from MainActivity, as a person starts it.
 */
public abstract class AppHarness
{
    protected Backend backend;
    protected long networkId;
    protected ActivityController<MainActivity> controller;
    private Throwable crash;
    private FileLock portLock;

    @Before
    public void startBackendAndApp() throws Exception
    {
        ShadowLog.stream = System.out;
        Timber.uprootAll();    // one tree, not one more for each test of this JVM
        Timber.plant(new Timber.DebugTree());
        // the app's own handler ends the process on a crash: here the test fails with it instead
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // test runs side by side on one machine take the backend's port in turn
        portLock = FileChannel.open(Path.of(System.getProperty("java.io.tmpdir"), "backend-" + URI.create(url).getPort() + ".lock"),
                                    StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        backend = new Backend(URI.create(url).getPort(),
                              RuntimeEnvironment.getApplication().getString(R.string.app_id),
                              RuntimeEnvironment.getApplication().getString(R.string.app_secret));
        networkId = backend.addNetwork("Gardeners");
        backend.start();
        freshProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The app's singletons outlive a test in this JVM: each test starts without them, as a new process does. */
    protected static void freshProcess() throws ReflectiveOperationException
    {
        setStatic(AppManager.class, "sInstance", null);
        setStatic(FullScreenContainerDialog.class, "instance", null);
        setStatic(OnboardingManager.class, "instance", null);
        setStatic(FragmentNavigator.class, "mainFragment", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        setStatic(DeepLinkManager.class, "handlingDeepLink", false);    // a link whose post answered 423 stays in handling
        setStatic(DeepLinkManager.class, "completionCallback", null);
        Field feedQueries = FeedQueryCache.class.getDeclaredField("optionsBySpace");
        feedQueries.setAccessible(true);
        ((LongSparseArray<?>) feedQueries.get(null)).clear();
        setStatic(SharedPrefUtil.class, "prefs", RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stopBackend() throws Exception
    {
        try
        {
            if (controller != null && crash == null)
            {
                // the app ends as a process does: a request still out would answer into the next test's app
                waitUntilQuiet();
                controller.pause().stop().destroy();
            }
            if (backend != null)
            {
                backend.stop();
            }
            // Facebook's SDK binds, as the app starts, to Play services' advertising-id service, which this device
            // lacks; Robolectric hands its connection no binder, so the SDK's thread, one of AsyncTask's shared pool,
            // would wait for good (after some twenty tests the pool is full and Stripe's requests never run). An
            // empty binder answers it with no id.
            for (ServiceConnection connection : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()))
            {
                if (connection.getClass().getName().startsWith("com.facebook."))
                {
                    connection.onServiceConnected(null, new Binder());
                }
            }
            // Glide takes its view tag once a process; the next test's application sets it again
            setStatic(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        }
        finally
        {
            portLock.channel().close();    // also when the start failed, so the next test can take the port
        }
    }

    /**
     * Signs a new member up on the network through its sign-up screens, as a person new to this
     * device does: the network found from the chooser (findNetwork), the name (past the new
     * network's alert), the email and password, then past the location prompt where the network asks
     * for one; waits until the app shows its main screen, signed in (or its privacy policy, where the
     * network asks a new member to accept it first).
     */
    protected void signUp(String firstName, String email, String password) throws InterruptedException
    {
        findNetwork("Gardeners");
        fillInSignUp(firstName, "Tester", email, password);
        BooleanSupplier settled = () -> shown(MainFragment.class) != null || shown(StrictPrivacyFragment.class) != null
                || dialogShowing(text(R.string.something_went_wrong)) != null;
        waitUntil("the main screen", () -> settled.getAsBoolean() || shown(LocationFragment.class) != null
                && shown(LocationFragment.class).getView().findViewById(R.id.next_button).isShown());
        if (!settled.getAsBoolean())
        {
            tap(shown(LocationFragment.class).getView(), R.id.next_button);
            waitUntil("the main screen", settled);
        }
        if (dialogShowing(text(R.string.something_went_wrong)) != null)
        {
            fail("sign-up refused: " + texts(dialogShowing(text(R.string.something_went_wrong)).getView()));
        }
    }

    /** Fills in the sign-up's name screen (past the new network's one-time alert) and its email and password screen, tapping Next on each. */
    protected void fillInSignUp(String firstName, String lastName, String email, String password) throws InterruptedException
    {
        waitUntil("the name screen", () -> shown(SignUpNameFragment.class) != null
                && shown(SignUpNameFragment.class).getView().findViewById(R.id.next_button).isShown());
        SmallDialog alert = dialogShowing(text(R.string.new_community_alert_title));
        if (alert != null)
        {
            clickText(alert.getView(), text(R.string.okay));
            waitUntil("the alert closed", () -> dialogShowing(text(R.string.new_community_alert_title)) == null);
        }
        View names = shown(SignUpNameFragment.class).getView();
        typeInto(names, 0, firstName);
        typeInto(names, 1, lastName);
        tap(names, R.id.next_button);
        waitUntil("the credentials screen", () -> shown(SignUpCredentialsFragment.class) != null
                && shown(SignUpCredentialsFragment.class).getView().findViewById(R.id.next_button).isShown());
        View credentials = shown(SignUpCredentialsFragment.class).getView();
        typeInto(credentials, 0, email);
        typeInto(credentials, 1, password);
        typeInto(credentials, 2, password);
        tap(credentials, R.id.next_button);
    }

    /** Opens the network search from the start of a new installation: the chooser's "Find network", then the search above the featured networks. */
    protected View openNetworkSearch() throws InterruptedException
    {
        waitUntil("the chooser", () -> shown(ChooserFragment.class) != null
                && shown(ChooserFragment.class).getView().findViewById(R.id.find_network_button).isShown());
        tap(shown(ChooserFragment.class).getView(), R.id.find_network_button);
        waitUntil("the featured networks", () -> shown(NetworkDiscoveryFragment.class) != null
                && shown(NetworkDiscoveryFragment.class).getView().findViewById(R.id.top_search_layout).isShown());
        tap(shown(NetworkDiscoveryFragment.class).getView(), R.id.top_search_layout);
        waitUntil("the search screen", () -> shown(SearchCommunityFragment.class) != null);
        return shown(SearchCommunityFragment.class).getView();
    }

    /** Searches the network by its name and taps it among the results, as a person new to it does; the app opens its sign-up (or what the network asks first). */
    protected void findNetwork(String name) throws InterruptedException
    {
        View search = openNetworkSearch();
        typeInto(search, 0, name);
        Predicate<View> result = v -> v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().equals(name) && v.isShown();
        waitUntil(name + " found", () -> first(search, result) != null);
        tap(first(search, result));
    }

    /** Finds the network and turns from its sign-up to its sign-in ("Open" on the name screen), as a member new to this device does. */
    protected void openNetworkToSignIn() throws InterruptedException
    {
        findNetwork("Gardeners");
        waitUntil("the name screen", () -> shown(SignUpNameFragment.class) != null
                && shown(SignUpNameFragment.class).getView().findViewById(R.id.title_button).isShown());
        tap(shown(SignUpNameFragment.class).getView(), R.id.title_button);
        waitUntil("the email screen", () -> shown(SignInEmailFragment.class) != null);
    }

    private static String texts(View view)
    {
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + " " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Runs the main looper, where the app's network answers and delayed steps arrive, 100 ms of its
     * clock at a time, until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 300; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (crash != null)
            {
                throw new AssertionError("the app crashed", crash);
            }
            if (condition.getAsBoolean())
            {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the app has had no request out for five looper ticks in a row, as a person waits
     * for a screen to settle before tapping (a request answered late may still open a screen). */
    protected void waitUntilQuiet() throws InterruptedException
    {
        int[] quietTicks = {0};
        waitUntil("the app's requests to end", () -> {
            quietTicks[0] = CommandExecutor.getOkHttpClient().dispatcher().runningCallsCount() == 0 ? quietTicks[0] + 1 : 0;
            return quietTicks[0] >= 5;
        });
    }

    /** Whether the view, or a view inside it, shows that text. */
    protected static boolean showsText(View view, String text)
    {
        return findContaining(view, text) != null;
    }

    /** The first shown text view, the view itself or one inside it, whose text contains that text. */
    protected static View findContaining(View view, String text)
    {
        return first(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown());
    }

    /** Clicks the clickable view that holds the text, among the shown views only (a screen may also hold a hidden twin, as the plan page's header buy button). */
    protected static void clickText(View view, String text)
    {
        tap(find(view, text));
    }

    /** Taps the shown view of that id, as a person taps its icon or label. */
    protected static void tap(View root, int id)
    {
        tap(root.findViewById(id));
    }

    /** Clicks the view's nearest clickable holder, which must show and have a size to tap. */
    protected static void tap(View target)
    {
        if (target == null || !target.isShown() || target.getWidth() == 0 || target.getHeight() == 0)
        {
            fail("nothing shown to tap: " + target);
        }
        while (!target.hasOnClickListeners() && !target.isClickable())
        {
            target = (View) target.getParent();
        }
        if (target.getWidth() == 0 || target.getHeight() == 0)
        {
            fail("the tapped view has no size: " + target);
        }
        target.performClick();
    }

    protected static View find(View view, String text)
    {
        return first(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown());
    }

    /** The first view, the view itself or one inside it (depth first), that matches. */
    protected static View first(View view, Predicate<View> matches)
    {
        if (matches.test(view))
        {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = first(((ViewGroup) view).getChildAt(i), matches);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** The shown fragment of that class, anywhere in the activity's fragment tree. */
    protected <T extends Fragment> T shown(Class<T> type)
    {
        return find(controller.get().getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type)
    {
        for (Fragment fragment : manager.getFragments())
        {
            if (type.isInstance(fragment) && fragment.isAdded())
            {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null)
            {
                return child;
            }
        }
        return null;
    }

    /** The app started again in a new process: its singletons start empty and read what it saved. */
    protected void relaunch() throws Exception
    {
        controller.pause().stop().destroy();
        freshProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Types into the nth shown text field of the screen, as a person does. */
    protected static void typeInto(View root, int index, String text)
    {
        List<EditText> fields = new ArrayList<>();
        collectFields(root, fields);
        fields.get(index).setText(text);
    }

    private static void collectFields(View view, List<EditText> fields)
    {
        if (view instanceof EditText && view.isShown())
        {
            fields.add((EditText) view);
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collectFields(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** The shown small dialog that holds the text (a menu and its confirmation may show at once). */
    protected SmallDialog dialogShowing(String text)
    {
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof SmallDialog && fragment.getView() != null && find(fragment.getView(), text) != null)
            {
                return (SmallDialog) fragment;
            }
        }
        return null;
    }

    /** Opens the link from outside the app, as a person taps it elsewhere: an Intent to MainActivity, paused meanwhile. */
    protected void openLink(String link)
    {
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
    }

    /** The backend replacement's JSON answer over HTTP, as another device or member calls it; fails unless 200. */
    protected JsonObject call(String method, String path, String auth, String body) throws Exception
    {
        HttpResponse<String> response = send(method, path, auth, body);
        assertEquals(response.body(), 200, response.statusCode());
        return new JsonParser().parse(response.body()).getAsJsonObject();
    }

    protected HttpResponse<String> send(String method, String path, String auth, String body) throws Exception
    {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + backend.port() + "/" + path))
                .header("Authorization", auth)
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Opens the drawer with the main feed's menu button and taps its item of that label. */
    protected void openDrawerItem(String label) throws InterruptedException
    {
        waitUntil("the main feed", () -> shown(MainFeedFragment.class) != null);
        tap(shown(MainFeedFragment.class).getView(), R.id.left_button);
        // the drawer slides in on drawn frames, which Robolectric doesn't draw: each wait step is one
        View drawer = controller.get().findViewById(R.id.drawer_layout);
        View menu = controller.get().findViewById(R.id.drawer_fragment_container);
        waitUntil("the drawer's " + label, () -> { drawer.computeScroll(); return controller.get().isDrawerOpen() && find(menu, label) != null; });
        clickText(menu, label);
    }

    /** A string of the app's resources, as the screen shows it. */
    protected static String text(int id)
    {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** An app access token over HTTP, as another device's app takes one before its member signs up there. */
    protected String appAccessToken() throws Exception
    {
        String basic = RuntimeEnvironment.getApplication().getString(R.string.app_id) + ":"
                + RuntimeEnvironment.getApplication().getString(R.string.app_secret);
        return call("POST", "app_access_tokens", "Basic " + Base64.getEncoder().encodeToString(
                basic.getBytes(StandardCharsets.UTF_8)), "{}").get("token").getAsString();
    }

    /** The page of the selected tab in the screen's pager, whose other pages stay alive beside it. */
    protected static View selectedPage(View screen)
    {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /**
     * Pulls the main feed down until it shows the text, again now and then, as a person does when a pull made while
     * the feed's first load was still out is lost; looks first, so no refresh is left in flight to overwrite what
     * comes next.
     */
    protected void refreshUntilShown(String text) throws InterruptedException
    {
        int[] tick = {0};
        waitUntil(text + " in the feed", () -> {
            if (showsText(shown(MainFeedFragment.class).getView(), text))
            {
                return true;
            }
            if (tick[0]++ % 40 == 0)
            {
                pullToRefresh(shown(MainFeedFragment.class).getView().findViewById(R.id.pull_refresh_layout));
            }
            return false;
        });
    }

    /** Drags the list down from its top with a finger, as a person refreshes it: the pull view's own refresh listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout pull)
    {
        boolean idle = !pull.isRefreshing();
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++)
        {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + 20 * i, action, pull.getWidth() / 2f, 20 + 60 * i, 0);
            pull.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // the spinner's settling animation ends on a drawn frame, which Robolectric doesn't draw: that frame's call is made here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; idle && i < pull.getChildCount(); i++)
        {
            if (pull.getChildAt(i).getClass().getSimpleName().equals("CircleImageView"))
            {
                try
                {
                    Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
                    animationEnd.setAccessible(true);
                    animationEnd.invoke(pull.getChildAt(i));
                }
                catch (ReflectiveOperationException e)
                {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
