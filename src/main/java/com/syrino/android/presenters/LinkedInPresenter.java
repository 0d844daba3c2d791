/*
 * Runs LinkedIn's OAuth 2.0 authorization-code flow. getAuthorizationUrl builds the page URL the
 * user is sent to. After the redirect, authenticate exchanges the returned code for an access
 * token and reports the token and its lifetime through onSuccess.
 */
package com.syrino.android.presenters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrino.android.models.configs.Config;
import com.syrino.android.models.json.data.LinkedInTokenData;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.Command;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.CommandExecutor;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.SubscriptionHandler;

import timber.log.Timber;

public class LinkedInPresenter
{
    /**
     * "code" asks LinkedIn for an authorization code, which authenticate later trades for a token.
     */
    public static final String RESPONSE_TYPE_VALUE = "code";

    public static final String STATE_PARAM = "state";

    public static void authenticate(@NonNull SubscriptionHandler subscriptionHandler,
                                    @NonNull String code,
                                    @Nullable MNBiConsumer<String, Long> onSuccess,
                                    @Nullable MNConsumer<CommandError> onError)
    {
        // The exchange sends the code with the "authorization_code" grant, the client id and
        // secret, and the same callback link used in getAuthorizationUrl. OAuth 2.0 requires these
        // redirect values to match, so both sides must keep using
        // AppConfigHelper.getLinkedInCallbackLink().
        new Command<LinkedInTokenData>()
                .send(subscriptionHandler, CommandExecutor.getDynamicCommandService("https://www.linkedin.com", false)
                .getLinkedInAccessToken("authorization_code",
                        code,
                        Config.getLinkedInId(),
                        Config.getLinkedInSecret(),
                        AppConfigHelper.getLinkedInCallbackLink()),
                        data -> handleTokenResponse(onSuccess, data),
                        onError);
    }

    private static void handleTokenResponse(MNBiConsumer onSuccess, LinkedInTokenData data)
    {
        // Passes the token first and the expiry second, with expiresIn boxed as a Long. onSuccess
        // may be null because safeInvoke handles that case.
        MNCallback.safeInvoke(onSuccess, data.token, Long.valueOf(data.expiresIn));
    }

    /**
     * Every value is appended as it is, without URL encoding, so the state and callback link must
     * already be safe in a query string. Only the scope is pre-encoded, with %20 joining its two
     * scopes. The result has the form
     * ...authorization?response_type=code&client_id=ID&scope=...&state=S&redirect_uri=LINK, and
     * LinkedIn echoes S back on the redirect so the caller can compare it.
     */
    public static @NonNull String getAuthorizationUrl(String state)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("https://www.linkedin.com/oauth/v2/authorization");
        builder.append("?");

        builder.append("response_type");
        builder.append("=");
        builder.append(RESPONSE_TYPE_VALUE);
        builder.append("&");

        builder.append("client_id");
        builder.append("=");
        builder.append(Config.getLinkedInId());
        builder.append("&");

        builder.append("scope");
        builder.append("=");
        builder.append("r_liteprofile%20r_emailaddress");
        builder.append("&");

        builder.append(STATE_PARAM);
        builder.append("=");
        builder.append(state);
        builder.append("&");

        builder.append("redirect_uri");
        builder.append("=");
        builder.append(AppConfigHelper.getLinkedInCallbackLink());

        Timber.i("LinkedIn Authorization URL: %s", builder.toString());

        return builder.toString();
    }
}
