/*
 * Holds the display values for a promotional card: avatar, title, subtitle, a price split into
 * symbol, amount and interval, up to two buttons and an optional badge. Text fields can be set
 * directly or from an Android string resource id, which StringUtil.getStringTemplate resolves
 * before the String setter stores it. The presence checks decide what the view shows, and a blank
 * string counts as absent, including the empty amount that removePrice leaves. Setters return this
 * for chaining and, unlike the mark methods of BaseComponentModel, do not mark the model dirty.
 */
package com.syrino.android.models.component.content;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.LocaleUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Model class to represent a ViewComponent for a PromoCard.
 */
public class PromoCardModel extends BaseComponentModel<PromoCardModel>
{
    //                                                                                            //
    // Fields & Construction
    //                                                                                            //

    private String avatarUrl;
    private String title;
    private String subTitle;
    private String priceSymbol;
    private String priceAmount;
    private String priceInterval;
    private String leftButtonText;
    private String rightButtonText;
    private boolean rightButtonClickable;
    private BadgeModel badge;
    /**
     * Starts true, while every other field starts null or false.
     */
    private boolean priceAbsolute = true;

    //                                                                                            //
    // Avatar
    //                                                                                            //

    public boolean hasAvatar()
    {
        return StringUtils.isNotBlank(avatarUrl);
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public PromoCardModel setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
        return this;
    }

    //                                                                                            //
    // Title
    //                                                                                            //

    public boolean hasTitle()
    {
        return StringUtils.isNotBlank(title);
    }

    public String getTitle()
    {
        return title;
    }

    public PromoCardModel setTitle(String title)
    {
        this.title = title;
        return this;
    }

    /**
     * The resource id is resolved first, so the stored title is the resolved text and not the id;
     * the other int overloads work the same way.
     */
    public PromoCardModel setTitle(int resId)
    {
        return setTitle(StringUtil.getStringTemplate(resId));
    }

    //                                                                                            //
    // Sub-Title
    //                                                                                            //

    public boolean hasSubTitle()
    {
        return StringUtils.isNotBlank(subTitle);
    }

    public String getSubTitle()
    {
        return subTitle;
    }

    public PromoCardModel setSubTitle(String subTitle)
    {
        this.subTitle = subTitle;
        return this;
    }

    public PromoCardModel setSubTitle(int resId)
    {
        return setSubTitle(StringUtil.getStringTemplate(resId));
    }

    //                                                                                            //
    // Left Button
    //                                                                                            //

    public boolean hasLeftButton()
    {
        return StringUtils.isNotBlank(leftButtonText);
    }

    public String getLeftButtonText()
    {
        return leftButtonText;
    }

    public PromoCardModel setLeftButtonText(String leftButtonText)
    {
        this.leftButtonText = leftButtonText;
        return this;
    }

    public PromoCardModel setLeftButtonText(int resId)
    {
        return setLeftButtonText(StringUtil.getStringTemplate(resId));
    }

    /**
     * An exclusive or of the two presence checks: true when exactly one button has non-blank text,
     * false when both or neither do.
     */
    public boolean isSingleButton()
    {
        return (hasLeftButton() && !hasRightButton()) || (!hasLeftButton() && hasRightButton());
    }

    //                                                                                            //
    // Right Button
    //                                                                                            //

    public boolean hasRightButton()
    {
        return StringUtils.isNotBlank(rightButtonText);
    }

    public String getRightButtonText()
    {
        return rightButtonText;
    }

    public PromoCardModel setRightButtonText(String rightButtonText)
    {
        this.rightButtonText = rightButtonText;
        return this;
    }

    public PromoCardModel setRightButtonText(int resId)
    {
        return setRightButtonText(StringUtil.getStringTemplate(resId));
    }

    /**
     * Needs both non-blank right button text and the flag, so a clickable flag on a missing button
     * reads as false.
     */
    public boolean isRightButtonClickable()
    {
        return hasRightButton() && rightButtonClickable;
    }

    public PromoCardModel setRightButtonClickable(boolean rightButtonClickable)
    {
        this.rightButtonClickable = rightButtonClickable;
        return this;
    }

    //                                                                                            //
    // Tag
    //                                                                                            //

    public boolean hasBadge()
    {
        return this.badge != null;
    }

    /**
     * Returns the same badge that hasBadge checks and setBadge stores.
     */
    public BadgeModel getTag()
    {
        return badge;
    }

    public PromoCardModel setBadge(BadgeModel badge)
    {
        this.badge = badge;
        return this;
    }

    //                                                                                            //
    // Price
    //                                                                                            //

    public boolean hasPrice()
    {
        return StringUtils.isNotBlank(priceAmount);
    }

    /**
     * Sets the amount to an empty string rather than null. After this, hasPrice and isPriceFree
     * both return false, while the symbol and interval keep their values.
     */
    public PromoCardModel removePrice()
    {
        this.priceAmount = "";
        return this;
    }

    /**
     * Takes the symbol and the formatted amount from the same currency code, so both parts of the
     * price match. The int amount goes to LocaleUtil.formatCurrency with its third argument set to
     * false.
     */
    public PromoCardModel setAmountAndSymbol(int amount, String currency)
    {
        setPriceSymbol(LocaleUtil.getCurrencySymbol(currency));
        setPriceAmount(LocaleUtil.formatCurrency(currency, amount, false));
        return this;
    }

    public boolean isPriceFree()
    {
        // Detects free by comparing the amount with the resolved free string, so an amount set to
        // that same text through setPriceAmount also reads as free.
        return StringUtil.getStringTemplate(R.string.free).equals(priceAmount);
    }

    public PromoCardModel setPriceFree()
    {
        // Stores the free text as the amount, so hasPrice is true for a free price; the symbol and
        // interval are left as they were.
        setPriceAmount(StringUtil.getStringTemplate(R.string.free));
        return this;
    }

    //                                                                                            //
    // Price Symbol
    //                                                                                            //

    public boolean hasPriceSymbol()
    {
        return StringUtils.isNotBlank(priceSymbol);
    }

    public String getPriceSymbol()
    {
        return priceSymbol;
    }

    public PromoCardModel setPriceSymbol(String priceSymbol)
    {
        this.priceSymbol = priceSymbol;
        return this;
    }

    //                                                                                            //
    // Price Amount
    //                                                                                            //

    public String getPriceAmount()
    {
        return priceAmount;
    }

    public PromoCardModel setPriceAmount(String priceAmount)
    {
        this.priceAmount = priceAmount;
        return this;
    }

    //                                                                                            //
    // Price Interval
    //                                                                                            //

    public boolean hasPriceInterval()
    {
        return StringUtils.isNotBlank(priceInterval);
    }

    public String getPriceInterval()
    {
        return priceInterval;
    }

    public PromoCardModel setPriceInterval(String priceInterval)
    {
        this.priceInterval = priceInterval;
        return this;
    }

    public PromoCardModel removePriceInterval()
    {
        // Clears to null, while removePrice uses an empty string; hasPriceInterval and hasPrice
        // treat both as absent.
        this.priceInterval = null;
        return this;
    }

    //                                                                                            //
    // Price Scalar
    //                                                                                            //

    public boolean isPriceAbsolute()
    {
        return priceAbsolute;
    }

    public PromoCardModel setPriceAbsolute(boolean priceAbsolute)
    {
        this.priceAbsolute = priceAbsolute;
        return this;
    }

}
