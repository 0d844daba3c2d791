package com.syrino.android.models.data;

import com.syrino.android.models.json.data.MemberData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of members that can travel in a fragment's arguments.
 */
public class MemberList implements Serializable
{
    public final List<MemberData> members;

    public MemberList(List<MemberData> members)
    {
        // A copy, so the arguments keep the list as it was when it was handed over.
        this.members = new ArrayList<>(members);
    }
}
