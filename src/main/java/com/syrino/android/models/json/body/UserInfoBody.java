/*
 * Collects device and app details for the server. Each field is filled by its initializer when the
 * object is created, reading the app context, build values, Bluetooth adapter name, screen size
 * and default time zone. The two private helpers run during field initialization but use no
 * instance fields, so their place in the declaration order does not matter. deviceToken is the one
 * field left null.
 */
package com.syrino.android.models.json.body;

import android.bluetooth.BluetoothAdapter;
import android.content.res.Configuration;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.configs.Config;

import java.util.TimeZone;

import timber.log.Timber;

public class UserInfoBody
{
    @SerializedName("idfv")
    public String deviceUuid = Config.getUuid();

    @SerializedName("app_name")
    public String appName = MBApplication.getContext().getPackageName();

    @SerializedName("app_version")
    public String appVersion = MBApplication.getVersionCode();

    @SerializedName("device_model")
    public String deviceModel = Build.MODEL;

    @SerializedName("device_name")
    public String deviceName = getDeviceName();

    @SerializedName("device_type")
    public String deviceType = getDeviceType();

    @SerializedName("device_token")
    public String deviceToken = null;

    @SerializedName("os_name")
    public String osName = "Android";

    @SerializedName("os_version")
    public String osVersion = Build.VERSION.RELEASE;

    @SerializedName("time_zone")
    public String timeZone = TimeZone.getDefault().getID();

    private String getDeviceType()
    {
        int screenLayout = MBApplication.getResource().getConfiguration().screenLayout;
        // Masks out the screen-size bits, so large and extra-large screens report tablet and
        // smaller ones report phone.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    private String getDeviceName()
    {
        try
        {
            if (BluetoothAdapter.getDefaultAdapter() != null)
            {
                //The Bluetooth Adapter name is supposed to be the device name
                return BluetoothAdapter.getDefaultAdapter().getName();
            }
        }
        catch (Throwable e)
        {
            // Any failure reading the adapter, including unchecked errors, is logged as a warning.
            // The name then falls back to an empty string, just as it does when there is no
            // adapter.
            Timber.w("Could not get Bluetooth Adapter Name %s", e.getMessage());
        }

        return "";
    }
}
