/*
 * One chat conversation: its id, participants, last message and count of unread messages.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConversationData extends JsonData
{
    //region Data
    @SerializedName("id") public long id = -1;
    @SerializedName("users") public List<MemberData> users = new ArrayList<>();
    /**
     * The last message of the conversation.
     */
    @SerializedName("last_message") public MessageData message = new MessageData();
    @SerializedName("unread_count") public int unreadMessageCount = 0;
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Only the id decides emptiness. Any negative id, such as the default -1, makes the
        // conversation empty, whatever the other fields hold.
        return id < 0;
    }
}
