/*
 * Turns a View's ViewTreeObserver scroll-changed callbacks into an RxJava Observable that emits
 * one OnScrollChangedEvent per callback. Each subscriber gets its own ScrollChangedDisposable,
 * which is both the registered listener and the handle that removes it. Events are dropped after
 * disposal and whenever the shared SubscriptionHandler reports the view unavailable.
 */
package com.syrino.android.views.binders;

import android.view.View;
import android.view.ViewTreeObserver;

import com.jakewharton.rxbinding2.internal.Preconditions;
import com.syrino.android.presenters.utils.SubscriptionHandler;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

public class OnScrollChangedEventObservable extends Observable<OnScrollChangedEvent>
{
    private final View view;
    private final SubscriptionHandler subscriptionHandler;

    public OnScrollChangedEventObservable(View view, SubscriptionHandler subscriptionHandler)
    {
        this.view = view;
        this.subscriptionHandler = subscriptionHandler;
    }

    @Override
    protected void subscribeActual(Observer<? super OnScrollChangedEvent> observer)
    {
        // checkMainThread returns false off the main thread, and in that case no listener is ever
        // registered for this observer.
        if (!Preconditions.checkMainThread(observer))
        {
            return;
        }

        ScrollChangedDisposable disposable = new ScrollChangedDisposable(view, observer);

        // The observer receives its disposable before the listener is registered, so it can
        // dispose as soon as callbacks begin.
        observer.onSubscribe(disposable);
        view.getViewTreeObserver().addOnScrollChangedListener(disposable);
    }

    /**
     * MainThreadDisposable makes sure onDispose runs on the main thread, where the
     * ViewTreeObserver listener can be removed.
     */
    private final class ScrollChangedDisposable extends MainThreadDisposable
            implements
            ViewTreeObserver.OnScrollChangedListener
    {
        private final View view;
        private final Observer<? super OnScrollChangedEvent> observer;

        ScrollChangedDisposable(View view, Observer<? super OnScrollChangedEvent> observer)
        {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onScrollChanged()
        {
            // Callbacks after disposal, or while the view is unavailable, are dropped rather than
            // queued for later delivery.
            if (!isDisposed() && subscriptionHandler.isViewAvailable())
            {
                observer.onNext(OnScrollChangedEvent.create());
            }
        }

        @Override
        protected void onDispose()
        {
            if (view != null)
            {
                view.getViewTreeObserver()
                    .removeOnScrollChangedListener(this);
            }
        }
    }
}
