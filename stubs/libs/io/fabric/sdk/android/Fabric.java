package io.fabric.sdk.android;

import android.content.Context;

import timber.log.Timber;

/**
 * Stand-in for Fabric, the crash reporting service's starter: the service can't be had here, so
 * with() only logs the kits it is given.
 */
public class Fabric
{
    public static void with(Context context, Kit... kits)
    {
        for (Kit kit : kits)
        {
            Timber.d("Fabric kit not started here: %s", kit.getClass().getSimpleName());
        }
    }
}
