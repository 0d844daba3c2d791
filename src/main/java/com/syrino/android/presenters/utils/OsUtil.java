/*
 * Static checks of the running platform: the Android release compared with fixed API levels,
 * whether a package is installed according to the application's package manager, and whether the
 * public downloads directory exists or can be made.
 */
package com.syrino.android.presenters.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.syrino.android.contexts.MBApplication;

import java.io.File;

import timber.log.Timber;

public class OsUtil
{
    public static boolean isMarshmallowOrAbove()
    {
        // True on Marshmallow (API 23) and every later release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrAbove()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreoOrAbove()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAppInstalled(String packageName)
    {
        try
        {
            // Flags 0 asks for no extra package data; only whether the lookup throws matters.
            MBApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Makes sure the public downloads directory exists, creating it if needed.
     *
     * @return false if it is missing and can't be created
     */
    public static boolean checkDownloadsDirectory()
    {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists.
        if (downloads.isDirectory() || downloads.mkdirs())
        {
            return true;
        }

        Timber.w("Could not create the downloads directory: %s", downloads);
        return false;
    }
}
