/*
 * Sends this device's FCM token to the backend and keeps a shared-preference flag recording
 * whether that succeeded. Every path starts with fetchInstanceId, which asks Firebase for the
 * instance id result asynchronously and routes it to a success or a failure consumer. Handling an
 * intent fetches the token, sends it and subscribes to the topics in TOPICS. The static
 * updateFCMInstallation overloads let other code send the token with its own callbacks. The static
 * tokenUpdateInProgress flag is shared by all callers, lets one backend request run at a time, and
 * is cleared by whichever result handler runs.
 */
package com.syrino.android.contexts.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syrino.android.models.configs.SharedPrefsConfig;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.presenters.utils.RxUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class RegistrationIntentService extends IntentService
{
    public static final String DEVICE_TOKEN_MAP_KEY = "device_token";

    /**
     * Topic names subscribed each time the service handles an intent.
     */
    private static final String[] TOPICS = {"global"};
    /**
     * True from the moment a backend request is issued until its success or error handler runs; it
     * is static so service instances and static callers share it.
     */
    private static AtomicBoolean tokenUpdateInProgress = new AtomicBoolean(false);

    public RegistrationIntentService()
    {
        super(RegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the IntentService worker thread, but the Firebase listeners attached without an
        // executor run later on the main thread, after this method may have returned.
        fetchInstanceId(this::handleTokenResult, RegistrationIntentService::handleTokenError);
    }

    private void handleTokenResult(@NonNull InstanceIdResult result)
    {
        String token = result.getToken();
        Timber.d("FCM Registration Token: %s", token);

        RegistrationIntentService.updateFCMInstallation(token, RxUtil.getEmptyConsumer(), RxUtil.getEmptyConsumer());
        // Subscribing does not wait for the backend request, so it happens whether the upload
        // later succeeds, fails or is skipped.
        subscribeToTopics();
    }

    private static void handleTokenError(@NonNull Exception e)
    {
        Timber.d("Failed to complete token refresh: %s", e.getMessage());

        // After a fetch failure the sent flag reads false until a later upload succeeds.
        SharedPrefUtil.putBoolean(SharedPrefsConfig.getSentFCMTokenKey(), false);
    }

    /**
     * Fetches the current token first, then sends it through the token overload; a fetch failure
     * reaches failure as a generic CommandError instead of the raw exception.
     */
    public static void updateFCMInstallation(MNConsumer<Object> success, MNConsumer<CommandError> failure)
    {
        fetchInstanceId(result -> forwardTokenUpdate(success, failure, result),
                        ex -> reportUpdateError(failure, ex));
    }

    private static void forwardTokenUpdate(MNConsumer<Object> success,
                                           MNConsumer<CommandError> failure,
                                           @NonNull InstanceIdResult result)
    {
        String token = result.getToken();

        updateFCMInstallation(token, success, failure);
    }

    private static void reportUpdateError(MNConsumer<CommandError> failure, @NonNull Exception ex)
    {
        Timber.e(ex);

        SharedPrefUtil.putBoolean(SharedPrefsConfig.getSentFCMTokenKey(), false);
        failure.accept(CommandError.genericError(2));
    }

    public static void updateFCMInstallation(String token, MNConsumer<Object> success, MNConsumer<CommandError> failure)
    {
        // If an upload is already running the call returns at once, and neither success nor
        // failure is invoked for this call.
        if (!tokenUpdateInProgress.get())
        {
            tokenUpdateInProgress.set(true);

            // The request goes out only after AppManager has been initialized whenever
            // hasAppToken() reports no token.
            if (!AppManager.getInstance().hasAppToken())
            {
                AppManager.getInstance().initialize();
            }

            // Sends DEVICE_TOKEN_MAP_KEY paired with the token; each result path clears the
            // in-progress flag.
            NetworkPresenter.updateInstallation(null,
                                                HackUtil.createMap(DEVICE_TOKEN_MAP_KEY, token),
                                                result -> onInstallationUpdated(token, success, result),
                                                error -> onInstallationFailed(failure, error));
        }
    }

    private static void onInstallationUpdated(String token,
                                              MNConsumer<Object> success,
                                              Object result)
    {
        // The flag is cleared before the callbacks run, so a consumer can start another update
        // from inside success or failure.
        tokenUpdateInProgress.set(false);

        // The token is stored and marked as sent before the caller's success consumer sees the
        // result.
        AppConfigHelper.setDeviceToken(token);
        markTokenSent();
        success.accept(result);
    }

    private static void onInstallationFailed(MNConsumer<CommandError> failure, CommandError error)
    {
        tokenUpdateInProgress.set(false);

        markTokenNotSent(error);
        failure.accept(error);
    }

    private static void fetchInstanceId(@NonNull MNConsumer<InstanceIdResult> success,
                                        @NonNull MNConsumer<Exception> failure)
    {
        try
        {
            FirebaseInstanceId.getInstance()
                    .getInstanceId()
                    .addOnSuccessListener(result -> deliverTokenResult(success, result))
                    .addOnFailureListener(ex -> deliverError(failure, ex));
        }
        catch (NullPointerException ex)
        {
            // A NullPointerException thrown while getting the Firebase instance or its task is
            // reported through failure, like an asynchronous error, instead of escaping to the
            // caller.
            failure.accept(ex);
        }
    }

    private static void deliverTokenResult(@NonNull MNConsumer<InstanceIdResult> success,
                                           @NonNull InstanceIdResult result)
    {
        success.accept(result);
    }

    private static void deliverError(@NonNull MNConsumer<Exception> failure,
                                     @NonNull Exception error)
    {
        failure.accept(error);
    }

    private static void markTokenSent()
    {
        // Same preference key that handleTokenError, reportUpdateError and markTokenNotSent set to
        // false.
        SharedPrefUtil.putBoolean(SharedPrefsConfig.getSentFCMTokenKey(), true);
    }

    private static void markTokenNotSent(CommandError error)
    {
        Timber.w(error);

        SharedPrefUtil.putBoolean(SharedPrefsConfig.getSentFCMTokenKey(), false);
    }

    /**
     * Subscribe to any FCM topics of interest, as defined by the TOPICS constant.
     */
    private void subscribeToTopics()
    {
        for (String topic : TOPICS)
        {
            // The task returned by subscribeToTopic is not observed, so subscription failures are
            // not reported.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }
}
