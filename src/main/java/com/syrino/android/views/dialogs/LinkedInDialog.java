/*
 * Runs a LinkedIn OAuth sign-in inside a WebView. onCreateView generates a random state value,
 * loads the authorization URL built from it, and intercepts every navigation. When the callback
 * URL returns with a matching state and a code, the code goes to LinkedInPresenter.authenticate.
 * The outcome is passed back as an intent through setReturnIntent before the dialog closes. A
 * loading overlay covers the page while it loads and again while the code is exchanged.
 */
package com.syrino.android.views.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.presenters.LinkedInPresenter;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppConfigHelper;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class LinkedInDialog extends MBDialog
{
    /**
     * Keys of the result intent: a boolean for success and, on success only, the token string and
     * its lifetime in seconds.
     */
    public final static String RESULT_SUCCESS = "result_success";
    public final static String RESULT_TOKEN = "result_token";
    public final static String RESULT_EXPIRES = "result_expires";


    //============================================================================================
    // Properties
    //============================================================================================

    @BindView(R.id.linkedin_web_view) WebView mWebView;

    /**
     * Sent with the authorization request and compared with the state parameter in the callback,
     * so only a response to this dialog's own request is accepted.
     */
    private String stateToken;

    //============================================================================================
    // Android
    //============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.linkedin_dialog, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // Shown before the page starts loading and closed in onPageFinished.
        LoadingDialog.showDark();

        // Twenty characters chosen with a SecureRandom, with no letter or digit restriction.
        stateToken = RandomStringUtils.random(20, 0, 0, false, false, null, new SecureRandom());

        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                LoadingDialog.close();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every navigation is handled here and returns true, so the WebView never follows
                // a URL by itself. Callback URLs are consumed, and any other URL is loaded
                // explicitly with loadUrl.
                if (url.startsWith(AppConfigHelper.getLinkedInCallbackLink())) {

                    Timber.i("Authorize");

                    Uri uri = Uri.parse(url);
                    String returnState = uri.getQueryParameter("state");

                    // StringUtils.equals is null-safe, so a callback with no state parameter
                    // counts as a mismatch and ends with a failure result.
                    if (!StringUtils.equals(returnState, stateToken)) {
                        Timber.e("Authorize: State Token does not match!");
                        popBackStackOrDismiss();
                        return true;
                    }

                    String code = uri.getQueryParameter("code");
                    // A callback without a code, as when the user declines, also ends with a
                    // failure result.
                    if (code == null) {
                        Timber.i("Authorize: The user did not allow authorization.");
                        popBackStackOrDismiss();
                        return true;
                    }

                    Timber.i("Authorize: Token Received");
                    // This overlay stays up until onAuthenticated or onAuthError closes it.
                    LoadingDialog.showDark();
                    LinkedInPresenter.authenticate(
                            LinkedInDialog.this,
                            code,
                            this::onAuthenticated,
                            this::onAuthError);
                } else {

                    Timber.i("Authorize: Redirecting to: %s", url);
                    mWebView.loadUrl(url);
                }
                return true;
            }

            // Receives the token and its expiry in seconds, closes the overlay and returns both as
            // a success result.
            private void onAuthenticated(String token, Long expiresInSeconds)
            {
                Timber.i("Authorize: Authentication Successful!");
                LoadingDialog.close();

                finishWithToken(token, expiresInSeconds);
            }

            // Any failure from the code exchange is logged and returned as an unsuccessful result.
            private void onAuthError(CommandError error)
            {
                LoadingDialog.close();
                Timber.w(error);
                popBackStackOrDismiss();
            }


        });

        // Embeds the stateToken generated above, so that value must be set before this call.
        String authorizationUrl = LinkedInPresenter.getAuthorizationUrl(stateToken);
        Timber.i("Authorize: Loading Auth URL: %s", authorizationUrl);
        mWebView.loadUrl(authorizationUrl);

        return rootView;
    }

    //============================================================================================
    // Core Methods
    //============================================================================================

    private void popBackStackOrDismiss()
    {
        // Records a result with RESULT_SUCCESS set to false and no token, then dismisses.
        setReturnIntent(new Intent().putExtra(RESULT_SUCCESS, false));
        dismiss();
    }

    private void finishWithToken(String token, Long expiresInSeconds)
    {
        // expiresInSeconds is a boxed Long, so Java picks the Serializable overload of putExtra.
        // Readers must fetch it with getSerializableExtra, and a null value is stored as null
        // rather than failing on unboxing.
        setReturnIntent(new Intent()
                .putExtra(RESULT_SUCCESS, true)
                .putExtra(RESULT_TOKEN, token)
                .putExtra(RESULT_EXPIRES, expiresInSeconds));
        dismiss();
    }

}
