/*
 * Holds the display values for one chat conversation card and fills them from a member and that
 * member's conversation. The values are an avatar URL, title, message preview, relative time text
 * and unread count. Setters only store a value and return this for chaining; none of them marks
 * the model dirty or calls the BaseComponentModel handlers. The has methods tell the view which
 * parts to show, treating blank strings, a zero count and a null badge as absent.
 */
package com.syrino.android.models.component.content;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.data.helpers.MessageHelper;
import com.syrino.android.models.json.data.ConversationData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.time.TimeKeeper;

import org.apache.commons.lang3.StringUtils;

/**
 * Model class to represent a ViewComponent for a ChatConversationCard.
 */
public class ChatConversationCardModel extends BaseComponentModel<ChatConversationCardModel>
{
    private String imageUrl;
    private String title;
    private String contentText;
    private String contentHtmlText;
    private int indicatorNumber;
    private boolean showIndicator;
    private String infoText;
    private BadgeModel badge;

    /**
     * A null member stands for someone who has left: the card gets fixed resource strings, an
     * empty image URL and info text, and a hidden indicator, and conversationData is never read.
     * With a non-null member, conversationData and its message must be non-null, because both are
     * dereferenced.
     */
    public ChatConversationCardModel updateMemberAndConversation(final MemberData member, final ConversationData conversationData)
    {
        if (member == null)
        {
            setImageUrl("");
            setTitle(StringUtil.getString(R.string.previous_member));
            setContentText(StringUtil.getString(R.string.member_left_network));
            setInfoText("");
            setIndicatorNumber(0);
            setShowIndicator(false);
        }
        else
        {
            setImageUrl(member.avatarUrl);
            setTitle(MemberUtil.getFullName(member));
            setContentText(MessageHelper.getMessageText(conversationData.message));
            // The time text comes from the message creation time, formatted by the shared
            // TimeKeeper instance.
            setInfoText(TimeKeeper.getInstance().getRelativeDeltaString(conversationData.message.createdAt));
            setIndicatorNumber(conversationData.unreadMessageCount);
            // Example: an unreadMessageCount of 3 gives indicator number 3, shown; a count of 0
            // gives 0, hidden.
            setShowIndicator(conversationData.unreadMessageCount > 0);
        }

        return this;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public ChatConversationCardModel setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Blank means null, empty or whitespace only, as StringUtils.isNotBlank defines it, so a title
     * of spaces counts as absent; the other text checks work the same way.
     */
    public boolean hasTitle()
    {
        return StringUtils.isNotBlank(title);
    }

    public String getTitle()
    {
        return title;
    }

    public ChatConversationCardModel setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public boolean hasContentText()
    {
        return StringUtils.isNotBlank(contentText);
    }

    public String getContentText()
    {
        return contentText;
    }

    public ChatConversationCardModel setContentText(String contentText)
    {
        this.contentText = contentText;
        return this;
    }

    public boolean hasContentHtmlText()
    {
        return StringUtils.isNotBlank(contentHtmlText);
    }

    public String getContentHtmlText()
    {
        return contentHtmlText;
    }

    public ChatConversationCardModel setContentHtmlText(String contentHtmlText)
    {
        this.contentHtmlText = contentHtmlText;
        return this;
    }

    /**
     * True only for a positive count. hasIndicator reads the separate showIndicator flag, so the
     * two agree only when updateMemberAndConversation or the caller sets both.
     */
    public boolean hasIndicatorNumber()
    {
        return indicatorNumber > 0;
    }

    public int getIndicatorNumber()
    {
        return indicatorNumber;
    }

    public ChatConversationCardModel setIndicatorNumber(int indicatorNumber)
    {
        this.indicatorNumber = indicatorNumber;
        return this;
    }

    public boolean hasIndicator()
    {
        return showIndicator;
    }

    public ChatConversationCardModel setShowIndicator(boolean showIndicator)
    {
        this.showIndicator = showIndicator;
        return this;
    }

    public boolean hasInfoText()
    {
        return StringUtils.isNotBlank(infoText);
    }

    public String getInfoText()
    {
        return infoText;
    }

    public ChatConversationCardModel setInfoText(String infoText)
    {
        this.infoText = infoText;
        return this;
    }

    public boolean hasBadge()
    {
        return badge != null;
    }

    public BadgeModel getBadge()
    {
        return badge;
    }

    public ChatConversationCardModel setBadge(BadgeModel badge)
    {
        this.badge = badge;
        return this;
    }
}
