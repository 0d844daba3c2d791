/*
 * Holds what a member attribution card displays: the member's data, avatar, name, segment, bio,
 * whether actions are shown and whether the current user follows the member. createFromMember
 * fills every field from a MemberData and the current User in one chain, and the public setters
 * return this so single fields can be changed afterwards. Text checks treat null or blank as
 * absent. Actions are reported only when a member object is attached.
 */
package com.syrino.android.models.component.content.detail;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.MemberUtil;

import org.apache.commons.lang3.StringUtils;

public class MemberAttributionCardModel extends BaseComponentModel<MemberAttributionCardModel>
{
    //region FIELDS :: Privates
    private MemberData memberObject;
    private String     avatarUrl;
    private String     name;
    private String     segment;
    private String     bio;
    private boolean    actionsShown;
    private boolean    following;
    //endregion

    //region CREATION
    public static MemberAttributionCardModel createFromMember(MemberData member)
    {
        // member must not be null, since its fields are read directly. Actions are hidden when the
        // member is the current user, and following is read once here, so later follow changes
        // only show after setFollowing is called.
        return new MemberAttributionCardModel()
                .setMemberObject(member)
                .setAvatarUrl(member.avatarUrl)
                .setName(MemberUtil.getFullName(member))
                .setSegment(MemberUtil.getSegmentTitle(member))
                .setBio(member.miniBio)
                .showActions(!User.current().isSelf(member))
                .setFollowing(User.current().hasFollowedMember(member));
    }
    //endregion

    //region OBJECT
    public boolean hasMemberObject()
    {
        return this.memberObject != null;
    }

    public MemberData getMemberObject()
    {
        return this.memberObject;
    }

    /**
     * Private, so only createFromMember can attach a member; a model built with new has none and
     * hasActions stays false.
     */
    private MemberAttributionCardModel setMemberObject(MemberData member)
    {
        this.memberObject = member;
        return this;
    }
    //endregion

    //region AVATAR
    public boolean hasAvatarUrl()
    {
        return StringUtils.isNotBlank(this.avatarUrl);
    }

    public String getAvatarUrl()
    {
        return this.avatarUrl;
    }

    public MemberAttributionCardModel setAvatarUrl(String url)
    {
        this.avatarUrl = url;
        return this;
    }
    //endregion

    //region NAME
    public String getName()
    {
        // Unlike the other text fields, name has no has-check and stays null unless set.
        return this.name;
    }

    public MemberAttributionCardModel setName(String name)
    {
        this.name = name;
        return this;
    }
    //endregion

    //region SEGMENT
    public boolean hasSegment()
    {
        return StringUtils.isNotBlank(this.segment);
    }

    public String getSegment()
    {
        return this.segment;
    }

    public MemberAttributionCardModel setSegment(String segment)
    {
        this.segment = segment;
        return this;
    }
    //endregion

    //region BIO
    public boolean hasBio()
    {
        return StringUtils.isNotBlank(this.bio);
    }

    public String getBio()
    {
        return this.bio;
    }

    public MemberAttributionCardModel setBio(String bio)
    {
        this.bio = bio;
        return this;
    }
    //endregion

    //region ACTIONS
    public boolean hasActions()
    {
        // Both conditions are needed: showActions(true) on a model with no member object still
        // returns false.
        return this.actionsShown && hasMemberObject();
    }

    public MemberAttributionCardModel showActions(boolean shown)
    {
        this.actionsShown = shown;
        return this;
    }
    //endregion

    //region FOLLOWING
    public boolean isFollowing()
    {
        return this.following;
    }

    public MemberAttributionCardModel setFollowing(boolean following)
    {
        this.following = following;
        return this;
    }
    //endregion
}
