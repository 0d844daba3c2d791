/*
 * Base fragment that republishes each lifecycle callback as an Rx event, queues UI work until the
 * view is bound, and passes results between fragments through static state shared by every
 * instance in the process. A caller registers a request ID with prepareForFragmentResult, usually
 * through showFragmentForResult, which also stores the ID in the shown fragment's arguments.
 * Another fragment then calls postResult with that ID, which moves it from the shared pending list
 * to the shared posted map. deliverPendingResults hands each posted result to onFragmentResult on
 * the requesting instance, on its next onResume or onUpdateFragmentView. Delayed work goes through
 * one Handler, is skipped if the fragment is not in the foreground, and is cleared in onStop.
 */
package com.syrino.android.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Unbinder;

import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.contexts.MainActivity;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.utils.DebugHelper;
import com.syrino.android.models.utils.IdFactory;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.utils.BroadcastUtil;
import com.syrino.android.presenters.utils.SubscriptionHandler;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.AnimationHelper;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * IMPORTANT: All New Classes Extending This Class Should Have A Public, No-Argument Constructor
 */
public abstract class MBFragment extends Fragment implements SubscriptionHandler, LifecycleProvider<FragmentEvent>
{
    /**
     * Delay in milliseconds that loadHeavyUI applies to the first heavy UI load after each
     * onCreate.
     */
    protected static final int HEAVY_UI_LOAD_DELAY = 250; //TODO calibrate this value?
    /**
     * Bundle key under which showFragmentForResult stores the generated request ID in the target
     * fragment's arguments.
     */
    public static final String ARGUMENT_RESULT_REQUEST_ID = "result_request_id";

    /**
     * Static, so one list serves every fragment instance; an ID stays here from
     * prepareForFragmentResult until the first accepted postResult for it.
     */
    private static final List<String> pendingRequestIds = new ArrayList<>(); //Requests registered and still awaiting a result
    /**
     * Results that have been posted but not yet handed to the requesting fragment;
     * deliverPendingResults removes each entry once its callback returns.
     */
    private static final Map<String, Serializable> postedResults = new HashMap<>();
    public static void postResult(String requestId, Serializable data)
    {
        // Posts without asking the current fragment to refresh, so delivery waits for the
        // requester's next onResume or onUpdateFragmentView.
        postResult(requestId, data, false);
    }
    public static void postResult(String requestId, Serializable data, boolean updateResult)
    {
        // Only a registered, still-pending ID is accepted; a second postResult for the same ID
        // finds it already removed and is only logged, so replacing a result needs
        // postOrUpdateResult.
        if (!MBFragment.hasPendingRequest(requestId))
        {
            Timber.d("Result posted for a non-pending request ID: %s -> %s", requestId, data);
            return;
        }

        Timber.d("Posting Result for ID: %s -> %s", requestId, data);
        // After these two steps hasPendingRequest returns false and hasPendingResult returns true
        // for the ID, which is the state deliverPendingResults looks for.
        MBFragment.pendingRequestIds.remove(requestId);
        MBFragment.postedResults.put(requestId, data);

        if(updateResult)
        {
            // Refreshes the fragment FragmentNavigator reports as current; with an unbound view
            // the refresh is queued and runs on that fragment's next onResume.
            FragmentNavigator.getCurrentFragment()
                             .updateViewWhenReady();
        }
    }

    public static void postOrUpdateResult(String requestId, Serializable data)
    {
        // Three cases: a pending ID is posted normally, an already posted but undelivered ID has
        // its value replaced, and an ID already delivered or never registered is only logged.
        if (MBFragment.hasPendingRequest(requestId))
        {
            MBFragment.postResult(requestId, data);
        }
        else if (MBFragment.hasPendingResult(requestId))
        {
            Timber.d("Posting Updated Result for ID: %s -> %s", requestId, data);
            // Overwrites the stored value in place; the ID is not pending any more, so no refresh
            // is triggered.
            MBFragment.postedResults.put(requestId, data);
        }
        else
        {
            Timber.d("Attempted to post or update a result for a non-pending, non-posted request ID: %s -> %s", requestId, data);
        }
    }

    public static boolean hasPendingRequest(String requestId)
    {
        return MBFragment.pendingRequestIds.contains(requestId);
    }

