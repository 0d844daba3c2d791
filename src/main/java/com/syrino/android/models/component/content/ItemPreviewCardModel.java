/*
 * Holds the display values for an item preview card. These are an image, a title, plain and HTML
 * content, a number with its own visibility flag, info text, an optional side bar color and two
 * optional badges. Each setter stores its value and returns this for chaining without marking the
 * model dirty. The has methods report presence, treating blank strings, non-positive numbers and
 * null references as absent.
 */
package com.syrino.android.models.component.content;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.view.BadgeModel;

import org.apache.commons.lang3.StringUtils;

public class ItemPreviewCardModel extends BaseComponentModel<ItemPreviewCardModel>
{
    private String imageUrl;
    private String title;
    private String contentText;
    private String contentHtmlText;
    private int indicatorNumber;
    private boolean showIndicator;
    private String infoText;
    /**
     * Boxed so that null can mean no side bar, which is what hasSideBar tests.
     */
    private Integer sideBarColor;

    private BadgeModel infoBadge;
    private BadgeModel membershipBadge;

    public String getImageUrl()
    {
        return imageUrl;
    }

    public ItemPreviewCardModel setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
        return this;
    }

    public boolean hasTitle()
    {
        return StringUtils.isNotBlank(title);
    }

    public String getTitle()
    {
        return title;
    }

    public ItemPreviewCardModel setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public boolean hasContentText()
    {
        return StringUtils.isNotBlank(contentText);
    }

    public String getContentText()
    {
        return contentText;
    }

    public ItemPreviewCardModel setContentText(String contentText)
    {
        this.contentText = contentText;
        return this;
    }

    public boolean hasContentHtmlText()
    {
        return StringUtils.isNotBlank(contentHtmlText);
    }

    public String getContentHtmlText()
    {
        return contentHtmlText;
    }

    public ItemPreviewCardModel setContentHtmlText(String contentHtmlText)
    {
        this.contentHtmlText = contentHtmlText;
        return this;
    }

    /**
     * True only for a positive count, while hasIndicator reads showIndicator, which is set on its
     * own; a count of 5 with showIndicator false reports a number but no indicator.
     */
    public boolean hasIndicatorNumber()
    {
        return indicatorNumber > 0;
    }

    public int getIndicatorNumber()
    {
        return indicatorNumber;
    }

    public ItemPreviewCardModel setIndicatorNumber(int indicatorNumber)
    {
        this.indicatorNumber = indicatorNumber;
        return this;
    }

    public boolean hasIndicator()
    {
        return showIndicator;
    }

    public ItemPreviewCardModel setShowIndicator(boolean showIndicator)
    {
        this.showIndicator = showIndicator;
        return this;
    }

    public boolean hasInfoText()
    {
        return StringUtils.isNotBlank(infoText);
    }

    public String getInfoText()
    {
        return infoText;
    }

    public ItemPreviewCardModel setInfoText(String infoText)
    {
        this.infoText = infoText;
        return this;
    }

    public boolean hasSideBar()
    {
        return sideBarColor != null;
    }

    /**
     * Unboxes the stored color, so call this only after hasSideBar returns true; unboxing a null
     * Integer throws NullPointerException.
     */
    public int getSideBarColor()
    {
        return sideBarColor;
    }

    public ItemPreviewCardModel setSideBarColor(int sideBarColor)
    {
        this.sideBarColor = sideBarColor;
        return this;
    }

    public boolean hasInfoBadge()
    {
        return infoBadge != null;
    }

    public BadgeModel getInfoBadge()
    {
        return infoBadge;
    }

    public ItemPreviewCardModel setInfoBadge(BadgeModel infoBadge)
    {
        this.infoBadge = infoBadge;
        return this;
    }

    public boolean hasMembershipBadge()
    {
        return membershipBadge != null;
    }

    public BadgeModel getMembershipBadge()
    {
        return membershipBadge;
    }

    public ItemPreviewCardModel setMembershipBadge(BadgeModel membershipBadge)
    {
        this.membershipBadge = membershipBadge;
        return this;
    }
}
