/*
 * Reads language and locale settings and formats money. Phone-locale lookups go through the main
 * activity's resources, so they need that activity to exist. The effective language comes from the
 * app's translated language string resource. Currency formatting uses the JVM default locale.
 */
package com.syrino.android.models.utils;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.presenters.utils.OsUtil;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class LocaleUtil
{
    public static final String DEFAULT_LANGUAGE_IETF = "en-US";

    //This needs to be the PHONE's locale, and NOT the APP translation locale
    public static String getPhoneLocaleTag()
    {
        // From Nougat on, the configuration holds a ranked locale list, and index 0 is the user's
        // first choice. Older versions expose only the single locale field.
        if(OsUtil.isNougatOrAbove()){
            return MBApplication.getMainActivity().getResources().getConfiguration().getLocales().get(0).toString();
        }
        return MBApplication.getMainActivity().getResources().getConfiguration().locale.toString();
    }

    public static Locale getEffectiveLocale()
    {
        String languageTag = getEffectiveLanguageTag();
        // A tag without '-' becomes a language-only Locale. Otherwise it is split, so "en-US"
        // gives language "en" and country "US", and a third part becomes the variant.
        Locale result = new Locale(languageTag);
        if(languageTag.contains("-")){
            String[] parts = languageTag.split("-");
            if(parts.length > 2){
                result = new Locale(parts[0], parts[1], parts[2]);
            }
            else if(parts.length > 1){
                result = new Locale(parts[0], parts[1]);
            }
            else if(parts.length == 1){
                result = new Locale(parts[0]);
            }
        }
        return result;
    }

    public static String getEffectiveLanguageTag()
    {
        return StringUtil.getString(R.string.language);
    }

    public static boolean isEnglish()
    {
        // Matches by prefix while ignoring case, so "en", "en-US" and "EN-gb" all count as
        // English.
        return StringUtils.startsWithIgnoreCase(getEffectiveLanguageTag(), "en");
    }

    public static boolean isDefaultLanguageSelected()
    {
        return StringUtils.equalsIgnoreCase(DEFAULT_LANGUAGE_IETF, getEffectiveLanguageTag());
    }

    /**
     * Given an amount in cents, returns a formatted decimal value.
     */
    public static String formatCurrency(String currencyId, int amount, boolean withSymbol)
    {
        return formatCurrency(currencyId, amount, withSymbol, false);
    }

    /**
     * Amounts are in hundredths: 12345 becomes 123.45 before formatting. The divisor is fixed at
     * 100 and the output always has exactly two fraction digits, whatever the currency is.
     */
    public static String formatCurrency(String currencyId, int amount, boolean withSymbol, boolean withId)
    {
        // Currency.getInstance throws IllegalArgumentException for an unknown code and
        // NullPointerException for null, and neither is caught here.
        Currency currency = Currency.getInstance(currencyId);
        NumberFormat numberFormat;

        if(withSymbol)
        {
            //the PHONE's default locale
            numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        }
        else
        {
            numberFormat = NumberFormat.getInstance(Locale.getDefault());
        }
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setCurrency(currency);
        String amountString = numberFormat.format((double)amount / 100);

        if(withId)
        {
            // The template receives the formatted amount and the upper-cased code, so "usd" is
            // shown as "USD".
            amountString = StringUtil.getStringTemplate(R.string.money_with_currency_template, amountString, currencyId.toUpperCase());
        }

        return amountString;
    }

    public static String getCurrencySymbol(String currencyId)
    {
        try
        {
            Currency currency = Currency.getInstance(currencyId);
            return currency.getSymbol();
        } catch (IllegalArgumentException ex)
        {
            return "";
        }
    }


}
