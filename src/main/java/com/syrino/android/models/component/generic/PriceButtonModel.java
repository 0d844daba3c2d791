/*
 * Stores the title, subtitle, price and currency text of a price button. The fields start as null,
 * and each getter turns null or whitespace-only values into an empty string, so a view can bind
 * the results directly without null checks. Setters store the raw value and return the instance
 * for chaining.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Model to render a button with a price
 */
public class PriceButtonModel extends BaseComponentModel<PriceButtonModel>
{
    private String titleText;
    private String subTitleText;
    private String priceText;
    private String currencySymbol;

    /**
     * For example, a stored title of "   " is returned as "".
     */
    public String getTitleText() {
        if (StringUtils.isBlank(titleText)) { return ""; }

        return titleText;
    }

    public PriceButtonModel setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public PriceButtonModel setTitleText(int resId) {
        return setTitleText(StringUtil.getStringTemplate(resId));
    }

    /**
     * Only the subtitle has a presence check; the other fields are read through their empty-string
     * getters.
     */
    public boolean hasSubTitleText() {
        return StringUtils.isNotBlank(this.subTitleText);
    }

    public String getSubTitleText() {
        if (StringUtils.isBlank(subTitleText)) { return ""; }

        return subTitleText;
    }

    public PriceButtonModel setSubTitleText(String subTitleText) {
        this.subTitleText = subTitleText;
        return this;
    }

    public PriceButtonModel setSubTitleText(int resId) {
        return setSubTitleText(StringUtil.getString(resId));
    }

    public String getPriceText() {
        if (StringUtils.isBlank(priceText)) { return ""; }

        return priceText;
    }

    public PriceButtonModel setPriceText(String priceText) {
        this.priceText = priceText;
        return this;
    }

    public String getCurrencySymbol() {
        if (StringUtils.isBlank(currencySymbol)) { return ""; }

        return currencySymbol;
    }

    public PriceButtonModel setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
        return this;
    }
}
