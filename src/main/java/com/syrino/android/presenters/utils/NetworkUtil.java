/*
 * Holds HTTP header names and two user-agent strings. Both strings are built once at class load
 * from the same format, using the package name, the app version code and the Android release.
 * MBApplication's context must already exist when this class is first used.
 */
package com.syrino.android.presenters.utils;

import android.os.Build;

import com.syrino.android.contexts.MBApplication;

import java.util.Locale;

public class NetworkUtil
{
    public static final String USER_AGENT_REST = String.format(
            Locale.getDefault(),
            "Example App/%s (%s; Android Version %s)",
            MBApplication.getContext().getPackageName(),
            MBApplication.getVersionCode(),
            Build.VERSION.RELEASE
    );

    public static final String USER_AGENT_WEBUI = String.format(
            Locale.getDefault(),
            "Example App/%s (%s; Android Version %s)",
            MBApplication.getContext().getPackageName(),
            MBApplication.getVersionCode(),
            Build.VERSION.RELEASE
    );

    public static final String KEY_AUTHORIZATION = "Authorization";
    public static final String KEY_ACCEPT = "Accept";
    public static final String KEY_USER_AGENT = "User-Agent";
}
