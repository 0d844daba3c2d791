/*
 * Debounces link previews: each beginResolveLink call cancels pending work on the fragment and
 * schedules one resolve of the newest link 1000 ms later. The scheduled task reports loading, asks
 * NetworkPresenter to resolve the link, and on either outcome clears the processing flag and the
 * loading state before calling the matching callback. Any of the callbacks may be null.
 */
package com.syrino.android.presenters.utils;

import com.syrino.android.models.json.data.EmbeddedLinkData;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.fragments.MBFragment;

public class LinkResolver
{
    private final MBFragment fragment;
    private final Runnable resolveTask;

    private String link;
    private boolean processing = false;

    public LinkResolver(MBFragment fragment,
                        MNConsumer<Boolean> isLoadingCallback,
                        MNBiConsumer<String, EmbeddedLinkData> onSuccessCallback,
                        MNConsumer<String> onFailureCallback)
    {
        this.fragment = fragment;
        // Built once, so the same Runnable is scheduled each time; the link field is read when the
        // task runs, not when it is scheduled.
        this.resolveTask = () -> performResolve(isLoadingCallback, onSuccessCallback, onFailureCallback);
    }

    private void performResolve(MNConsumer<Boolean> isLoadingCallback,
                                MNBiConsumer<String, EmbeddedLinkData> onSuccessCallback,
                                MNConsumer<String> onFailureCallback)
    {
        if (isLoadingCallback != null)
        {
            isLoadingCallback.accept(true);
        }

        NetworkPresenter.resolveEmbeddedLink(fragment, link,
            (url, data) -> onResolveSuccess(isLoadingCallback, onSuccessCallback, url, data),
            (url, errorData) -> onResolveFailure(isLoadingCallback, onFailureCallback, url, errorData));
    }

    private void onResolveSuccess(MNConsumer<Boolean> isLoadingCallback, MNBiConsumer<String, EmbeddedLinkData> onSuccessCallback, String link, EmbeddedLinkData data)
    {
        processing = false;

        if (isLoadingCallback != null)
        {
            isLoadingCallback.accept(false);
        }
        if (onSuccessCallback != null)
        {
            onSuccessCallback.accept(link, data);
        }
    }

    /**
     * The error detail is dropped; the failure callback only receives the link.
     */
    private void onResolveFailure(MNConsumer<Boolean> isLoadingCallback, MNConsumer<String> onFailureCallback, String link, CommandError errorData)
    {
        processing = false;

        if (isLoadingCallback != null)
        {
            isLoadingCallback.accept(false);
        }
        if (onFailureCallback != null)
        {
            onFailureCallback.accept(link);
        }
    }

    public void beginResolveLink(String link)
    {
        if(resolveTask != null)
        {
            // Clears every pending runnable on the fragment, not only this resolver's task, so a
            // newer call cancels the earlier one. Example: calls with "a" at 0 ms and "ab" at 400
            // ms resolve only "ab", at 1400 ms.
            fragment.removeAllRunnable();
        }

        this.link = link;
        // Stays true from scheduling until a response arrives, including the delay before the
        // request starts.
        this.processing = true;
        fragment.runWithDelay(resolveTask, 1000L);
    }

    public boolean isProcessing()
    {
        return processing;
    }
}
