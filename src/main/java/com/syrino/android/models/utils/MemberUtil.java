/*
 * Null-tolerant helpers that read display data from a MemberData, such as names, location, role
 * and segment title. Every getter returns "" rather than null for a missing member or a blank
 * field, and isHost supplies the fallback label used when a member has no usable segment.
 */
package com.syrino.android.models.utils;

import android.text.TextUtils;

import com.syrino.android.R;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.json.data.MemberData;

import org.apache.commons.lang3.StringUtils;

public class MemberUtil
{
    /**
     * True for a segment with a non-blank title, or for a host even without one. This check does
     * not consult feature flag 111.
     */
    public static boolean hasSegment(MemberData member)
    {
        return member != null
               && ((!member.segment.isEmpty() && StringUtils.isNotBlank(member.segment.title))
                   || isHost(member));
    }
    /**
     * Returns the segment title only when flag 111 is on and the segment has a non-blank title.
     * Otherwise a host gets the localized "host" string and anyone else gets "".
     */
    public static String getSegmentTitle(MemberData member){
        if(member != null){
            String segmentTitle = "";
            // 111 is the segments feature flag
            if ((!Community.current().isFeatureEnabled(111))
                || member.segment.isEmpty()
                || StringUtils.isBlank(member.segment.title))
            {
                if (isHost(member))
                {
                    segmentTitle = StringUtil.getString(R.string.host);
                }
            }
            else if (Community.current().isFeatureEnabled(111)
                     && !member.segment.isEmpty()
                     && StringUtils.isNotBlank(member.segment.title))
            {
                segmentTitle = member.segment.title;
            }

            return segmentTitle;
        }
        else{
            return "";
        }
    }

    public static boolean hasLocation(MemberData member)
    {
        return member != null && StringUtils.isNotBlank(member.location);
    }

    public static String getLocation(MemberData member){
        if(member != null && StringUtils.isNotBlank(member.location)){
            return member.location;
        }
        else{
            return "";
        }
    }

    public static String getLastName(MemberData member)
    {
        if (member == null) return "";
        return StringUtils.isBlank(member.lastName) ? "" : member.lastName;
    }

    public static String getFirstName(MemberData member)
    {
        if (member == null) return "";
        return StringUtils.isBlank(member.firstName) ? "" : member.firstName;
    }

    public static String getFullName(MemberData member)
    {
        // Blank parts come back as "", and trim removes the joining space they leave; a member
        // with only a first name gets that name with no trailing space.
        return TextUtils.join(" ", new String[]{MemberUtil.getFirstName(member), MemberUtil.getLastName(member)}).trim();
    }

    public static boolean isHost(MemberData member)
    {
        // The role is lower-cased before the comparison, so "Host" and "HOST" both count.
        return member != null
               && StringUtils.isNotBlank(member.role)
               && member.role.toLowerCase().equals("host");
    }
}