    public static boolean hasPendingResult(String requestId)
    {
        return MBFragment.postedResults.containsKey(requestId);
    }

    public static Map<String, Object> extractArguments(MBFragment mbFragment, String... keys)
    {
        // Keys absent from the arguments are left out of the map rather than mapped to null, and a
        // fragment with no arguments yields an empty map.
        Map<String, Object> returnMap = new HashMap<>();
        if (mbFragment.getArguments() != null)
        {
            for (String key : keys)
            {
                if (mbFragment.getArguments().containsKey(key))
                {
                    returnMap.put(key, mbFragment.getArguments().getSerializable(key));
                }
            }
        }
        return returnMap;
    }
    //*********************************************************************************************
    // Instance Variables
    //*********************************************************************************************
    //***** PROTECTED *****
    protected boolean mIsForeground = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    protected Handler mHandler = new Handler();
    /**
     * Actions queued by updateViewWhenReady while the view is unbound; runCachedUIActions runs
     * them in insertion order on resume and then empties the list.
     */
    protected List<MNAction> mCachedUIActions = new ArrayList<>();
    /**
     * Non-null means the view counts as available for isViewAvailable; onDestroyView unbinds and
     * clears it.
     */
    protected Unbinder mUnbinder;
    //***** PRIVATE *****
    private Integer statusBarColor = MainActivity.DEFAULT_STATUS_BAR_COLOR;
    /**
     * A BehaviorSubject replays the latest event, so a stream bound after, say, RESUME still
     * learns the current state at once.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * IDs this instance is waiting on; each one is also added to the shared pending list and is
     * removed here only when its result is delivered.
     */
    private final List<String> requestedResultIds = new ArrayList<>();
    private FragmentModel fragmentModel;
    private String parentTag = null;
    private boolean skipOnBack = false;
    /**
     * Set to true by each onCreate and cleared by the first loadHeavyUI call, so only that first
     * load is delayed.
     */
    private boolean heavyUiPending = false;
    private boolean canNavigate = true; //Assume fragments can be navigated to by default
    private boolean dirty = false;
    private boolean canSwipeToDismiss = true;
    private MNAction dirtyListener;

    /**
     * Implement this if the view contains a scrolling view. onOverScrolled in that view
     * should use this check to confirm that the scroll is not happening in a popup view.
     *
     * @return True if the view is in final position for scrolling up
     */
    public boolean canScrollUp()
    {
        return false;
    }

    public boolean canScrollDown()
    {
        return false;
    }

    public void enableScroll(boolean enableScroll)
    {
    }

