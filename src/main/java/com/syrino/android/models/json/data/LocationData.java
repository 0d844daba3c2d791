/*
 * A place name together with its coordinates.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class LocationData extends JsonData
{
    //region Data
    @SerializedName("location") public String location = "";
    /**
     * Defaults to 0.0, so a missing coordinate reads as 0 rather than absent.
     */
    @SerializedName("latitude") public double latitude = 0.0;
    @SerializedName("longitude") public double longitude = 0.0;
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Only the name decides emptiness; coordinates of 0.0 do not.
        return location == null || location.isEmpty();
    }
}
