/*
 * Holds the device's last known location behind a persisted on/off switch and hands it out as
 * strings, coordinates or a resolved place name. requestRawLocation asks for the location
 * permission and, if granted, reads the fused provider's last location into lastLocation. The
 * getters read that cached value, and some can trigger one request when it is empty. Until
 * initialize or enableLocation runs, the flag stays false and requests do nothing.
 */
package com.syrino.android.presenters.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.presenters.permission.DevicePermissionHandler;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationTracker
{
    private static LocationTracker instance;

    /**
     * Mirrors the "pref_location" preference and defaults to false when it is unset.
     */
    private boolean locationEnabled;
    /**
     * Only ever replaced with non-null values, so once set it keeps the latest fix.
     */
    private Location lastLocation;

    private LocationTracker()
    {
    }

    public static LocationTracker getInstance()
    {
        if (instance == null)
            instance = new LocationTracker();

        return instance;
    }

    public void initialize()
    {
        locationEnabled = SharedPrefUtil.getBoolean("pref_location", false);
    }

    public void enableLocation(boolean enabled)
    {
        this.locationEnabled = enabled;
        SharedPrefUtil.putBoolean("pref_location", locationEnabled);
    }

    public boolean isEnable()
    {
        return locationEnabled;
    }

    /**
     * Does nothing when location is disabled. The actual read happens in updateLastLocation once
     * the permission handler reports its result.
     */
    public void requestRawLocation()
    {
        if (isEnable())
            DevicePermissionHandler.handlePermission(callback -> updateLastLocation(callback),
                    new DevicePermissionHandler.Permission[]{DevicePermissionHandler.Permission.LOCATION});
    }

    private void updateLastLocation(Boolean granted)
    {
        // A denied permission, or a null from the fused provider, leaves the previous fix in
        // place.
        if (!granted) return;

        Location location;
        if ((location = LocationServices.FusedLocationApi.getLastLocation(MBApplication.getMainActivity().getGoogleApiClient())) != null)
            this.lastLocation = location;
    }

    public String getLocationString()
    {
        if (lastLocation == null)
        {
            // Returns the fixed pair "1000,1000" instead of null when no fix is cached.
            return "1000,1000";
        }

        return Double.toString(lastLocation.getLatitude()) + "," +
                Double.toString(lastLocation.getLongitude());
    }

    /**
     * When true and the cache is empty, this makes one requestRawLocation and then calls itself
     * with false, which cannot request again. It returns a value only if the permission callback
     * has already stored a location by then; otherwise it returns null.
     */
    public Double getLocationLatitude(boolean ifNullTryRequestOnce)
    {
        if (lastLocation == null)
        {
            if (ifNullTryRequestOnce)
            {
                requestRawLocation();
                return getLocationLatitude(false);
            }

            return null;
        }

        return lastLocation.getLatitude();
    }

    /**
     * Longitude version of getLocationLatitude, with the same single-request retry.
     */
    public Double getLocationLongitude(boolean ifNullTryRequestOnce)
    {
        if (lastLocation == null)
        {
            if (ifNullTryRequestOnce)
            {
                requestRawLocation();
                return getLocationLongitude(false);
            }

            return null;
        }

        return lastLocation.getLongitude();
    }

    /**
     * Reverse-geocodes the cached coordinates into "city, region". The region is the admin area
     * for US addresses and the country name elsewhere, so for example locality Austin with admin
     * area Texas gives "Austin, Texas". A missing locality leaves only the region, and a missing
     * region leaves "Austin, " with its separator. No coordinates, no match or an IOException all
     * give an empty string.
     */
    public String getResolvedAddress()
    {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(MBApplication.getContext(), Locale.getDefault());
        String address = "";

        if (getLocationLatitude(true) != null && getLocationLongitude(true) != null)
        {
            try
            {
                // A maxResults of 1 means only the first match is used.
                addresses = geocoder.getFromLocation(getLocationLatitude(true), getLocationLongitude(true), 1);


                if (!addresses.isEmpty())
                {
                    Address loc = addresses.get(0);
                    String city = "";
                    String country = "";

                    if (loc.getLocality() != null)
                    {
                        city = loc.getLocality() + ", ";
                    }

                    if ("US".equals(loc.getCountryCode()))
                    {
                        if (loc.getAdminArea() != null)
                        {
                            country = loc.getAdminArea();
                        }
                    }
                    else if (loc.getCountryName() != null)
                    {
                        country = loc.getCountryName();
                    }

                    address = city + country;
                }
            }
            catch (IOException e)
            {
            }
        }

        return address;
    }

    /**
     * A null latitude or longitude counts as invalid before the primitive check runs.
     */
    public boolean areValidCoordinates(Double latitude, Double longitude)
    {
        return (latitude != null && longitude != null) ? areValidCoordinates(latitude.doubleValue(), longitude.doubleValue()) : false;
    }

    public boolean isLocationAvailable()
    {
        return (lastLocation != null && areValidCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude()));
    }

    /**
     * Only the exact pair (0, 0) is rejected; out-of-range values such as 1000 pass.
     */
    public boolean areValidCoordinates(double latitude, double longitude)
    {
        return !(latitude == 0 && longitude == 0);
    }
}
