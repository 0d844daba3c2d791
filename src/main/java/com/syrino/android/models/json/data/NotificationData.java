/*
 * One notification entry. Gson reads its link from either link or mobile_link and writes it back
 * as link, and an empty id marks the entry as empty.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class NotificationData extends JsonData
{
    @SerializedName("id")
    public String id = "";

    @SerializedName("text")
    public String text = "";

    @SerializedName("is_read")
    public boolean isRead;

    @SerializedName("avatar_url")
    public String avatartUrl = "";

    @SerializedName(value = "link", alternate = "mobile_link")
    public String link = "";

    @SerializedName("last_activity_at")
    public String lastActivityAt = "";

    @Override
    public boolean isEmpty()
    {
        return id.isEmpty();
    }
}
