/*
 * Converts between member mentions and their link and HTML forms. It builds anchor markup for a
 * member, turns a matched member link plus its visible text into a MemberMention, and collects
 * member ids from the mention spans of edited text.
 */
package com.syrino.android.models.utils;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.MemberMention;
import com.syrino.android.models.json.data.MemberData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class MentionUtil
{
    private static final Pattern mentionLinkPattern         = Pattern.compile("mightybell[-[\\S]+]?:\\/\\/spaces\\/(\\d+)\\/members\\/(\\d+)");

    public static String createMentionAnchor(long networkId, long memberId, String name)
    {
        // Produces an anchor whose class marks it as a mention, whose data-user-id holds the
        // member id, and whose href is the configured scheme plus
        // "networks/<networkId>/members/<memberId>".
        return StringUtil.formatTemplate("<a class='{0}' data-user-id='{1}' href='{2}'>{3}</a>",
                                         "mighty-mention",
                                         memberId,
                                         StringUtil.formatTemplate("{0}networks/{1}/members/{2}",
                                                                   Config.getLinkSchemeProtocol(),
                                                                   networkId,
                                                                   memberId),
                                         name);
    }

    public static Mentionable convertLinkToMention(String host, String URLspan){
        MemberData memberData = new MemberData();
        Matcher matcher = mentionLinkPattern.matcher(host);
        // When the link does not match or the span text is blank, the MemberData stays empty, so a
        // mention is still returned but without an id or name.
        if(matcher.find() && StringUtils.isNotBlank(URLspan)) {
            // The regex guarantees digits, but a digit run too long for a long makes parseLong
            // throw NumberFormatException.
            memberData.id = Long.parseLong(matcher.group(2));
            // The text is split on single spaces: "A B C" gives first name "A" and last name "B",
            // and "C" is dropped. A lone word fills only the first name.
            String[] nameArray = URLspan.split(" ");
            memberData.firstName = nameArray[0];

            if(nameArray.length > 1){
                memberData.lastName = nameArray[1];
            }
        }

        return new MemberMention(memberData);

    }

    public static List<Long> getMentionMemberIdsFromMentionsText(MentionsEditable textWithMentions)
    {
        List<Long> memberIds = new ArrayList<>();
        for (MentionSpan mentionSpan : textWithMentions.getMentionSpans())
        {
            // Spans holding other kinds of Mentionable are skipped. Member ids are kept in span
            // order, and duplicates are kept too.
            if (!(mentionSpan.getMention() instanceof MemberMention))
            {
                continue;
            }
            memberIds.add(((MemberMention) mentionSpan.getMention()).getMemberId());
        }
        return memberIds;
    }

}
