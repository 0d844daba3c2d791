/*
 * Adds the app's standard headers to each outgoing request: JSON Accept, JSON Content-Type unless
 * the URL contains "multipart", the REST user agent, the effective language tag, and a
 * Geo-Position header when location tracking is on and a location is available. CommandExecutor
 * installs it as a network interceptor on the main client only.
 */
package com.syrino.android.presenters.network;

import com.syrino.android.models.utils.LocaleUtil;
import com.syrino.android.presenters.location.LocationTracker;
import com.syrino.android.presenters.utils.NetworkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CustomInterceptor implements Interceptor
{
    //////////////////////////////////////////////////////////////////////////
    // Callbacks
    //////////////////////////////////////////////////////////////////////////

    @Override
    public Response intercept(Chain chain)
        throws IOException
    {
        Request originalRequest = chain.request();
        Request request;

        Request.Builder builder = originalRequest.newBuilder();
        builder.addHeader("Accept", "application/json");

        // Matches "multipart" anywhere in the URL string, so multipart uploads keep the
        // Content-Type set by their own request body.
        if (!originalRequest.url().toString().contains("multipart"))
        {
            builder.addHeader("Content-Type", "application/json");
        }

        // Both checks must pass; otherwise no Geo-Position header is sent.
        if (LocationTracker.getInstance().isEnable() && LocationTracker.getInstance().isLocationAvailable())
        {
            builder.addHeader("Geo-Position", LocationTracker.getInstance().getLocationString());
        }

        builder.addHeader("User-Agent", NetworkUtil.USER_AGENT_REST);

        builder.addHeader("Accept-Language", LocaleUtil.getEffectiveLanguageTag());

        request = builder.build();

        return chain.proceed(request);
    }

}
