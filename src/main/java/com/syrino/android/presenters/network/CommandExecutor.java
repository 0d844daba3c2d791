/*
 * Builds the shared OkHttp client and Retrofit service, runs Commands, turns their failures into
 * CommandErrors and reacts to specific HTTP statuses. initialize must run before getCommandService
 * or getOkHttpClient return anything but null. asyncExecute subscribes a command's source through
 * AsyncExecutor and sends every failure to handleError, which classifies the Throwable. For HTTP
 * failures, translateHttpError maps the status to an app code and message. handleCommandError then
 * either hands the error to the consumer, resends through the command's retry source, or runs a
 * status handler: sign-in again on 401, subscription recovery on 402, a locked-content dialog on
 * 423 and the maintenance screen on 503.
 */
package com.syrino.android.presenters.network;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.google.gson.GsonBuilder;
import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.MaintenanceMessageData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.threads.AsyncExecutor;
import com.syrino.android.presenters.utils.Log;
import com.syrino.android.presenters.utils.MNHttpLoggingInterceptor;
import com.syrino.android.presenters.utils.SubscriptionHandler;
import com.syrino.android.utils.FlipperHelper;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.MBDialog;
import com.syrino.android.views.dialogs.SignedOutDialog;
import com.syrino.android.views.fragments.bootstrap.NetworkLoadDialog;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.fragments.payment.ExpiredSubscriptionPopup;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.DialogHelper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class CommandExecutor
{
    /**
     * Set by initialize and used only to build commandService here; exposed through
     * getOkHttpClient.
     */
    private static OkHttpClient okHttpClient;
    private static CommandService commandService;
    private static List<Command> commands = new ArrayList<>();

    public static void initialize()
    {
        Timber.d("Initializing Command Executor...");

        // NoContentInterceptor is an application interceptor, so its exception reaches the caller.
        // CustomInterceptor is a network interceptor, so its headers go only on requests that
        // actually hit the network, not on cache hits.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                                                 .addInterceptor(new NoContentInterceptor())
                                                 .addNetworkInterceptor(new CustomInterceptor())
                                                 .readTimeout(30, TimeUnit.SECONDS)
                                                 .connectTimeout(30, TimeUnit.SECONDS)
                                                 .writeTimeout(30, TimeUnit.SECONDS);

        // Debug builds log full request and response bodies and add the FlipperHelper network
        // hook.
        if (Config.isDebug())
        {
            MNHttpLoggingInterceptor logging = new MNHttpLoggingInterceptor(new Log.RetrofitLog());
            logging.level(HttpLoggingInterceptor.Level.BODY);

            FlipperHelper.addNetworkInterceptor(httpClientBuilder);
            httpClientBuilder.addInterceptor(logging);
        }

        try
        {
            // 10 * 1024 * 1024 = 10,485,760 bytes in the app cache directory; if creating the
            // cache throws, the client is built without one.
            int cacheSize = 10 * 1024 * 1024;
            httpClientBuilder.cache(new Cache(MBApplication.getContext().getCacheDir(), cacheSize));
        }
        catch (Exception e)
        {
            Timber.e("Unable to set HTTP Cache: %s", e.getMessage());
        }

        okHttpClient = httpClientBuilder.build();

        // NullOnEmptyConverterFactory is registered before Gson, so Retrofit asks it first and it
        // delegates non-empty bodies on to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                            .client(okHttpClient)
                            .baseUrl(Config.getServerUrl())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(new NullOnEmptyConverterFactory())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

        commandService = retrofit.create(CommandService.class);
    }

    public static  CommandService getCommandService()
    {
        return commandService;
    }

    public static OkHttpClient getOkHttpClient()
    {
        return okHttpClient;
    }

    /**
     * Builds a new client and service on every call, for a base URL other than the configured
     * server. It has none of the main client's interceptors or cache, so a 204 here is not turned
     * into NoContentException and no app headers are added. disableHtmlEscaping stops Gson from
     * escaping characters such as < and > in serialized strings.
     */
    public static DynamicCommandService getDynamicCommandService(String baseUrl, boolean disableHtmlEscaping)
    {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                                                 .readTimeout(30, TimeUnit.SECONDS)
                                                 .connectTimeout(30, TimeUnit.SECONDS)
                                                 .writeTimeout(30, TimeUnit.SECONDS);

        if (Config.isDebug())
        {
            MNHttpLoggingInterceptor logging = new MNHttpLoggingInterceptor(new Log.RetrofitLog());
            logging.level(HttpLoggingInterceptor.Level.BODY);

            httpClientBuilder.addInterceptor(logging);
        }

        GsonBuilder gsonBuilder = new GsonBuilder();

        if (disableHtmlEscaping)
        {
            gsonBuilder.disableHtmlEscaping();
        }

        Retrofit adapter = new Retrofit.Builder()
                            .client(httpClientBuilder.build())
                            .baseUrl(baseUrl)
                            .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();

        return adapter.create(DynamicCommandService.class);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Request Handling
    ///////////////////////////////////////////////////////////////////////////

    public static <T> void asyncExecute(SubscriptionHandler subscriptionHandler,
                                        Command command,
                                        MNConsumer<? super T> nextConsumer,
                                        MNConsumer<CommandError> errorConsumer)
    {
        // Success goes straight to nextConsumer. Every error goes through handleError along with
        // the command and both consumers, so retries and status handlers can reuse them.
        AsyncExecutor.execute(subscriptionHandler,
                              command.getSource(),
                              nextConsumer,
                              error -> handleError(subscriptionHandler, command, nextConsumer, errorConsumer, error));
    }

    private static void handleError(SubscriptionHandler subscriptionHandler,
                                    Command command,
                                    MNConsumer nextConsumer,
                                    MNConsumer errorConsumer,
                                    Throwable error)
    {
        // NoContentException extends IOException, so its branch must stay ahead of the IOException
        // branch, or an empty 204 response would be reported as a connection failure.
        if (error instanceof HttpException)
        {
            Timber.d("Caught HTTP Exception: %s", error.getMessage());
            handleCommandError(translateHttpError(((HttpException) error).response()), subscriptionHandler, command, nextConsumer, errorConsumer);
        }
        else if (error instanceof NoContentException)
        {
            // A 204 counts as success; the consumer gets a placeholder Object because there is no
            // body to convert.
            Timber.d("Caught No Content Exception. Converting to Empty Success Response.");
            MNCallback.safeInvoke(nextConsumer, new Object());
        }
        else if (error instanceof IOException)
        {
            Timber.d("Caught I/O Exception: %s", error.getMessage());
            handleCommandError(CommandError.networkError(), subscriptionHandler, command, nextConsumer, errorConsumer);
        }
        else
        {
            // Any failure that is neither HTTP nor I/O is logged to Crashlytics with its stack
            // trace and reported as the server error, code 11 with status 0, which none of the
            // status cases below match.
            Timber.d("Caught Unknown Exception: %s", error.getMessage());
            Crashlytics.log(Log.getStackTrace(error));
            handleCommandError(CommandError.retrofitError(), subscriptionHandler, command, nextConsumer, errorConsumer);
        }
    }

    /**
     * Priority-3 commands always get the error directly. Otherwise a matching retry status resends
     * through the retry source, and any other failure is routed by its HTTP status. The 402 and
     * 503 branches do not call errorConsumer here: the 402 path may later call the command's
     * stored onError, and the 503 path never does.
     */
    private static <T> void handleCommandError(Throwable error,
                                               SubscriptionHandler subscriptionHandler,
                                               Command command,
                                               MNConsumer<? super T> nextConsumer,
                                               MNConsumer<CommandError> errorConsumer)
    {
        if (error instanceof CommandError)
        {
            CommandError commandError = (CommandError) error;
            Timber.d("Command Error (Code %d): %s", commandError.getCode(), commandError.getMessage());

            if (command.getPriority() == 3)
            {
                // Priority 3 commands skip retries and status handling
                MNCallback.safeInvoke(errorConsumer, commandError);
            }
            else if (command.shouldRetry(commandError.getStatus()))
            {
                // The retry runs as a fresh Command with priority 2 and no retry rule, so if the
                // retry also fails, the failure goes through the status switch instead of retrying
                // again.
                new Command<T>().send(subscriptionHandler, command.getRetrySource(), nextConsumer, errorConsumer);
            }
            else
            {
                switch (commandError.getStatus())
                {
                    case 401:
                        // While onboarding is active, a 401 is handed to the caller instead of
                        // opening the signed-out dialog.
                        if (!OnboardingManager.isActive())
                        {
                            handleExpiredToken(commandError, errorConsumer);
                        }
                        else
                        {
                            Timber.d("Received HTTP %d. Onboarding Active. Bubbling Up.", commandError.getStatus());
                            MNCallback.safeInvoke(errorConsumer, commandError);
                        }
                        break;

                    case 402:
                        handlePaymentRequired(command, commandError, subscriptionHandler);
                        break;

                    case 423:
                        handleLockedResource(subscriptionHandler, commandError, errorConsumer);
                        break;

                    case 503:
                        handleMaintenance(subscriptionHandler);
                        break;

                    default:
                        Timber.d("Received HTTP %d. Bubbling Error Up.", commandError.getStatus());
                        MNCallback.safeInvoke(errorConsumer, commandError);
                        break;
                }
            }
        }
        else
        {
            // Only logged; neither consumer is invoked.
            Timber.w(error, "Non-Command Error Caught");
        }
    }

    private static void handleMaintenance(SubscriptionHandler subscriptionHandler)
    {
        Timber.d("Handling Maintenance Mode Error (HTTP 503)");

        // An empty preference means no message endpoint is set, so the maintenance screen opens
        // without a message.
        String maintenanceUrl = SharedPrefUtil.getString("pref_maintenance_url", "");

        if (!maintenanceUrl.isEmpty())
        {
            // Splits after the last slash: a value a/b/msg gives base a/b/ and route msg. With no
            // slash, lastIndexOf gives -1, so the base is empty and the route is the whole value.
            int lastSlash = maintenanceUrl.lastIndexOf("/") + 1;
            String maintenanceBaseUrl = maintenanceUrl.substring(0, lastSlash);
            String maintenanceRoute = maintenanceUrl.substring(lastSlash);

            MNConsumer<MaintenanceMessageData> onMaintenanceMessage = CommandExecutor::onMaintenanceMessage;

            // Sent as an ordinary priority-2 command on a one-off service. Success and failure
            // both close the loading dialog and open the maintenance screen, with the fetched
            // message or with null.
            new Command<MaintenanceMessageData>().send(subscriptionHandler,
                                                       CommandExecutor.getDynamicCommandService(maintenanceBaseUrl, false)
                                                                      .getMaintenanceMessage(maintenanceRoute),
                                                       onMaintenanceMessage,
                                                       CommandExecutor::onMaintenanceFailure);
        }
        else
        {
            LoadingDialog.close();
            AppManager.getInstance().launchMaintenance(null);
        }
    }

    private static void onMaintenanceMessage(MaintenanceMessageData data)
    {
        LoadingDialog.close();

        Timber.d("Got Maintenance Message: %s", data.message);
        AppManager.getInstance().launchMaintenance(data.message);
    }

    private static void onMaintenanceFailure(Object object)
    {
        LoadingDialog.close();

        Timber.d("Failed to retrieve maintenance message!");
        AppManager.getInstance().launchMaintenance(null);
    }

    private static void handlePaymentRequired(Command command, CommandError commandError, SubscriptionHandler subscriptionHandler)
    {
        // The 402 translation takes its message from error field 2, which is read here as the id
        // of the space that needs payment.
        long spaceId = Long.parseLong(commandError.getMessage());

        if (AppManager.getInstance().hasCurrentNetwork())
        {
            // If the id matches the current community, the network itself lapsed: refresh the
            // user, then the network, then start payment recovery. Any other id is treated as a
            // space and shown in an expired-subscription popup.
            if (Community.current().getId() == spaceId)
            {
                Timber.d("Handling Payment Required Error (HTTP 402) for Network: %s", spaceId);

                User.current().refresh(() -> refreshNetworkAndRecover(command, commandError),
                                       error -> onUserRefreshFailed(command, commandError, error));
            }
            else
            {
                Timber.d("Handling Payment Required Error (HTTP 402) for Space: %s", spaceId);

                // Skips the user refresh and space fetch when the popup is already showing, so
                // repeated 402s do not stack popups.
                if (!(FragmentNavigator.getCurrentFragment() instanceof ExpiredSubscriptionPopup))
                {
                    MNConsumer<SpaceInfo> onSpaceFetched = CommandExecutor::showExpiredSubscription;

                    User.current().refresh(subscriptionHandler,
                                           () -> fetchSpace(subscriptionHandler,
                                                            spaceId,
                                                            onSpaceFetched,
                                                            command,
                                                            commandError),
                                           error -> onUserFetchFailed(command, commandError, error));
                }
            }
        }
        else
        {
            // Without a current network there is nothing to recover, so the original error goes to
            // the command's stored onError.
            Timber.w("Got an HTTP 402 outside any network-bound context.");
            command.getOnError().accept(commandError);
        }
    }

    private static void refreshNetworkAndRecover(Command command, CommandError commandError)
    {
        AppManager.getInstance().refreshCurrentNetwork(FragmentNavigator.getCurrentFragment(),
                                                       CommandExecutor::showPaymentRecovery,
                                                       error -> onNetworkRefreshFailed(command, commandError, error));
    }

    private static void showPaymentRecovery()
    {
        LoadingDialog.close();
        OnboardingManager.getInstance().beginPaymentRecovery();
    }

    /**
     * Like the other failure callbacks below, this logs its own error but passes the original 402
     * error to the command's onError, so the caller sees the payment failure rather than the
     * refresh failure.
     */
    private static void onNetworkRefreshFailed(Command command, CommandError commandError, CommandError error)
    {
        Timber.e("Failed to refresh current network data: %s", error.getMessage());

        command.getOnError().accept(commandError);
    }

    private static void onUserRefreshFailed(Command command, CommandError commandError, CommandError error)
    {
        Timber.e("Failed to refresh user data: %s", error.getMessage());

        command.getOnError().accept(commandError);
    }

    private static void showExpiredSubscription(SpaceInfo spaceInfo)
    {
        // Checked again because the user refresh and space fetch are asynchronous and a popup may
        // have opened in the meantime.
        if (!(FragmentNavigator.getCurrentFragment() instanceof ExpiredSubscriptionPopup))
        {
            LoadingDialog.close();
            FragmentNavigator.showFragment(ExpiredSubscriptionPopup.create(spaceInfo));
        }
    }

    private static void fetchSpace(SubscriptionHandler subscriptionHandler,
                                   long spaceId,
                                   MNConsumer onSpaceFetched,
                                   Command command,
                                   CommandError commandError)
    {
        NetworkPresenter.getSpace(subscriptionHandler,
                                  spaceId,
                                  null,
                                  null,
                                  data -> notifySpaceFetched(onSpaceFetched, data),
                                  error -> onSpaceFetchFailed(command, commandError, error));
    }

    /**
     * Wraps the search result in a SpaceInfo before handing it to the popup callback.
     */
    private static void notifySpaceFetched(MNConsumer onSpaceFetched, SearchResultData data)
    {
        onSpaceFetched.accept(new SpaceInfo(data));
    }

    private static void onSpaceFetchFailed(Command command, CommandError commandError, CommandError error)
    {
        Timber.d("Failed to fetch space: %s", error.getMessage());

        command.getOnError().accept(commandError);
    }

    private static void onUserFetchFailed(Command command,
                                          CommandError commandError,
                                          CommandError error)
    {
        Timber.d("Failed to fetch user: %s", error.getMessage());

        command.getOnError().accept(commandError);
    }

    private static void handleLockedResource(SubscriptionHandler subscriptionHandler,
                                             CommandError commandError,
                                             MNConsumer<CommandError> errorConsumer)
    {
        Timber.d("Handling Locked Resource Error (HTTP 423)");

        try
        {
            // The 423 translation stores error field 2 as the message. A numeric value is used as
            // the id of the message shown in the locked-resource dialog. Anything else falls back
            // to a content-locked error with code 2 and status 0.
            long messageId = Long.parseLong(commandError.getMessage());
            DialogHelper.showLockedResourceDialog(subscriptionHandler, messageId);
        }
        catch (NumberFormatException e)
        {
            MNCallback.safeInvoke(errorConsumer, new CommandError(2, StringUtil.getString(R.string.error_content_locked)));
        }
    }

    private static void handleExpiredToken(CommandError commandError, MNConsumer<CommandError> errorConsumer)
    {
        Timber.d("Handling Expired User Token Error (HTTP 401)");

        // Without a stored user token there is no session to end, so the error goes back to the
        // caller. Otherwise the caller's consumer is not called and the signed-out dialog takes
        // over.
        if (!AppManager.getInstance().hasUserToken())
        {
            Timber.d("Missing User Token. Bubbling Error Up.");

            MNCallback.safeInvoke(errorConsumer, commandError);
            return;
        }

        MBDialog dialog = new SignedOutDialog();
        dialog.addOnDismissListener(CommandExecutor::onSignedOutDialogDismissed);
        FragmentNavigator.showDialog(dialog);
    }

    /**
     * Closes the drawer and both loading dialogs before restarting sign-in so none of them stay
     * over the sign-in flow.
     */
    private static void onSignedOutDialogDismissed(Intent intent)
    {
        MBApplication.getMainActivity().closeDrawer(true);
        LoadingDialog.close();
        NetworkLoadDialog.close();
        OnboardingManager.getInstance().beginSignInAgain();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Responses
    ///////////////////////////////////////////////////////////////////////////

    private static CommandError translateHttpError(Response response)
    {
        // Maps an HTTP status to an app code and message, keeping the status on the result except
        // when fromResponse falls back to genericError.
        Timber.d("Translating HTTP Error Response (HTTP %d): %s", response.code(), response.message());

        switch (response.code())
        {
            // 400 and 422 take the server's message from field 1; 402 and 423 take field 2, which
            // their handlers parse as an id.
            case 400:
                return CommandError.fromResponse(2, response, 1);

            case 422:
                return CommandError.fromResponse(3, response, 1);

            // These statuses use a fixed localized message and never read the response body.
            case 401:
                return new CommandError(response.code(), 1, StringUtil.getString(
                    R.string.error_auth_failure));

            case 402:
                return CommandError.fromResponse(16, response, 2);

            case 423:
                return CommandError.fromResponse(13, response, 2);

            case 404:
                return new CommandError(response.code(), 3, StringUtil.getString(
                    R.string.error_item_deleted));

            case 406:
                return new CommandError(response.code(), 4, StringUtil.getString(
                    R.string.error_account_disabled));

            case 500:
                return new CommandError(response.code(), 3, StringUtil.getString(R.string.error_server));

            case 510:
            case 511:
            case 503:
                return new CommandError(response.code(), 3,
                    StringUtil.getString(R.string.error_try_again_later));

            // These cases fall through to 599 and share its result, which matches the one for 503,
            // 510 and 511.
            case 501:
            case 502:
            case 504:
            case 505:
            case 506:
            case 507:
            case 508:

            case 599:
                return new CommandError(response.code(), 3, StringUtil.getString(
                    R.string.error_try_again_later));

            // Any status not listed, such as 403 or 409, reads field 1 of the body and gets code
            // 99.
            default:
                return CommandError.fromResponse(99, response, 1);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Utility Interceptors / Converters
    ///////////////////////////////////////////////////////////////////////////

    public static class NoContentInterceptor implements Interceptor
    {
        @Override
        public okhttp3.Response intercept(Chain chain)
            throws IOException
        {
            // Proceeds with an unmodified copy of the request.
            okhttp3.Response originalResponse = chain.proceed(chain.request().newBuilder().build());

            // A 204 is thrown as NoContentException, so it skips body conversion and handleError
            // turns it into a success.
            if (originalResponse.code() == 204)
            {
                throw new NoContentException();
            }

            return originalResponse;
        }
    }

    /**
     * Extending IOException lets intercept throw it within its declared throws IOException and
     * lets handleError pick it out by type.
     */
    public static class NoContentException extends IOException
    {

    }

    public static class NullOnEmptyConverterFactory extends Converter.Factory
    {
        /**
         * Returns null for a body of length 0, so an empty response converts to null instead of
         * reaching Gson. A length of -1, meaning unknown, still goes to the next converter.
         */
        private static Object convertNullOnEmpty(Converter converter, ResponseBody value)
            throws IOException
        {
            return value.contentLength() == 0 ? null : converter.convert(value);
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                Annotation[] annotations,
                                                                Retrofit retrofit)
        {
            // Looks up the converter registered after this factory, which is Gson in the main
            // Retrofit setup.
            Converter converter = retrofit.nextResponseBodyConverter(this, type, annotations);
            return value -> convertNullOnEmpty(converter, value);
        }
    }
}
