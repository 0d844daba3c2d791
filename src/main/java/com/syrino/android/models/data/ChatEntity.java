/*
 * Holds a chat screen's conversation list and a display list of message items, plus id sets that
 * decide which items show a date header or the other person's avatar. Older pages come through
 * addListOfMessages and are inserted at the top, below a loading placeholder that enableFetchMore
 * keeps at index 0 while more pages exist. Single new messages come through addMessage and are
 * appended at the bottom. initMessages clears the message state and records the id that addMessage
 * and getCurrentConversationId match against.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.json.data.ConversationData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.MessageData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatEntity
{
    public static final int MESSAGES_PER_PAGE = 50;

    // Conversations
    public List<ConversationData> conversations;

    // Messages
    private List<MessageItem> messages = new LinkedList<>();
    private Map<Long, MessageItem> messagesById = new HashMap<>();
    /**
     * One shared placeholder item, which enableFetchMore adds and removes only at index 0.
     */
    private MessageItem loadingPlaceholder = MessageItem.forLoadingPlaceholder();
    private boolean hasMoreMessages = false;
    private int fetchedMessageCount = 0;
    private long partnerId = 0;
    private long lastOtherMessageId = 0;
    private long lastMessageId = 0;

    /**
     * Used as sets: an id is present when that item shows a date header, or the avatar,
     * respectively; only containsKey is ever checked.
     */
    private Map<Long, Boolean> dateHeaderIds = new HashMap<>();
    private Map<Long, Boolean> otherAvatarIds = new HashMap<>();

    // File Upload
    public FileInfo imageFileInfo;

    public void initMessages(long currentUserId)
    {
        resetMessages();
        partnerId = currentUserId;
    }

    public void resetMessages()
    {
        messages.clear();
        messagesById.clear();
        lastMessageId = 0;
        lastOtherMessageId = 0;
        dateHeaderIds.clear();
        otherAvatarIds.clear();
    }

    /**
     * Given a list of messages, this will insert them at the top of the list of messages
     */
    public void addListOfMessages(List<MessageData> messageDataAsList)
    {
        // A full page of at least 50 items means older messages may remain, so the placeholder is
        // kept; a shorter, empty or null page removes it.
        hasMoreMessages = messageDataAsList != null && messageDataAsList.size() >= MESSAGES_PER_PAGE;
        enableFetchMore(hasMoreMessages);

        if (messageDataAsList == null || messageDataAsList.isEmpty())
        {
            fetchedMessageCount = 0;
        }
        else
        {
            fetchedMessageCount = messageDataAsList.size();
            lastMessageId = messageDataAsList.get(0).id;
        }
        // New items go below the placeholder when it is present. Example: a page of 50 puts the
        // placeholder at 0 and the items at 1 to 50 in page order; a page of 20 puts them at 0 to
        // 19.
        int insertPosition = hasMoreMessages ? 1 : 0;

        String lastDate = "";
        for (int i = 0; messageDataAsList != null && i < messageDataAsList.size(); i++)
        {
            MessageItem item = new MessageItem(messageDataAsList.get(i));

            //Profile image occurrence:
            //-on the latest (bottom) message in a chunk of self/other messages.
            if (item.isOtherMessage())
            {
                // lastOtherMessageId carries over between calls; an other-message that ends the
                // page gets the avatar at once, while one followed by a self message gets it when
                // that self message reaches the next branch.
                lastOtherMessageId = item.getId();
                if (i == messageDataAsList.size() - 1)
                {
                    otherAvatarIds.put(item.getId(), true);
                }
            }
            else if (item.isSelfMessage() && lastOtherMessageId != 0 && !otherAvatarIds.containsKey(lastOtherMessageId))
            {
                otherAvatarIds.put(lastOtherMessageId, true);
            }

            //Date occurrence:
            //-on the first message after a date change.
            if (!lastDate.equals(item.getSimpleDate()))
            {
                dateHeaderIds.put(item.getId(), true);
                lastDate = item.getSimpleDate();
            }
            messages.add(insertPosition, item);
            messagesById.put(item.getId(), item);
            insertPosition++;
        }
    }

    public void addMessage(MessageData messageData)
    {
        // Ignores null input and ids already in the list, so a message also delivered by a page is
        // not shown twice.
        if (messageData == null || messagesById.containsKey(messageData.id)) return;

        // Discard if it's not related to current user
        boolean isRelevant = User.current().isSelf(messageData.user) || partnerId == messageData.user.id;
        if (!isRelevant) return;

        MessageItem item = new MessageItem(messageData);

        //Date occurrence:
        //-on the first message after a date change.
        String lastDate = messages.isEmpty() ? "" : messages.get(messages.size() - 1).getSimpleDate();
        if (!lastDate.equals(item.getSimpleDate()))
        {
            dateHeaderIds.put(item.getId(), true);
        }

        if (item.isOtherMessage())
        {
            //Profile image occurrence:
            //-on the latest (bottom) message in a chunk of self/other messages.
            boolean isPreviousItemFromOther = !messages.isEmpty() &&
                    messages.get(messages.size() - 1).isOtherMessage();
            if (isPreviousItemFromOther)
            {
                MessageItem lastItem = messages.get(messages.size() - 1);
                // The avatar moves down: the previous bottom item from the other person loses it
                // and the new message takes it, leaving one avatar per run of their messages.
                otherAvatarIds.remove(lastItem.getId());
            }
            otherAvatarIds.put(item.getId(), true);
        }

        messages.add(item);
        messagesById.put(item.getId(), item);
    }

    /*
     *  Return the position that we should scroll to after a fetch more was completed.
     */
    public int getDisplayPositionAfterFetch()
    {
        // Counts the placeholder too: 50 fetched with more left gives 51, the first row after the
        // new page; 20 fetched gives 20.
        return hasMoreMessages ? fetchedMessageCount + 1 : fetchedMessageCount;
    }

    /*
     *  Return whether the given list item should display the profile image
     */
    public boolean shouldShowOtherAvatar(MessageItem item)
    {
        return otherAvatarIds.containsKey(item.getId());
    }

    /*
     *  Return whether the given list item should display the date
     */
    public boolean shouldShowDate(MessageItem item)
    {
        return dateHeaderIds.containsKey(item.getId());
    }

    public boolean hasConversations()
    {
        // && binds tighter than ||, so this is true when any message is loaded or the conversation
        // list is non-empty.
        return !messagesById.isEmpty() || conversations != null && !conversations.isEmpty();
    }

    public long getCurrentConversationId()
    {
        // Returns the first conversation that has a member whose id equals partnerId, or -1 when
        // none does or the list is null or empty.
        if (conversations == null || conversations.isEmpty()) return -1;

        for (ConversationData conversation : conversations)
        {
            for (MemberData member : conversation.users)
            {
                if (member.id == partnerId)
                {
                    return conversation.id;
                }
            }
        }

        return -1;
    }

    public void removeConversation(long conversationId)
    {
        if (conversations == null || conversations.isEmpty()) return;

        for (ConversationData c : conversations)
        {
            if (c.id == conversationId)
            {
                // Removal inside the for-each is followed at once by return, so the iterator never
                // advances over the changed list; only the first match goes.
                conversations.remove(c);
                return;
            }
        }
    }

    public void removeConversationWithMember(long memberId)
    {
        // Does nothing when memberId is the current user's id; otherwise removes only the first
        // conversation that includes that member.
        if (conversations == null || conversations.isEmpty() || User.current().getId() == memberId) return;

        for (ConversationData c : conversations)
        {
            for (MemberData m : c.users)
            {
                if (m.id == memberId)
                {
                    conversations.remove(c);
                    return;
                }
            }
        }
    }

    public void enableFetchMore(boolean enabled)
    {
        hasMoreMessages = enabled;

        // The placeholder is added at index 0 when it is not already there, and index 0 is the
        // only place it is removed from.
        if (hasMoreMessages && (messages.isEmpty() || !messages.get(0).isLoadingPlaceholder()))
        {
            messages.add(0, loadingPlaceholder);
        }

        if (!hasMoreMessages && !messages.isEmpty() && messages.get(0).isLoadingPlaceholder())
        {
            messages.remove(0);
        }
    }

    public int getMessagesSize(){
        return messages.size();
    }

    public MessageItem getMessage(int position){
        return messages.get(position);
    }

    public long getLastMessageId(){
        return lastMessageId;
    }
}
