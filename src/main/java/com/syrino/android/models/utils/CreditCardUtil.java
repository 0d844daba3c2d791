/*
 * Builds a Stripe Card from form fields, and formats expiry dates as month/year text.
 */
package com.syrino.android.models.utils;

import com.stripe.android.model.Card;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CreditCardUtil
{
    public static Card buildStripeCard(String name, String cardNumber, String cvc, String expiration, String zip)
    {
        // Any blank field gives null instead of a card.
        if (StringUtils.isAnyBlank(name, cardNumber, cvc, expiration, zip))
        {
            return null;
        }

        // Expects "month/year", so "12/25" gives month 12 and year 25; input without a slash, or
        // with non-digits, throws.
        String[] expirationParts = expiration.split("/");
        int month = Integer.valueOf(expirationParts[0]);
        int year = Integer.valueOf(expirationParts[1]);

        return new Card.Builder(cardNumber, month, year, cvc).name(name)
                                                             .addressZip(zip)
                                                             .build();
    }

    public static String buildExpirationString(int month, int year)
    {
        // %2d pads with a space, not a zero: month 3 and year 25 give " 3/25".
        return String.format(Locale.ENGLISH, "%2d/%2d", month, year);
    }
}
