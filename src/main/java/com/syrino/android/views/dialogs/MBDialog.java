/*
 * Base dialog fragment that republishes its lifecycle callbacks on a BehaviorSubject so Rx streams
 * can be bound to it, and that hosts a stack of child fragments in R.id.container. A back key
 * release and a plain dismiss() both go through handleBackAction. That method lets the current
 * child react through OnFragmentBackListener.onBack, then runs the pending step whether the
 * callback succeeds or fails. Back navigation pops to a parent tag, pops the child back stack, or
 * dismisses once at most one entry remains. On dismissal every registered listener gets the
 * current return intent before the framework dismissal runs.
 */
package com.syrino.android.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Unbinder;

import com.syrino.android.R;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.utils.DebugHelper;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNTriConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.SubscriptionHandler;
import com.syrino.android.views.callbacks.OnDialogDismissListener;
import com.syrino.android.views.callbacks.OnFragmentBackListener;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.MBFragment;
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
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class MBDialog
        extends DialogFragment
        implements SubscriptionHandler, LifecycleProvider<FragmentEvent>
{
    /**
     * Created on the thread that builds the dialog. runWithDelay posts here, and onStop clears
     * every pending message, so delayed work does not outlive a stop.
     */
    protected Handler        mHandler      = new Handler();
    /**
     * When false, onBackPressed ignores the back key completely.
     */
    protected              boolean   mEnableBackButton   = true;
    protected              Unbinder  mUnbinder;
    /**
     * Passed to each dismiss listener. It starts as an empty Intent, so listeners get a non-null
     * value unless setReturnIntent is given null.
     */
    private                Intent    mReturnIntent       = new Intent();
    /**
     * Built on the first onResume and kept for later resumes.
     */
    private                FragmentModel mFragmentModel;
    /**
     * Guarded by synchronizing on the list itself in addOnDismissListener and onDismiss. Nothing
     * here removes listeners.
     */
    private final          List<OnDialogDismissListener> mListeners = new ArrayList<>();
    /**
     * True from onResume until onStop. runIfForeground reads it to decide whether delayed work
     * still runs.
     */
    private                boolean                       mIsForeground = false;
    /**
     * When false, dismissDialog returns at once. This blocks both the plain and the forced
     * dismissal paths, so back navigation can no longer close the dialog.
     */
    private                boolean                       mEnableDismiss = true;

    /**
     * Optional. It is called with the request code, result code and data after the framework's
     * onActivityResult.
     */
    private MNTriConsumer<Integer, Integer, Intent> mActivityResultHandler;

    /**
     * Keeps the latest lifecycle event and replays it to late subscribers. bindToLifecycle uses
     * that replay to choose the matching end event.
     */
    private final BehaviorSubject<FragmentEvent> mLifecycleSubject = BehaviorSubject.create();

    // *****************************************************************************
    // LIFECYCLE
    // *****************************************************************************

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Key events go to the dialog window, not the hosting activity, so the back key has to be
        // caught here.
        dialog.setOnKeyListener(this::handleKeyEvent);

        return dialog;
    }

    private boolean handleKeyEvent(DialogInterface di, int keyCode, KeyEvent event) {
        // Only the key-up of BACK is handled, so onBackPressed runs once per press. Returning true
        // keeps the dialog's default back handling, which would cancel it, from running; the
        // key-down returns false.
        if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
            return true;
        }

        return false;
    }

    @NonNull
    @Override
    @CheckResult
    public final Observable<FragmentEvent> lifecycle()
    {
        // hide() exposes the subject as a plain Observable, so callers cannot push events into it.
        return mLifecycleSubject.hide();
    }

    @NonNull
    @Override
    @CheckResult
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event)
    {
        // The bound stream completes when the given event is emitted on the subject.
        return RxLifecycle.bindUntilEvent(mLifecycleSubject, event);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    public final <T> LifecycleTransformer<T> bindToLifecycle()
    {
        // The end event follows from the last emitted event. For example, a subscription made
        // after RESUME ends at PAUSE, and one made after CREATE ends at DESTROY.
        return RxLifecycleAndroid.bindFragment(mLifecycleSubject);
    }

    @CallSuper
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Emitted after super, so subscribers see an attached fragment.
        mLifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mLifecycleSubject.onNext(FragmentEvent.CREATE);

        // Set in onCreate because onCreateDialog, which runs later, reads the style when it builds
        // the window.
        setStyle(STYLE_NORMAL, R.style.TranslucentDialog);
    }

    @CallSuper
    @Override public void onResume()
    {
        super.onResume();
        Timber.d("%s Resumed", FragmentNavigator.getFragmentTag(this));
        // Run Lifecycle Subject After super.onResume
        mLifecycleSubject.onNext(FragmentEvent.RESUME);
        // Set after RESUME is emitted. Delayed runnables posted from here on are allowed to run.
        mIsForeground = true;

        // Ensure we don't replace the model if it already exists
        if (mFragmentModel == null)
        {
            // Built only once. Subclasses choose the model by overriding onCreateFragmentModel,
            // and it survives pause and resume cycles.
            mFragmentModel = onCreateFragmentModel();
        }
    }

    @CallSuper
    @Override
    public void onPause()
    {
        // Emitted before super, so streams bound to end at PAUSE stop while the fragment is still
        // resumed.
        mLifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @CallSuper
    @Override
    public void onStop()
    {
        Timber.d("%s Stopped", FragmentNavigator.getFragmentTag(this));
        // Run Lifecycle Subject before super.onStop
        mLifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();

        // The flag and the handler queue are cleared together. Work posted through runWithDelay
        // therefore neither runs nor stays queued after a stop.
        mIsForeground = false;
        // remove any posted callbacks
        mHandler.removeCallbacksAndMessages(null);
    }

    @CallSuper
    @Override
    public void onDestroyView()
    {
        // Run Lifecycle Subject Before super.onDestroyView
        mLifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
        // Subclasses set mUnbinder when they bind their views. Unbinding clears the bound fields,
        // and nulling it makes isViewAvailable return false.
        if (mUnbinder != null)
        {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @CallSuper
    @Override
    public void onDestroy()
    {
        // Run Lifecycle Subject Before super.onDestroy
        mLifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @CallSuper
    @Override
    public void onDetach()
    {
        // Run Lifecycle Subject Before super.onDetach
        mLifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public boolean isViewAvailable()
    {
        // A view counts as available only from the time a subclass binds its views until
        // onDestroyView.
        return mUnbinder != null;
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Listeners run before super.onDismiss and all receive the same intent instance, whatever
        // was last set through setReturnIntent.
        synchronized(mListeners)
        {
            for(OnDialogDismissListener listener : mListeners)
            {
                listener.onDismiss(mReturnIntent);
            }
        }

        super.onDismiss(dialog);
    }

    @Override
    public void dismiss()
    {
        // Passes false, so dismissal first goes through handleBackAction. The current child's
        // onBack therefore runs before the dialog closes.
        dismissDialog(false);
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // A null manager is logged and the dialog is not shown, instead of throwing.
        if(manager != null)
        {
            try
            {
                super.show(manager, tag);
            }
            catch(IllegalStateException ex)
            {
                // The framework throws IllegalStateException when a transaction is committed at
                // the wrong time, such as after state is saved. It is logged here and the dialog
                // simply does not appear.
                Timber.e("Could not show the dialog: %s", ex.getMessage());
            }
        }
        else
        {
            Timber.d("Couldn't show dialog because manager is null");
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag)
    {
        try
        {
            return super.show(transaction, tag);
        }
        catch(IllegalStateException ex)
        {
            Timber.e("Could not show the dialog: %s", ex.getMessage());
        }

        // Returned only when showing failed, in place of a back stack id.
        return -1;
    }

    public void show(FragmentManager manager)
    {
        // Uses the same tag scheme as the child fragments, from FragmentNavigator.getFragmentTag.
        show(manager, FragmentNavigator.getFragmentTag(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (mActivityResultHandler != null)
        {
            mActivityResultHandler.accept(requestCode, resultCode, data);
        }
    }

    protected FragmentModel onCreateFragmentModel()
    {
        // Default model. onResume calls this once, and subclasses override it to supply their own
        // model.
        return new FragmentModel(this);
    }

    public FragmentModel getFragmentModel()
    {
        return mFragmentModel;
    }

    public void setReturnIntent(Intent returnIntent) {
        // The whole intent is replaced, not merged. Listeners see whichever intent is set at the
        // moment of dismissal.
        mReturnIntent = returnIntent;
    }

    public void addOnDismissListener(OnDialogDismissListener listener)
    {
        synchronized(mListeners)
        {
            mListeners.add(listener);
        }
    }

    public void runWithDelay(Runnable run, int delayMillis)
    {
        // The delay is in milliseconds. When it fires, the runnable runs only if the dialog is
        // still in the foreground.
        mHandler.postDelayed(() -> runIfForeground(run), delayMillis);
    }

    /**
     * Allows a dialog to be notified of the result when calling startActivityForResult.
     */
    public MBDialog setActivityResultHandler(@Nullable MNTriConsumer<Integer, Integer, Intent> runnable)
    {
        mActivityResultHandler = runnable;
        return this;
    }

    public boolean hasArgumentSafe(String key)
    {
        return (getArguments() != null && getArguments().containsKey(key));
    }

    public <T extends Serializable> T getArgumentSafe(String key, T defaultValue)
    {
        T value = defaultValue;

        // A missing argument bundle or missing key returns defaultValue. For example,
        // getArgumentSafe("url", "") with no "url" entry returns "".
        if(getArguments() != null && getArguments().containsKey(key))
        {
            try
            {
                value = (T)getArguments().getSerializable(key);
            }
            catch(ClassCastException ex)
            {
                Timber.e("Get Fragment Argument Cast Failure! Stack Trace: %s", DebugHelper.getStackTrace());
            }
        }

        return value;
    }

    // *****************************************************************************
    // NAVIGATION
    // *****************************************************************************

    private void runIfForeground(Runnable run)
    {
        // A null runnable is ignored.
        if (mIsForeground && run != null)
        {
            run.run();
        }
    }

    public void pushFragment(MBFragment fragment, boolean shouldAddToBackStack, int animation)
    {
        pushFragment(fragment, shouldAddToBackStack, animation, false);
    }

    public void pushFragment(MBFragment fragment, boolean shouldAddToBackStack, int animation, boolean skipOnBack)
    {
        // Uses the child manager, so pushed fragments live inside this dialog's R.id.container and
        // not in the activity.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        AnimationHelper.setFragmentAnimation(transaction, animation);
        Timber.d("Pushing New Fragment");
        // replace removes whatever fragment currently fills the container.
        transaction.replace(R.id.container, fragment, FragmentNavigator.getFragmentTag(fragment));
        if (shouldAddToBackStack)
        {
            Timber.d("Adding Fragment to Back Stack");
            // The entry is named after the fragment tag, so popToFragment(tag) can find it later.
            transaction.addToBackStack(FragmentNavigator.getFragmentTag(fragment));
        }

        // Must be set before the transaction is committed.
        fragment.setSkipOnBack(skipOnBack);

        // Called before commit, so this still returns the fragment being replaced. Example:
        // current A (normal), push B with skipOnBack true, and B's parent becomes A. Push C while
        // B is current, and C inherits A from B, so back from C returns to A past B. Two normal
        // fragments get no parent tag.
        if (getCurrentFragment() != null)
        {
            if (skipOnBack && !getCurrentFragment().isSkipOnBack())
            {
                fragment.setParentTag(getCurrentFragment().getFragmentTag());
            }
            else if (getCurrentFragment().isSkipOnBack())
            {
                fragment.setParentTag(getCurrentFragment().getParentTag());
            }
        }

        // commit is asynchronous, so the new fragment is not current until the transaction
        // executes.
        transaction.commit();
    }

    /**
     * The entry point for back operations.
     */
    public void popFragment()
    {
        // Runs the current child's onBack listener, if any, before popping or dismissing.
        handleBackAction(this::popFragmentInternal);
    }

    /**
     * The target handler for the original popFragment action.
     */
    private void popFragmentInternal()
    {
        popBackStackOrDismiss();
    }

    public boolean popToFragment(String tag)
    {
        Timber.v("Popping to Fragment %s", tag);
        // With flags 0 this pops everything above the entry named tag and keeps that entry. It
        // returns false if no entry has that name.
        return getChildFragmentManager().popBackStackImmediate(tag, 0);
    }

    public boolean popToFragment(Class clazz)
    {
        // Checks fragments in the child manager's order and acts on the first match. The returned
        // value reports that a match was found, not the result of the pop.
        for (Fragment fragment : getChildFragmentManager().getFragments())
        {
            if(clazz.isInstance(fragment))
            {
                popToFragment(FragmentNavigator.getFragmentTag(fragment));
                return true;
            }
        }

        return false;
    }

    public void popToFragment(Fragment fragment)
    {
        popToFragment(FragmentNavigator.getFragmentTag(fragment));
    }

    public MBFragment getCurrentFragment()
    {
        // Returns null while not added, so the child manager is not touched when detached.
        if (!isAdded()) return null;

        return (MBFragment) getChildFragmentManager().findFragmentById(R.id.container);
    }

    public boolean isBackStackEmpty()
    {
        // A dialog that is not added counts as having an empty back stack.
        if (!isAdded()) return true;

        return getChildFragmentManager().getBackStackEntryCount() == 0;
    }

    public void enableBackButton(boolean enable)
    {
        mEnableBackButton = enable;
    }

    public void enableDismiss(boolean enable) {
        mEnableDismiss = enable;
    }

    public boolean isDismissEnabled() {
        return mEnableDismiss;
    }

    public void onBackPressed()
    {
        MBFragment currentFragment = getCurrentFragment();

        // The press is ignored when the back button is disabled or the current child's canNavigate
        // returns false.
        if(!mEnableBackButton || (currentFragment != null && !currentFragment.canNavigate()))
        {
            return;
        }

        // A child with a parent tag pops straight to that parent, without going through
        // handleBackAction or an onBack listener.
        if(currentFragment != null && currentFragment.getParentTag() != null)
        {
            popToFragment(currentFragment.getParentTag());
        }
        else
        {
            popFragment();
        }
    }

    // *****************************************************************************
    // INTERNAL
    // *****************************************************************************

    private void dismissDialog(boolean forceDismissLogic)
    {
        // This check applies to the forced path from popBackStackOrDismiss too.
        if(!mEnableDismiss) {
            return;
        }

        MNAction dismissAction = this::dismissSafely;

        // The forced path skips handleBackAction. It is used by popBackStackOrDismiss, which is
        // already reached through handleBackAction in popFragment, so onBack is not called twice.
        if(forceDismissLogic)
        {
            dismissAction.run();
        }
        else
        {
            handleBackAction(() -> runAction(dismissAction));
        }
    }

    private void dismissSafely()
    {
        try
        {
            // The dialog is marked before the framework dismissal runs.
            if(this instanceof FullScreenContainerDialog)
            {
                FullScreenContainerDialog.markForDismiss();
            }

            // Calls DialogFragment.dismiss directly, bypassing this class's dismiss and any
            // subclass override of it.
            super.dismiss();
        }
        catch(IllegalStateException ex)
        {
            // Dismissing at the wrong time throws IllegalStateException. It is logged here and the
            // dialog stays shown.
            Timber.e("Could not dismiss the dialog: %s", ex.getMessage());
        }
    }

    private static void runAction(MNAction action)
    {
        action.run();
    }

    private void handleBackAction(MNAction doOnBackAction)
    {
        // When the current child implements OnFragmentBackListener, the pending step runs from its
        // callbacks, possibly later. It gets an empty Intent.
        if(getCurrentFragment() instanceof OnFragmentBackListener)
        {
            Timber.d("Handling onBack listener");
            ((OnFragmentBackListener)getCurrentFragment()).onBack(new Intent(),
                    ()-> runOnBackSuccess(doOnBackAction),
                    (error) -> runOnBackFailure(doOnBackAction, error));
        }
        else
        {
            Timber.d("No onBack listener, performing next action");
            // With no listener, or no current child, the step runs immediately.
            doOnBackAction.run();
        }
    }

    private static void runOnBackSuccess(MNAction runIt)
    {
        Timber.d("onBack listener success, performing next action");
        runIt.run();
    }

    private static void runOnBackFailure(MNAction runIt, CommandError error)
    {
        Timber.d("onBack listener success, performing next action anyways");
        // A failed onBack still lets navigation or dismissal go ahead. The error is logged
        // afterwards.
        runIt.run();
        Timber.w(error);
    }

    /**
     * Dismisses when at most one entry is left in the back stack. Otherwise pops to the current
     * fragment's parent tag if it has one, or pops the back stack.
     */
    private void popBackStackOrDismiss()
    {
        FragmentManager manager = getChildFragmentManager();
        // At most one entry left means popping would leave an empty container, so the dialog
        // closes instead. Example: with one entry it dismisses. With three entries and a current
        // child whose parent tag is "A", it pops to A. Otherwise it pops the top entry.
        if(manager.getBackStackEntryCount() <= 1) {
            Timber.d("Back Stack Empty. Attempting Dismiss");
            // Forced, because handleBackAction already ran on the way here through popFragment.
            dismissDialog(true);
        } else if(getCurrentFragment() != null && StringUtils.isNotBlank(getCurrentFragment().getParentTag())) {
            Timber.d("Popping to fragment %s", getCurrentFragment().getParentTag());
            popToFragment(getCurrentFragment().getParentTag());
        } else {
            Timber.d("Popping Container Back Stack");
            // popBackStack is asynchronous, unlike the immediate pop used by popToFragment.
            manager.popBackStack();
        }
    }
}
