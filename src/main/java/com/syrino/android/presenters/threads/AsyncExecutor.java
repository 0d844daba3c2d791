/*
 * Runs work off the main thread on a shared, bounded thread pool and hands each result or error
 * back on the Android main thread. Both execute overloads end in the generic one. That overload
 * binds the Observable to the handler's lifecycle, subscribes on the pool and observes on the main
 * thread. Before a consumer runs, deliverNext or deliverError drops the call when a non-null
 * handler reports that its view is unavailable.
 */
package com.syrino.android.presenters.threads;

import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.presenters.utils.SubscriptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * The AsyncExecutor is a wrapper around Rx Java threading.
 * <p>
 * It gives a threadpool and deliverer
 */
public class AsyncExecutor
{
    private static final int                            MAX_RUNNING_THREADS = 128;
    private static final int                            MAX_QUEUED_THREADS  = 10;
    private static final int                            CORE_POOL_SIZE      = 5;
    private static final long                           KEEP_ALIVE_TIME     = 1;
    private static final TimeUnit                       KEEP_ALIVE_UNIT     = TimeUnit.SECONDS;
    /**
     * The queue holds at most 10 waiting tasks. ThreadPoolExecutor fills the 5 core threads first,
     * then this queue, and only then adds threads up to 128. Threads beyond the core end after 1
     * idle second. With 128 threads busy and 10 tasks waiting, the default policy rejects a new
     * task with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable>        workQueue           = new LinkedBlockingQueue<>(MAX_QUEUED_THREADS);
    private static final ThreadFactory                  threadFactory       = new ThreadFactory() {
                                                                                private final AtomicInteger threadCounter = new AtomicInteger(0);

                                                                                @Override
                                                                                public Thread newThread(Runnable r) {
                                                                                    // One counter serves every thread the pool creates,
                                                                                    // so names run "Mighty #1", "Mighty #2" and onward,
                                                                                    // and numbers are not reused after idle threads end.
                                                                                    return new Thread(r, "Mighty #" + threadCounter.incrementAndGet());
                                                                                }
                                                                            };
    private static Executor                             executor            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_RUNNING_THREADS, KEEP_ALIVE_TIME, KEEP_ALIVE_UNIT, workQueue, threadFactory);

    public static void execute(SubscriptionHandler handler, MNAction action)
    {
        // Wrapping the action in an Observable sends it down the same lifecycle-bound,
        // pool-then-main-thread path as any other work, with RxUtil's empty consumers in place of
        // result handlers.
        execute(handler, Observable.create(e -> runAction(action, e)), RxUtil.getEmptyConsumer(), RxUtil.getEmptyConsumer());
    }


    private static void runAction(MNAction action, ObservableEmitter emitter)
    {
        action.run();
        // Emits one placeholder object so subscribers see that the action finished; if run throws,
        // Observable.create routes the exception to the error path instead.
        emitter.onNext(new Object());
    }



    public static <T> void execute(SubscriptionHandler handler, Observable<T> observable, MNConsumer<? super T> onNext, MNConsumer<Throwable> onError)
    {
        observable
                .compose(RxUtil.bindToLifecycle(handler))
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> deliverNext(handler, onNext, o), e -> deliverError(handler, onError, e));
    }


    private static void deliverNext(SubscriptionHandler handler, MNConsumer onNext, Object o)
    {
        // A null handler skips the lifecycle check, so the consumer runs; a handler whose view is
        // unavailable suppresses it.
        if (handler != null && !handler.isViewAvailable())
        {
            Timber.d("cancel onNext for handler: %s", handler.getClass().getSimpleName());
        }
        else
        {
            onNext.accept(o);
        }
    }


    private static void deliverError(SubscriptionHandler handler, MNConsumer onError, Throwable e)
    {
        if (handler != null && !handler.isViewAvailable())
        {
            Timber.d("cancel onError for handler: %s", handler.getClass().getSimpleName());
        }
        else
        {
            onError.accept(e);
        }
    }
}
