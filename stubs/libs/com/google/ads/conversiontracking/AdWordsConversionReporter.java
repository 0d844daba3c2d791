package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

import timber.log.Timber;

/**
 * Stand-in for AdWords conversion tracking, an ad service that can't be had here: nothing is
 * reported, only logged.
 */
public class AdWordsConversionReporter
{
    public static void registerReferrer(Context context, Uri uri)
    {
        Timber.v("Conversion referrer not registered: %s", uri);
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable)
    {
        Timber.v("Conversion not reported: %s %s %s", conversionId, label, value);
    }
}
