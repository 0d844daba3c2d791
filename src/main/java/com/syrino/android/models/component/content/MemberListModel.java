/*
 * Wraps one member for a list row, keeps an attribution title model in step with that member, and
 * holds whether the row is expanded.
 */
package com.syrino.android.models.component.content;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.component.content.shared.AttributionTitleModel;
import com.syrino.android.models.json.data.MemberData;

public class MemberListModel extends BaseComponentModel<MemberListModel>
{
    /**
     * Created eagerly, so getMemberAttributionModel never returns null, even after the no-argument
     * constructor, where it keeps its defaults until setMember is called.
     */
    private AttributionTitleModel memberAttributionModel = new AttributionTitleModel();
    private MemberData member;
    private boolean expanded;

    public MemberListModel()
    {}

    public MemberListModel(MemberData member)
    {
        this.member = member;
        this.memberAttributionModel.updateFromMember(member);
    }


    public MemberData getMember()
    {
        return member;
    }

    public AttributionTitleModel getMemberAttributionModel()
    {
        return memberAttributionModel;
    }

    /**
     * Updates the attribution together with the member so the two match; the expanded state is
     * left as it was.
     */
    public MemberListModel setMember(MemberData member)
    {
        this.member = member;
        this.memberAttributionModel.updateFromMember(member);
        return this;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public MemberListModel setExpanded(boolean expanded)
    {
        this.expanded = expanded;
        return this;
    }
}
