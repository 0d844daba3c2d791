/*
 * Each Permission constant groups the Android permission strings behind one feature, with a name
 * to show the user. handlePermission gathers the strings not yet granted and builds a request code
 * from the constants' ordinals. It answers at once when nothing is missing or no activity is
 * available, and otherwise hands the request to MainActivity.requestPermission. That answer comes
 * back through onRequestResult, which may show a denied dialog before passing the result on.
 */
package com.syrino.android.presenters.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.contexts.MainActivity;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Asks Android for runtime permissions through MainActivity and answers the caller with whether
 * every one of them was granted.
 */
public class DevicePermissionHandler
{
    /**
     * Each ordinal picks one bit of the request code, so reordering or inserting constants changes
     * the codes sent.
     */
    public enum Permission
    {
        CAMERA(R.string.permission_name_camera, Manifest.permission.CAMERA),
        STORAGE(R.string.permission_name_storage,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE),
        LOCATION(R.string.permission_name_location,
                 Manifest.permission.ACCESS_FINE_LOCATION,
                 Manifest.permission.ACCESS_COARSE_LOCATION),
        CONTACTS(R.string.permission_name_contacts, Manifest.permission.READ_CONTACTS),
        CALENDAR(R.string.permission_name_calendar,
                 Manifest.permission.READ_CALENDAR,
                 Manifest.permission.WRITE_CALENDAR);

        @StringRes private final int      friendlyNameId;
        /**
         * Every one of these must be granted for the constant to count as granted.
         */
        private final            String[] androidPermissions;

        Permission(@StringRes int friendlyNameId, String... androidPermissions)
        {
            this.friendlyNameId = friendlyNameId;
            this.androidPermissions = androidPermissions;
        }

        public String getFriendlyName()
        {
            return MBApplication.getContext().getString(friendlyNameId);
        }
    }

    public static boolean hasPermission(Permission permission)
    {
        // Returns false at the first string not granted, so for STORAGE both the read and the
        // write permission must be held.
        for (String androidPermission : permission.androidPermissions)
        {
            if (ContextCompat.checkSelfPermission(MBApplication.getContext(), androidPermission)
                != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Like handlePermission(true, ...): a denial also shows the permission denied prompt.
     */
    public static void handlePermission(MNConsumer<Boolean> onResult, Permission... permissions)
    {
        handlePermission(true, onResult, permissions);
    }

    /**
     * Answers onResult with true at once when every permission is already granted; otherwise asks
     * the user through MainActivity and answers with the outcome.
     *
     * @param showDeniedPrompt whether a denial shows the prompt that leads to the app's settings
     */
    public static void handlePermission(boolean showDeniedPrompt,
                                        MNConsumer<Boolean> onResult,
                                        Permission... permissions)
    {
        // Holds the strings of every constant that is not fully granted, including any of its
        // strings already held; a constant passed twice adds its strings twice.
        List<String> missing = new ArrayList<>();
        int requestCode = 0;

        for (Permission permission : permissions)
        {
            if (!hasPermission(permission))
            {
                // One bit per constant by ordinal, so a duplicate sets the same bit again: CAMERA
                // and LOCATION give 1 | 4 = 5, and with five constants the code stays below 32.
                requestCode |= 1 << permission.ordinal();

                for (String androidPermission : permission.androidPermissions)
                {
                    missing.add(androidPermission);
                }
            }
        }

        // Also reached when no permissions are passed, which answers true.
        if (missing.isEmpty())
        {
            onResult.accept(true);
            return;
        }

        MainActivity activity = MBApplication.getMainActivity();

        // Without a main activity nothing can be asked, so the caller gets false and no denied
        // prompt is shown.
        if (activity == null)
        {
            Timber.w("No activity to ask for permissions %s", missing);
            onResult.accept(false);
            return;
        }

        // Only the missing strings are requested, and the callback carries one Boolean for the
        // whole request.
        activity.requestPermission(requestCode,
                                   granted -> onRequestResult(showDeniedPrompt, onResult, permissions, granted),
                                   missing.toArray(new String[0]));
    }

    private static void onRequestResult(boolean showDeniedPrompt,
                                        MNConsumer<Boolean> onResult,
                                        Permission[] permissions,
                                        Boolean granted)
    {
        if (!granted && showDeniedPrompt)
        {
            // The choice of dialog counts every constant passed in, not just the missing ones, so
            // asking for CAMERA together with an already held LOCATION shows the multiple
            // permissions dialog.
            if (permissions.length == 1)
            {
                DialogHelper.showPermissionDeniedDialog(permissions[0]);
            }
            else
            {
                DialogHelper.showMultiplePermissionsDeniedDialog(permissions);
            }
        }

        // Runs after any dialog call, so the caller gets the result whether or not a prompt was
        // shown.
        onResult.accept(granted);
    }
}
