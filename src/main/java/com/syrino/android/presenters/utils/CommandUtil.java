/*
 * Builds HTTP Authorization header values: Basic credentials from the configuration and Bearer
 * headers from the app or user tokens held by AppManager. Blank tokens are logged with a stack
 * trace, but a header is still returned.
 */
package com.syrino.android.presenters.utils;

import android.util.Base64;

import com.syrino.android.models.configs.Config;
import com.syrino.android.models.utils.DebugHelper;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.network.Analytics;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class CommandUtil
{
    public static String getInitialAuth()
    {
        // NO_WRAP keeps the Base64 output free of line breaks, which would otherwise corrupt the
        // header value.
        return String.format("Basic %s", Base64.encodeToString(Config.getBasicAuth().getBytes(), Base64.NO_WRAP));
    }

    public static String getAppAuth()
    {
        String token = AppManager.getInstance().getAppToken();
        if (StringUtils.isBlank(token))
        {
            Timber.w(String.format("App Token Blank! Stack:\n%s", DebugHelper.getStackTrace()));
        }

        // A blank token is still formatted, giving values such as "Bearer " or "Bearer null".
        return String.format("Bearer %s", token);
    }

    public static String getUserAuth()
    {
        String token = AppManager.getInstance().getUserToken();
        if (StringUtils.isBlank(token))
        {
            String message = String.format("User Token Blank! Stack:\n%s", DebugHelper.getStackTrace());
            Timber.w(message);

            // Unlike a blank app token, a blank user token is also reported to the server log.
            Analytics.sendServerLog("user_token", message);
        }

        return String.format("Bearer %s", token);
    }

    /**
     * Uses the user token when one exists and falls back to the app token otherwise.
     */
    public static String getUserAuthWithFallback()
    {
        if (AppManager.getInstance().hasUserToken())
            return getUserAuth();

        return getAppAuth();
    }

    /**
     * Uses the token stored for the given community and does no blank check.
     */
    public static String getUserAuth(long communityId)
    {
        return String.format("Bearer %s", AppManager.getInstance().getUserToken(communityId));
    }
}
