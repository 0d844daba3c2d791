/*
 * Holds the display state for an attribution header: a title, a subtitle, up to three image URLs
 * and the member it describes. It is usually filled in one step from a feed card or a member
 * through the static factories or the update methods, and each setter returns the model so calls
 * can be chained. The has* checks treat null, empty and whitespace-only text as absent, and the
 * text fields start as "" so they read as absent until set. The view layer is expected to check
 * has* before reading the matching value.
 */
package com.syrino.android.models.component.content.shared;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.utils.CourseHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AttributionTitleModel extends BaseComponentModel<AttributionTitleModel>
{
    /**
     * Kept so callers can reach the member behind the header, for example to open its profile;
     * null until one of the update methods runs.
     */
    private MemberData memberObject;
    private String titleText = "";
    private String subTitleText = "";
    private String imageUrl;
    private String secondImageUrl;
    private String thirdImageUrl;

    public static AttributionTitleModel createFromCard( FeedCard card )
    {
        return new AttributionTitleModel().updateFromCard( card );
    }

    public static AttributionTitleModel createFromMember( MemberData member )
    {
        return new AttributionTitleModel().updateFromMember( member );
    }

    /**
     * The card must have an attributed user, since its avatar and name are read without a null
     * check. Every card gets the member's avatar and full name, but the subtitle depends on the
     * card type: a course lesson shows the course's instructor label in singular form, and any
     * other card shows the member's segment title.
     */
    public AttributionTitleModel updateFromCard( FeedCard card )
    {
        MemberData memberData = card.getAttributedUser();
        setMemberObject( memberData );

        setImageUrl( memberData.avatarUrl );
        setTitleText( MemberUtil.getFullName( memberData ) );

        if ( card.isCourseLesson() )
        {
            setSubTitleText( CourseHelper.getInstructorSiloName( card.getCourseId(), StringUtil.SiloPart.SINGULAR ) );
        }
        else
        {
            setSubTitleText( MemberUtil.getSegmentTitle( memberData ) );
        }

        return this;
    }

    /**
     * Same as the non-course branch of updateFromCard, so a model built from a member looks like
     * one built from an ordinary card by that member. The member must not be null.
     */
    public AttributionTitleModel updateFromMember( MemberData memberData )
    {
        setMemberObject( memberData );

        setImageUrl( memberData.avatarUrl );
        setTitleText( MemberUtil.getFullName( memberData ) );
        setSubTitleText( MemberUtil.getSegmentTitle( memberData ) );

        return this;
    }

    public boolean hasMemberObject()
    {
        return this.memberObject != null;
    }

    public MemberData getMemberObject()
    {
        return this.memberObject;
    }

    private AttributionTitleModel setMemberObject( MemberData memberObject )
    {
        this.memberObject = memberObject;

        return this;
    }

    public boolean hasTitleText()
    {
        return StringUtils.isNotBlank( titleText );
    }

    public String getTitleText()
    {
        return this.titleText;
    }

    public AttributionTitleModel setTitleText( String titleText )
    {
        this.titleText = titleText;

        return this;
    }

    /**
     * Resolves the string resource once, when called, and stores the resulting text.
     */
    public AttributionTitleModel setTitleText( int titleTextResId )
    {
        return setTitleText( StringUtil.getString( titleTextResId ) );
    }

    public boolean hasSubTitleText()
    {
        return StringUtils.isNotBlank( subTitleText );
    }

    public String getSubTitleText()
    {
        return this.subTitleText;
    }

    public AttributionTitleModel setSubTitleText( String subTitleText )
    {
        this.subTitleText = subTitleText;

        return this;
    }

    public AttributionTitleModel setSubTitleText( int subTitleTextResId )
    {
        return setSubTitleText( StringUtil.getString( subTitleTextResId ) );
    }

    public boolean hasImage()
    {
        return StringUtils.isNotBlank( imageUrl );
    }

    public String getImageUrl()
    {
        return this.imageUrl;
    }

    public AttributionTitleModel setImageUrl( String imageUrl )
    {
        this.imageUrl = imageUrl;

        return this;
    }

    public boolean hasSecondImage()
    {
        return StringUtils.isNotBlank( secondImageUrl );
    }

    public String getSecondImageUrl()
    {
        return this.secondImageUrl;
    }

    public AttributionTitleModel setSecondImageUrl( String secondImageUrl )
    {
        this.secondImageUrl = secondImageUrl;

        return this;
    }

    public boolean hasThirdImage()
    {
        return StringUtils.isNotBlank( thirdImageUrl );
    }

    public String getThirdImage()
    {
        return this.thirdImageUrl;
    }

    public AttributionTitleModel setThirdImageUrl( String thirdImageUrl )
    {
        this.thirdImageUrl = thirdImageUrl;

        return this;
    }

    /**
     * Copies at most the first three URLs into the image slots, in order. The switch falls through
     * from case 3 down to case 1 with no breaks, so each higher count also fills every lower slot.
     * For example, two URLs set secondImageUrl from index 1 and imageUrl from index 0, and leave
     * thirdImageUrl as it was. An empty list matches no case and changes nothing, and a fourth or
     * later URL is ignored.
     */
    public AttributionTitleModel setImageUrls( List<String> imageUrls )
    {
        int maxImageCount = 3;
        int urlCount = imageUrls.size();

        switch ( Math.min( maxImageCount, urlCount ) )
        {
            case 3:
                this.thirdImageUrl = imageUrls.get( 2 );
            case 2:
                this.secondImageUrl = imageUrls.get( 1 );

            case 1:
                this.imageUrl = imageUrls.get( 0 );
        }

        return this;
    }
}
