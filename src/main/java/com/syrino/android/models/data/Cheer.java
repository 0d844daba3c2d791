/*
 * Models one item in a list of cheers: a spacer or button slot chosen by a TYPE_ constant, or a
 * member entry built from CheerData, whose getters fall back to empty values when the data or its
 * user is missing.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.json.data.CheerData;
import com.syrino.android.models.json.data.MemberData;

public class Cheer
{
    /**
     * Item kinds returned by getType; only the CheerData constructor sets TYPE_MEMBER, while the
     * int constructor stores any value as given.
     */
    public static final int TYPE_START_SPACE  = 0;
    public static final int TYPE_END_SPACE    = 1;
    public static final int TYPE_CHEER_BUTTON = 2;
    public static final int TYPE_MORE_BUTTON  = 3;
    public static final int TYPE_MEMBER       = 4;

    // Data Object
    private CheerData cheerData;

    // Attributes
    private int type;

    // Model
    public Cheer(int type)
    {
        this.type = type;
    }

    public Cheer(CheerData cheerData)
    {
        this.cheerData = cheerData;
        this.type = TYPE_MEMBER;
    }

    // Type
    public int getType()
    {
        return this.type;
    }

    public String getMemberName()
    {
        if (this.cheerData != null && this.cheerData.user != null)
        {
            return this.cheerData.user.firstName;
        }

        return "";
    }

    public String getAvatarUrl()
    {
       if (this.cheerData != null && this.cheerData.user != null)
       {
           return this.cheerData.user.avatarUrl;
       }

       return "";
    }

    public MemberData getMemberData()
    {
        if (this.cheerData != null && this.cheerData.user != null)
        {
            return this.cheerData.user;
        }

        // Returns a fresh empty MemberData rather than null, so callers can read it without a null
        // check.
        return new MemberData();
    }
}
