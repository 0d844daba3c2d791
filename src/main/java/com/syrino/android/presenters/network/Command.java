/*
 * Holds one network request: its source Observable, its success and error consumers, a priority
 * and an optional retry rule, and hands them to CommandExecutor for asynchronous execution. send
 * stores everything before executing, so resend can later replay the same source and consumers.
 * sendWithRetry adds an alternate source and the HTTP status that triggers it. When a request
 * fails, the executor reads the priority, retry state and stored consumers back through the
 * getters and shouldRetry.
 */
package com.syrino.android.presenters.network;

import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.utils.SubscriptionHandler;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class Command<T>
{
    private Observable<T>               source;
    /**
     * Observable the executor sends in place of source when shouldRetry accepts the failure
     * status.
     */
    private Observable<T>               retrySource;
    private MNConsumer<? super T>       onSuccess;
    private MNConsumer<CommandError>    onError;

    /**
     * Weak so a pending command does not keep the handler alive; once the handler is collected,
     * resend refuses to run.
     */
    private WeakReference<SubscriptionHandler> subscriptionHandlerRef;

    /**
     * Defaults to 2 through the no-argument constructor; the executor treats 3 as a request to
     * skip retries and status handling.
     */
    private int     priority;
    private int     retryLimit = 1;
    private int     retryCount = 0;

    /**
     * Null disables retrying; only sendWithRetry sets it.
     */
    private Integer retryStatus = null;

    public Command()
    {
        this(2);
    }

    public Command(int priority)
    {
        this.priority = priority;
    }

    /**
     * The null check guards the unboxing of retryStatus for the comparison. With the defaults,
     * limit 1 and count 0 give true for a matching status; after one markRetry, count 1 gives
     * false.
     */
    public boolean shouldRetry(int status)
    {
        return retryStatus != null &&
               retryStatus == status &&
               retryCount < retryLimit;
    }

    public void setRetryLimit(int retryLimit)
    {
        this.retryLimit = retryLimit;
    }

    public void markRetry()
    {
        retryCount++;
    }

    public void send(SubscriptionHandler subscriptionHandler,
                     Observable<T> source,
                     MNConsumer<? super T> onSuccess,
                     MNConsumer<CommandError> onError)
    {
        // Stored before executing so resend can replay the same request with the same consumers.
        this.subscriptionHandlerRef = new WeakReference<>(subscriptionHandler);
        this.source                 = source;
        this.onSuccess              = onSuccess;
        this.onError                = onError;

        CommandExecutor.asyncExecute(subscriptionHandler, this, onSuccess, onError);
    }

    public void sendWithRetry(SubscriptionHandler subscriptionHandler,
                              Observable<T>       source,
                              MNConsumer<? super T>           onSuccess,
                              MNConsumer<CommandError>        onError,
                              Observable<T>       retrySource,
                              int                 retryStatus)
    {
        // Set before send so the retry rule is already in place when a failure reaches the
        // executor.
        this.retrySource = retrySource;
        this.retryStatus = retryStatus;

        send(subscriptionHandler, source, onSuccess, onError);
    }

    public boolean resend()
    {
        // Returns false without executing when the handler has been collected or send was never
        // called.
        if (this.subscriptionHandlerRef == null ||
            this.subscriptionHandlerRef.get() == null)
        {
            Timber.e("Subscription Handler has expired when trying to resend command.");
            return false;
        }

        if (this.source == null)
        {
            Timber.e("Source Observable has expired when trying to resend command.");
            return false;
        }

        CommandExecutor.asyncExecute(subscriptionHandlerRef.get(), this, this.onSuccess, this.onError);
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getters and Setters
    ///////////////////////////////////////////////////////////////////////////

    public Observable<T>            getSource()         { return this.source; }
    public Observable<T>            getRetrySource()    { return this.retrySource; }
    public int                      getPriority()       { return this.priority; }
    public MNConsumer<? super T>    getOnSuccess()      { return this.onSuccess; }
    public MNConsumer<CommandError> getOnError()        { return this.onError; }
}
