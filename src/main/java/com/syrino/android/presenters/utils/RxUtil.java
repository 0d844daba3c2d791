/*
 * Supplies do-nothing callbacks and a back-press action, lifecycle binding for Observables, a
 * scroll-change Observable factory, and emitter calls that are skipped once the subscriber has
 * gone.
 */
package com.syrino.android.presenters.utils;

import android.app.Activity;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.syrino.android.contexts.MBApplication;
import com.syrino.android.contexts.MainActivity;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.binders.OnScrollChangedEvent;
import com.syrino.android.views.binders.OnScrollChangedEventObservable;
import com.syrino.android.views.dialogs.MBDialog;
import com.syrino.android.views.fragments.MBFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Helper methods for RxJava operations
 */
public class RxUtil
{
    public static MNAction getEmptyAction()
    {
        // A no-op for callers that need a non-null action, as the argument-free invite in
        // ExternalServiceHelper does.
        return RxUtil::doNothing;
    }

    private static void doNothing(){}

    public static <T> MNConsumer<T> getEmptyConsumer()
    {
        return RxUtil::ignore;
    }

    private static void ignore(Object ignore){}

    public static boolean isEmptyConsumerOrNull(MNConsumer consumer)
    {
        return consumer == null || getEmptyConsumer().equals(consumer);
    }

    public static MNBiConsumer getEmptyBiConsumer()
    {
        return RxUtil::ignore;
    }

    private static void ignore(Object ignore, Object ignore2){}

    public static MNAction getPressBackAction()
    {
        return RxUtil::navigateBack;
    }

    private static void navigateBack()
    {
        // Delegates to the main activity's own back handling, so the effect depends on the screen
        // currently shown.
        MBApplication.getMainActivity().onBackPressed();
    }

    /**
     * Binds an observable to the lifecycle of the given handler.
     *
     * @param subscriptionHandler is an activity, a dialog or a fragment; null leaves the observable unbound
     */
    public static <T> ObservableTransformer<T, T> bindToLifecycle(SubscriptionHandler subscriptionHandler)
    {
        return source -> composeWithLifecycle(subscriptionHandler, source);
    }

    @NonNull
    private static ObservableSource composeWithLifecycle(SubscriptionHandler subscriptionHandler, Observable source)
    {
        // A null handler leaves the source unbound, so it runs until it completes or is disposed
        // elsewhere.
        if (subscriptionHandler == null)
        {
            return source;
        }
        // An Activity handler must be a MainActivity, and any handler that is neither an Activity
        // nor an MBDialog must be an MBFragment; any other type fails the cast with
        // ClassCastException.
        if (subscriptionHandler instanceof Activity)
        {
            return source.compose(((MainActivity) subscriptionHandler).bindToLifecycle());
        }
        else if (subscriptionHandler instanceof MBDialog)
        {
            return source.compose(((MBDialog) subscriptionHandler).bindToLifecycle());
        }
        else
        {
            return source.compose(((MBFragment) subscriptionHandler).bindToLifecycle());
        }
    }

    public static Observable<OnScrollChangedEvent> scrollChangedEvent(ScrollView view, SubscriptionHandler handler)
    {
        if (view == null)
        {
            // Fails at once, when the Observable is created, rather than later when it is
            // subscribed.
            throw new NullPointerException("view is null when create scrollChangedEvent");
        }
        return new OnScrollChangedEventObservable(view, handler);
    }

    public static <T> void safeOnNext(ObservableEmitter<T> emitter, T value)
    {
        // Values produced after the subscriber has left are dropped without notice.
        if (emitter == null || emitter.isDisposed())
        {
            return;
        }
        emitter.onNext(value);
    }

    public static void safeOnError(ObservableEmitter emitter, Throwable throwable)
    {
        // A disposed emitter would pass the error to RxJava's global error handler, so the call is
        // skipped instead.
        if (emitter == null || emitter.isDisposed())
        {
            return;
        }
        emitter.onError(throwable);
    }
}
