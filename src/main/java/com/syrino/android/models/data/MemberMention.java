/*
 * Wraps a member as a mention for the Spyglass mentions library. It gives the first name for
 * partial display and a full name, computed once at construction, for full display and
 * suggestions. Parceling goes through Java serialization of the whole object, so createFromParcel
 * returns a deserialized copy.
 */
package com.syrino.android.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.MemberUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class MemberMention implements Mentionable, Serializable
{
    private MemberData mData;
    private String mFullName;

    public MemberMention(MemberData member)
    {
        mData = member;
        // Computed once, so later changes to the member's names don't reach the full name, though
        // PARTIAL display reads the first name live.
        mFullName = MemberUtil.getFullName(mData);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Mentionable Implementation
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getTextForDisplayMode(MentionDisplayMode mode)
    {
        switch (mode)
        {
            case PARTIAL: return mData.firstName;
            case FULL:    return mFullName;
            default:      return "";
        }
    }

    @Override
    public MentionDeleteStyle getDeleteStyle()
    {
        // If the last name is blank, the first name and full name are effectively the same,
        // so full delete is the only option
        return StringUtils.isBlank(mData.lastName)
               ? MentionDeleteStyle.FULL_DELETE
               : MentionDeleteStyle.PARTIAL_NAME_DELETE;
    }

    @Override
    public int getSuggestibleId()
    {
        // Derived from the full name, so two members with the same full name get the same
        // suggestion id.
        return mFullName.hashCode();
    }

    @Override
    public String getSuggestiblePrimaryText()
    {
        return mFullName;
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Parcelable Implementation
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The whole object is written as a Serializable, so its MemberData field must be
        // serializable too.
        dest.writeSerializable(this);
    }

    public static final Parcelable.Creator<MemberMention> CREATOR = new Parcelable.Creator<MemberMention>()
    {
        public MemberMention createFromParcel(Parcel source)
        {
            // Casts back the object that writeToParcel wrote.
            return (MemberMention)source.readSerializable();
        }

        public MemberMention[] newArray(int size)
        {
            return new MemberMention[size];
        }
    };

    //endregion

    public long getMemberId()
    {
        return mData.id;
    }

    public String getAvatarUrl()
    {
        return mData.avatarUrl;
    }

    public String getFullName()
    {
        return mFullName;
    }
}
