/*
 * Adapts a DiscoveryGroupData record to the BaseDiscovery interface, mapping its type string to a
 * GroupType code and deciding whether a more link is shown. A group can come from server data or
 * be built locally from a list of members.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.json.data.DiscoveryGroupData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.SearchResultData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DiscoveryGroup implements BaseDiscovery
{
    private DiscoveryGroupData groupData;


    public DiscoveryGroup(DiscoveryGroupData data)
    {
        groupData = data;
    }

    /**
     * Wraps each member in a SearchResultData whose only set field is the user; the group's label,
     * type and more link stay at their defaults.
     */
    public DiscoveryGroup(List<MemberData> members)
    {
        groupData = new DiscoveryGroupData();

        for (MemberData member : members)
        {
            SearchResultData result = new SearchResultData();
            result.user = member;

            groupData.items.add(result);
        }
    }

    @Override
    public boolean hasMore()
    {
        // Because && binds tighter than ||, a community group always has more, and any other group
        // needs a non-blank more link and at least two items.
        return getType() == GroupType.COMMUNITY  ||
                StringUtils.isNotBlank(groupData.moreLink) && groupData.items.size() > 1;
    }

    @Override
    public String getMoreLink()
    {
        return groupData.moreLink;
    }

    @Override
    public String getLabel()
    {
        return groupData.label;
    }

    @GroupType
    public int getType()
    {
        if (StringUtils.isBlank(groupData.type))
        {
            return GroupType.UNKNOWN;
        }

        // The comparison ignores case, and "network" maps to COMMUNITY; any unrecognised type
        // gives UNKNOWN.
        switch (groupData.type.toLowerCase())
        {
            case "circle": return GroupType.CIRCLE;
            case "member": return GroupType.MEMBER;
            case "topic" :  return GroupType.TOPIC;
            case "post"  :  return GroupType.POST;
            case "network" :  return GroupType.COMMUNITY;
        }

        return GroupType.UNKNOWN;
    }

    /**
     * Source-only int constants that mark which ints getType may return.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GroupType
    {
        int UNKNOWN = 0;
        int MEMBER = 1;
        int CIRCLE = 2;
        int TOPIC = 3;
        int POST = 4;
        int COMMUNITY = 5;
    }

    public List<SearchResultData> getSearchResultsData()
    {
        // Returns the group's own item list, not a copy.
        return groupData.items;
    }
}
