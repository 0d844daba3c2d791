/*
 * Holds a channel name and a device token.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class InstallationData extends JsonData
{
    //region Data
    @SerializedName("channel_name") public String channelName = "";
    @SerializedName("device_token") public String deviceToken = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Only the channel name decides emptiness; a missing device token alone does not make it
        // empty.
        return channelName == null || channelName.isEmpty();
    }
}