    //*********************************************************************************************
    // Lifecycle Methods
    //*********************************************************************************************
    /**
     * Created for RxLifecycle the official way
     */
    @Override
    public final Observable<FragmentEvent> lifecycle()
    {
        // hide() hands out a read-only view, so callers cannot push lifecycle events into the
        // subject.
        return this.lifecycleSubject.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event)
    {
        // Streams composed with this transformer complete when the given event is next emitted by
        // this fragment.
        return RxLifecycle.bindUntilEvent(this.lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle()
    {
        // Picks the closing event that matches the latest one emitted, for example PAUSE for a
        // stream bound after RESUME, or DESTROY_VIEW for one bound after START.
        return RxLifecycleAndroid.bindFragment(this.lifecycleSubject);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE);

        // Re-armed on every creation, so a recreated fragment delays its first heavy load again.
        heavyUiPending = true;
        FragmentArgs.inject(this); //Do not remove this line or Parcelable injection into Fragment Arguments will not work
    }

    @Override
    public void onStart()
    {
        super.onStart();
        this.lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Timber.d("%s onResume", getFragmentTag());
        this.lifecycleSubject.onNext(FragmentEvent.RESUME);
        // The steps run in a fixed order: the fragment is marked foreground first, a missing model
        // is recreated, results are delivered, and only then do queued UI actions run, so those
        // actions see delivered results and a non-null model.
        mIsForeground = true;
        paintStatusBarIfNeeded();
        if(fragmentModel == null)
        {
            Timber.v("FragmentModel is null, recreating FragmentModel");
            // Apart from refreshFragmentModel this is the only place the model is built, so
            // getFragmentModel returns null before the first resume.
            fragmentModel = onCreateFragmentModel();
        }
        // Broadcast receivers are switched on here and switched off in onStop, so they stay active
        // only between start and stop.
        BroadcastUtil.toggleBroadcasts(this, true);
        deliverPendingResults();
        runCachedUIActions();

        if (FragmentNavigator.isNavigationSupportedByMainFragment(this))
            MBApplication.getMainActivity()
                         .refreshDrawer();
    }

    @Override
    public void onPause()
    {
        // PAUSE is emitted before the platform pause, so streams bound until PAUSE end while the
        // fragment is still fully resumed.
        this.lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop()
    {
        Timber.d("%s onStop", getFragmentTag());
        this.lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
        mIsForeground = false;
        // Drops every callback posted through mHandler, so delayed work from runWithDelay or
        // loadHeavyUI queued before stop does not run.
        mHandler.removeCallbacksAndMessages(null);
        BroadcastUtil.toggleBroadcasts(this, false);
    }

    @Override
    public void onDestroyView()
    {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        if (getView() != null)
        {
            // Takes the root view out of its parent container so the container no longer holds the
            // old view after teardown.
            ViewGroup parent = (ViewGroup) getView().getParent();
            if (parent != null)
            {
                parent.removeView(getView());
            }
        }
        if (mUnbinder != null)
        {
            mUnbinder.unbind();
            // Clearing the field makes isViewAvailable false, so later updateViewWhenReady calls
            // queue their work instead of touching unbound views.
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        this.lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    //*********************************************************************************************
    // Public Methods
    //*********************************************************************************************
    @Override
    public boolean isViewAvailable()
    {
        // Depends only on mUnbinder; a subclass that never sets it reports no view, and
        // updateViewIfReady then does nothing.
        return (mUnbinder != null);
    }

    public void paintStatusBarIfNeeded()
    {
        if (getStatusBarColor() != null)
        {
            // The activity's setter is called only when the colors differ, so resuming with an
            // unchanged color does no work.
            if (MBApplication.getMainActivity().getStatusBarColor() != getStatusBarColor())
                MBApplication.getMainActivity()
                             .setStatusBarColor(getStatusBarColor());
        }
    }

    public void updateViewIfReady()
    {
        // Passes an empty Intent; unlike updateViewWhenReady, the update is dropped rather than
        // queued when the view is unbound.
        updateViewIfReady(new Intent());
    }

    public void updateViewIfReady(Intent fragmentIntent)
    {
        if (isViewAvailable())
        {
            onUpdateFragmentView(fragmentIntent);
        }
    }

    public void updateViewWhenReady()
    {
        if (isViewAvailable())
        {
            onUpdateFragmentView(new Intent());
        }
        else
        {
            // Queued as a method reference so the refresh runs with an empty Intent on the next
            // onResume.
            mCachedUIActions.add(this::updateViewNow);
        }
    }

    private void updateViewNow()
    {
        onUpdateFragmentView(new Intent());
    }

    public void updateViewWhenReady(MNAction uIAction)
    {
        if (isViewAvailable())
        {
            uIAction.run();
        }
        else
        {
            mCachedUIActions.add(uIAction);
        }
    }

    protected void onUpdateFragmentView(Intent intent)
    {
        // Subclasses that override this should call super, or posted results will only reach them
        // on onResume.
        deliverPendingResults();
    }

    /**
     * Called once for each delivered ID, with the value posted for it, while the ID is still in
     * the shared posted map.
     */
    protected void onFragmentResult(String requestId, Serializable data)
    {
        //To be implemented in subclasses to provide callback functionality
    }

    protected FragmentModel onCreateFragmentModel()
    {
        return new FragmentModel(this);
    }

    public Integer getStatusBarColor()
    {
        return statusBarColor;
    }

    public void prepareForFragmentResult(String requestId)
    {
        Timber.d("Registering Fragment Request: %s", requestId);
        // An ID already held by this instance, or pending for any fragment, is not registered
        // again; if a second fragment asks for an ID the first still awaits, the result goes only
        // to the first.
        if (!requestedResultIds.contains(requestId) && !MBFragment.pendingRequestIds.contains(requestId))
        {
            requestedResultIds.add(requestId);
            MBFragment.pendingRequestIds.add(requestId);
        }
    }

    public FragmentModel getFragmentModel()
    {
        return fragmentModel;
    }

    public void refreshFragmentModel()
    {
        this.fragmentModel = onCreateFragmentModel();
    }

    public void runWithDelay(Runnable runnable, long delayMilis)
    {
        // The foreground check happens when the delay ends, not when the work is posted, so work
        // posted while resumed is skipped if the fragment has stopped by then.
        mHandler.postDelayed(() -> runIfForeground(runnable), delayMilis);
    }

    private void runIfForeground(Runnable runnable)
    {
        if (mIsForeground && runnable != null)
            runnable.run();
    }

    public void removeRunnable(Runnable runnable)
    {
        mHandler.removeCallbacks(runnable);
    }

    public void removeAllRunnable()
    {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setStatusBarColor(Integer statusBarColor)
    {
        this.statusBarColor = statusBarColor;
        // Storing null clears this fragment's color without changing the activity's current status
        // bar color.
        if (this.statusBarColor != null)
            MBApplication.getMainActivity()
                         .setStatusBarColor(this.statusBarColor);
    }

    public boolean canNavigate()
    {
        return canNavigate;
    }

    /**
     * Sets this fragment as navigation-locked. This will essentially disable any navigation element presented by this fragment.
     * Usually, any other fragment presented on top of this one (as an overlay) should call this method to itself as soon as its presented
     * this will prevent any navigation away from the screen and overlay until the task being presented is handled
     * The overlay fragment is responsible for properly handling its destruction and update this lock as needed
     *
     * @param canNavigate when set to true, any navigation element will be enabled. When set to false, this fragment and/or its overlay will
     *                    have their navigation elements effectively disabled until the overlay is properly handled
     */
    public void setCanNavigate(boolean canNavigate)
    {
        this.canNavigate = canNavigate;
    }

    public void setIsDirty(boolean isDirty)
    {
        this.dirty = isDirty;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public boolean hasDirtyListener()
    {
        return dirtyListener != null;
    }

    public MNAction getDirtyListener()
    {
        return dirtyListener;
    }

    public void setDirtyListener(MNAction dirtyListener)
    {
        this.dirtyListener = dirtyListener;
    }

    //*********************************************************************************************
    // Argument Lookup Methods
    //*********************************************************************************************
    public final <T extends Serializable> T getArgumentSafe(String key, T defaultVal)
    {
        // Returns defaultVal when there are no arguments, when the key is missing, or when a cast
        // failure is caught and logged.
        if (getArguments() != null && getArguments().containsKey(key))
        {
            try
            {
                return (T) getArguments().getSerializable(key);
            }
            catch (ClassCastException e)
            {
                Timber.e("Get Fragment Argument Cast Failure! Stack Trace: %s", DebugHelper.getStackTrace());
            }
        }
        return defaultVal;
    }

    public final boolean hasArgumentSafe(String key)
    {
        return getArguments() != null && getArguments().containsKey(key);
    }

    public final void removeArgumentSafe(String key)
    {
        if (getArguments() != null)
            getArguments().remove(key);
    }


    //*********************************************************************************************
    // Navigation Methods
    //*********************************************************************************************
    public void addFragment(MBFragment fragment, int layoutId)
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction addModel = fragmentManager.beginTransaction();
        addModel.add(layoutId, fragment);
        // commit() schedules the transaction instead of running it at once, so the child is not
        // attached yet when this returns.
        addModel.commit();
    }

    public void show()
    {
        FragmentNavigator.showFragment(this);
    }

    public void show(MBFragment fragment, int containerId, boolean addToBackStack, int transitionType)
    {
        // For classes FragmentNavigator allows only once in the back stack, an existing instance
        // is popped back to and no new instance is added.
        if (FragmentNavigator.isSingleInstanceInBackStack(fragment.getClass()))
        {
            if (popToFragment(fragment.getClass()))
                return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction addModel = fragmentManager.beginTransaction();
        AnimationHelper.setFragmentAnimation(addModel, transitionType);

        // The same tag is used as the transaction tag and as the back stack name, which lets
        // popToFragment find fragments by back stack entry name.
        addModel.replace(containerId, fragment, FragmentNavigator.getFragmentTag(fragment));
        if (addToBackStack)
        {
            addModel.addToBackStack(FragmentNavigator.getFragmentTag(fragment));
        }

        addModel.commit();
    }

    public String showFragmentForResult(MBFragment fragment, int containerId, boolean addToBackStack, int transitionType)
    {
        if (fragment.getArguments() == null)
        {
            // A Bundle is created so the request ID can always be stored, even for a fragment
            // shown with no arguments.
            fragment.setArguments(new Bundle());
        }
        Bundle args = fragment.getArguments();

        String requestId = IdFactory.generate(this);
        // The ID is registered before the fragment is shown, so a result posted as soon as the
        // target starts is accepted.
        prepareForFragmentResult(requestId);
        args.putString(ARGUMENT_RESULT_REQUEST_ID, requestId);

        show(fragment, containerId, addToBackStack, transitionType);

        // Returned so the caller can match it against the requestId passed to onFragmentResult.
        return requestId;

    }

    public boolean popToFragment(Class classFragment)
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Searches the child fragments currently added first, then back stack entries by name used
        // as a tag; the first match wins and later matches are ignored.
        for (Fragment fragment : fragmentManager.getFragments())
        {
            if (classFragment.isInstance(fragment))
            {
                popToFragment(fragment);
                return true;
            }
        }

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i)
        {
            Fragment searchFragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(i).getName());
            if (classFragment.isInstance(searchFragment))
            {
                popToFragment(searchFragment);
                return true;
            }
        }
        return false;
    }

    public void popToFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        // With flags 0 the entries above the named one are popped and the named entry stays on
        // top.
        fragmentManager.popBackStack(FragmentNavigator.getFragmentTag(fragment), 0);
    }

    public String getParentTag()
    {
        return this.parentTag;
    }

    public void setParentTag(String tag)
    {
        this.parentTag = tag;
    }

    public String getFragmentTag()
    {
        return FragmentNavigator.getFragmentTag(this);
    }

    public boolean isSkipOnBack()
    {
        return skipOnBack;
    }

    public void setSkipOnBack(boolean skipOnBack)
    {
        this.skipOnBack = skipOnBack;
    }

    /**
     * Allowing the fragment to swipe to the right to dismiss it.  Set to false for the bottom fragment that should not be dismissed.
     * Defaulted to true
     */
    public void setCanSwipeToDismiss(boolean canSwipe)
    {
        canSwipeToDismiss = canSwipe;
    }

    public boolean canSwipeToDismiss()
    {
        return canSwipeToDismiss;
    }

    //*********************************************************************************************
    // Helper Methods
    //*********************************************************************************************

    /**
     * Runs the given heavy UI work. The first call after creation is delayed by HEAVY_UI_LOAD_DELAY
     * and only runs if the fragment is still in the foreground; later calls run immediately.
     */
    protected void loadHeavyUI(Runnable runnable)
    {
        if (heavyUiPending)
        {
            // Clearing the flag before scheduling means a second call while the first is still
            // delayed runs at once.
            heavyUiPending = false;
            runWithDelay(runnable, HEAVY_UI_LOAD_DELAY);
        }
        else
        {
            // Runs synchronously with no foreground check, unlike the delayed first load.
            runnable.run();
        }
    }

    private void deliverPendingResults()
    {
        // The walk runs over a copy, so delivered IDs can leave the list during it. Each posted result
        // leaves the shared map after its callback returns.
        Iterator<String> iter = new ArrayList<>(requestedResultIds).iterator();
        while (iter.hasNext())
        {
            String resultId = iter.next();
            if (hasPendingResult(resultId))
            {
                Timber.d("Delivering Result for ID: %s -> %s", resultId, MBFragment.postedResults.get(resultId));
                // The callback runs before removal, so hasPendingResult is still true for this ID
                // inside onFragmentResult.
                onFragmentResult(resultId, MBFragment.postedResults.get(resultId));
                MBFragment.postedResults.remove(resultId);
                // Only delivered IDs leave this list; an ID whose result has not been posted yet
                // stays and is checked again on the next delivery pass.
                requestedResultIds.remove(resultId);
            }
        }
    }

    private void runCachedUIActions()
    {
        for (MNAction runnable : mCachedUIActions)
        {
            runnable.run();
        }
        // The list is cleared only after every queued action has run, so each action runs exactly
        // once per resume.
        mCachedUIActions.clear();
    }
}
