/*
 * Builds the one-line preview of a chat message. A "link" message shows its link, an "image"
 * message shows a fixed localized label, and any other type shows its text. When the current user
 * wrote the message, the result is wrapped in the last-message template.
 */
package com.syrino.android.models.data.helpers;

import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.MessageData;
import com.syrino.android.models.utils.StringUtil;

public class MessageHelper
{
    public static String getMessageText(MessageData message)
    {
        String messageText = message.text;

        switch (message.type)
        {
            case "link":
                messageText = message.link;
                break;
            case "image":
                messageText = StringUtil.getString(R.string.shared_image);
                break;
        }

        // The author check runs after the type switch, so the template wraps the link or image
        // label as well.
        final boolean messageAuthorIsSelf = User.current().isSelf(message.user);

        if (messageAuthorIsSelf)
        {
            return StringUtil.getStringTemplate(R.string.last_message_template, messageText);
        }
        else
        {
            return messageText;
        }
    }
}
