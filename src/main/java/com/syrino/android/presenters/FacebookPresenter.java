/*
 * Wraps the Facebook SDK login in an RxJava Observable that emits a LoginResult or fails with a
 * CommandError. Each subscription registers a callback on the main activity's callback manager and
 * then starts a login asking for the public profile and email permissions. Authorization errors
 * restart the login using a static retry counter that authenticate() resets; cancellation and
 * other errors end the stream with the same CommandError.
 */
package com.syrino.android.presenters;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.RxUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.Arrays;

import timber.log.Timber;

public class FacebookPresenter
{
    /**
     * This counter is shared by all subscriptions, since it is static.
     */
    private static int retriesLeft = 3;

    static void startLogin()
    {
        logInWithPermissions();
    }

    public static Observable<LoginResult> authenticate()
    {
        // The reset happens when authenticate() is called, not when the Observable is subscribed.
        retriesLeft = 3;

        return Observable.create(FacebookPresenter::registerLoginCallback);
    }

    private static void registerLoginCallback(ObservableEmitter<LoginResult> emitter)
    {
        // The callback must be registered before the login starts, or the result would have no
        // receiver.
        LoginManager.getInstance().registerCallback(
            MBApplication.getMainActivity().getCallbackManager(),
            new FacebookCallback<LoginResult>()
            {
                @Override
                public void onSuccess(LoginResult loginResult)
                {
                    deliverResult(loginResult);
                }

                public void deliverResult(LoginResult loginResult)
                {
                    RxUtil.safeOnNext(emitter, loginResult);
                }

                @Override
                public void onCancel()
                {
                    // A cancel is reported as the same error as a failed authorization.
                    RxUtil.safeOnError(emitter, new CommandError(7, StringUtil.getString(R.string.error_facebook_auth_failure)));
                }

                @Override
                public void onError(FacebookException error)
                {
                    Timber.e(error.toString());
                    if (error instanceof FacebookAuthorizationException)
                    {
                        // The current session is logged out before retrying, so the retry does not
                        // start from the old token.
                        if (AccessToken.getCurrentAccessToken() != null)
                        {
                            LoginManager.getInstance().logOut();
                        }
                        // Counting from 3, the login is retried three times. After the fourth
                        // authorization error the stream ends with an error.
                        if(retriesLeft > 0)
                        {
                            // The retry reuses the callback registered above, so its result
                            // reaches the same emitter.
                            startLogin();
                        }
                        else
                        {
                            RxUtil.safeOnError(emitter, new CommandError(7, StringUtil.getString(R.string.error_facebook_auth_failure)));
                        }
                        retriesLeft--;
                    }
                    else
                    {
                        RxUtil.safeOnError(emitter, new CommandError(7, StringUtil.getString(R.string.error_facebook_auth_failure)));
                    }
                }
            }
        );

        // The login starts only after the callback is in place.
        logInWithPermissions();
    }

    private static void logInWithPermissions()
    {
        LoginManager.getInstance().logInWithReadPermissions(MBApplication.getMainActivity(), Arrays.asList("public_profile", "email"));
    }
}
