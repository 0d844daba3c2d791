package com.syrino.android.presenters.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrino.android.models.data.LogcatEntry;
import com.syrino.android.presenters.storage.DBPresenter;

import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

/**
 * Logging helpers: the debug Timber tree, the HTTP log sink and stack trace text.
 */
public class Log
{
    public static String getStackTrace(Throwable throwable)
    {
        return android.util.Log.getStackTraceString(throwable);
    }

    //**********************************************************************************************
    // Trees
    //**********************************************************************************************

    /**
     * Logs to logcat like Timber's DebugTree and also keeps each line in the database, where the
     * bug reporter's log screen reads it.
     */
    public static class MNDebugTree extends Timber.DebugTree
    {
        @Override
        protected void log(int priority, @Nullable String tag, @NonNull String message, @Nullable Throwable t)
        {
            super.log(priority, tag, message, t);
            DBPresenter.Companion.addLog(new LogcatEntry(tag == null ? message : tag + ": " + message, priority));
        }
    }

    /**
     * Receives the lines of MNHttpLoggingInterceptor and hands them to Timber.
     */
    public static class RetrofitLog implements HttpLoggingInterceptor.Logger
    {
        @Override
        public void log(String message)
        {
            Timber.tag("Retrofit").d(message);
        }
    }
}
