/*
 * Adds two flags to the shared space fields: whether an invite request is pending and whether
 * notifications are on. Both default to false when their keys are absent.
 */
package com.syrino.android.models.json.data.space;

import com.google.gson.annotations.SerializedName;

public class CircleData extends OwnableSpaceData
{
    @SerializedName("has_pending_invite_request") public boolean hasPendingInviteRequest;
    @SerializedName("receive_notifications")      public boolean receiveNotification;
}
