/*
 * Holds the total count of unread chat messages.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class ChatNotificationUnreadCountData extends JsonData
{
    //region Data
    @SerializedName("unread_total_message_count") public int unreadTotalMessageCount = 0;
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Never empty, so a count of 0 is still a usable answer.
        return false;
    }
}
