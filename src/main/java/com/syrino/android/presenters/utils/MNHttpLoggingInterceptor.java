package com.syrino.android.presenters.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs the requests and responses of a client through the given logger, at the level set with
 * level().
 */
public class MNHttpLoggingInterceptor implements Interceptor
{
    private final HttpLoggingInterceptor interceptor;

    public MNHttpLoggingInterceptor(HttpLoggingInterceptor.Logger logger)
    {
        this.interceptor = new HttpLoggingInterceptor(logger);
    }

    public MNHttpLoggingInterceptor level(HttpLoggingInterceptor.Level level)
    {
        interceptor.setLevel(level);
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        return interceptor.intercept(chain);
    }
}
