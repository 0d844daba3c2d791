package com.syrino.android.models.data.query;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * The filter a members list is asked for, such as "hosts_moderators" or "instructors".
 */
public class MemberQueryOptions implements Serializable
{
    private final String filter;

    private MemberQueryOptions(String filter)
    {
        this.filter = filter;
    }

    public static MemberQueryOptions create(String filter)
    {
        return new MemberQueryOptions(filter);
    }

    /**
     * Null for a blank filter, so none is sent.
     */
    public String getFilterQueryValue()
    {
        return StringUtils.isBlank(filter) ? null : filter;
    }
}
